/*
 * A lexical token that holds its text, its kind, the line and column where it was read, and
 * whether it began at the left margin of its line. setValue assigns the text and kind and checks
 * them against the margin flag. A start token is matched to an ActionType by symbol. Any other
 * kind found at the margin is rejected.
 */
package journal.reader;

import java.text.ParseException;

public class Token
{
	public enum Type {
		START_TOKEN,
		STRING_TOKEN,
		INTEGER_TOKEN,
		HEX_TOKEN
	}
	private String value;
	private boolean atLeftMargin;
	private int column;
	private int line;
	private Type type;
	private ActionType action = null;

	public Token(int column, int line, boolean atLeftMargin) {
		this.column  = column;
		this.line = line;
		this.atLeftMargin = atLeftMargin;
	}

	/**
	 * Only the value and the margin flag are compared, so tokens read at different lines or
	 * columns, or of different kinds, can be equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if(obj == null || obj.getClass() != this.getClass())
			return false;
		Token other = (Token) obj;
		if(!(value.equals(other.value) && atLeftMargin == other.atLeftMargin))
		{
			return false;
		}
		return true;
	}

	public int hashCode()
	{
	    // Uses the value alone, which keeps equal tokens hashing alike.
	    return value.hashCode();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("Token : ");
		buf.append(value);
		buf.append(" line = ");
		buf.append(line);
		buf.append(" col = ");
		buf.append(column);
		buf.append(" start = ");
		buf.append(atLeftMargin);
		buf.append(" type = ");
		buf.append(type);
		return buf.toString();
	}

	public ActionType getAction() {
		return action;
	}

	/**
	 * The value and type are stored before the check, so a rejected token still carries them into
	 * the exception message; the exception's offset is the token's line.
	 */
	public void setValue(String value, Type type) throws ParseException {
		this.value = value;
		this.type = type;
		if(type == Type.START_TOKEN)
		{
			setActionType();
		}
		else if(atLeftMargin)
		{
			throw new ParseException("Illegal token at left margin : " + this, line);
		}
	}

	/**
	 * Sets the action type code for start tokens
	 */
	private void setActionType() throws ParseException {
		// Scans every ActionType and takes the first whose symbol equals the value exactly.
		for(ActionType act : ActionType.values())
		{
			if(value.equals(act.symbol))
			{
				action = act;
				return;
			}
		}
		throw new ParseException("Not a legal StartToken : " + this, line);
	}

	public String getValue() {
		return value;
	}

	public boolean isAtLeftMargin() {
		return atLeftMargin;
	}

	public int getColumn() {
		return column;
	}

	public int getLine() {
		return line;
	}

	public Type getType() {
		return type;
	}

	public void setAtLeftMargin(boolean atLeftMargin) {
		this.atLeftMargin = atLeftMargin;
	}

}
