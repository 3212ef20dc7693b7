package journal.reader;

/**
 * The kinds of journal entry, each with the symbol of its start token.
 */
public enum ActionType
{
	PUT_VALUE("pv"),
	REPLACE_VALUE("rv"),
	DELETE_VALUE("dv"),
	VERIFY_VALUE("vv"),
	COMMIT_MARKER("ex"),
	FLUSH_MARKER("mx");

	final String symbol;

	ActionType(String symbol)
	{
		this.symbol = symbol;
	}
}
