package journal.reader;

/**
 * Base of all journal entries, built from the entry's start token.
 */
public class JournalEntry
{
	protected ActionType actionType;

	public JournalEntry(Token startToken)
	{
		actionType = startToken.getAction();
	}

	public ActionType getActionType()
	{
		return actionType;
	}

	/**
	 * The start token in journal format, such as "@pv@".
	 */
	public String toJournalString()
	{
		return "@" + actionType.symbol + "@";
	}
}
