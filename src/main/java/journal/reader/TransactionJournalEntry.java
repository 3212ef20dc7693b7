/*
 * A journal entry for a transaction action, built from a start token, a pid token and a timestamp
 * token that counts seconds. It keeps the pid and the time as a Date. toJournalString writes them
 * back after the superclass's text, with the time in seconds again.
 */
package journal.reader;

import java.util.Date;

/**
 * A journal entry that describes a transaction action.
 */
public class TransactionJournalEntry
	extends JournalEntry
{

	private int pid;
	private Date timestamp;

	public TransactionJournalEntry(Token startToken, Token pidToken, Token timestampToken)
	{
		super(startToken);
		// parseInt accepts only decimal, so a token such as "2F" throws NumberFormatException.
		pid = Integer.parseInt(pidToken.getValue());
		long value = Long.parseLong(
				timestampToken.getValue());
		// change seconds to milliseconds
		value *= 1000;
		// The value is already a long, so the scaling does not overflow for real times; 1200000000
		// becomes 1200000000000 ms.
		timestamp = new Date(value);
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer(actionType.toString());
		buf.append(" ");
		buf.append(pid);
		buf.append(" ");
		buf.append(timestamp);
		return buf.toString();
	}

	@Override
    public boolean equals(Object to)
	{
		if(to == null || !to.getClass().equals(getClass()))
			return false;
		TransactionJournalEntry toEntry = (TransactionJournalEntry)to;
		// Only the action type is compared; pid and timestamp do not affect equality.
		return actionType.equals(toEntry.actionType);
	}
	@Override
    public String toJournalString()
	{
		StringBuffer buf = new StringBuffer(super.toJournalString());
		buf.append(" ");
		buf.append(pid);
		buf.append(" ");
		// Integer division drops the milliseconds, giving back the seconds the constructor scaled
		// up.
		buf.append(timestamp.getTime() / 1000);
		return buf.toString();
	}
}
