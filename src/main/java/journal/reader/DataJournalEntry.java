package journal.reader;

import java.util.ArrayList;
import java.util.List;

import journal.schema.Attribute;
import journal.schema.Domain;
import journal.schema.TableVersion;

/**
 * A journal entry that puts, replaces, deletes or verifies one row of a table
 * version. It holds one value for each attribute, in attribute order.
 */
public class DataJournalEntry
	extends JournalEntry
{
	/**
	 * One attribute of the entry's table version with its value.
	 */
	public static class Argument
	{
		private Attribute attribute;
		private Object value;

		Argument(Attribute attribute, Object value)
		{
			this.attribute = attribute;
			this.value = value;
		}

		public Attribute getAttribute()
		{
			return attribute;
		}

		public Object getValue()
		{
			return value;
		}
	}

	private TableVersion tableVersion;
	private List<Object> values;

	public DataJournalEntry(Token startToken, TableVersion tableVersion, List<Object> values)
	{
		super(startToken);
		this.tableVersion = tableVersion;
		this.values = values;
	}

	public TableVersion getTableVersion()
	{
		return tableVersion;
	}

	public List<Object> getValues()
	{
		return values;
	}

	/**
	 * @return the value of the named attribute, or null when the table version lacks it
	 */
	public Object getValue(String attributeName)
	{
		int index = indexOf(attributeName);
		return index < 0 ? null : values.get(index);
	}

	public void setValue(String attributeName, Object value)
	{
		values.set(indexOf(attributeName), value);
	}

	private int indexOf(String attributeName)
	{
		return tableVersion.getAttributes().indexOf(tableVersion.getAttributeByName(attributeName));
	}

	public List<Argument> getArguments()
	{
		List<Argument> arguments = new ArrayList<Argument>();
		for (int i = 0; i < values.size(); i++)
		{
			arguments.add(new Argument(tableVersion.getAttributes().get(i), values.get(i)));
		}
		return arguments;
	}

	/**
	 * The whole entry in journal format, which reads back to the same entry.
	 */
	@Override
	public String toJournalString()
	{
		StringBuffer buf = new StringBuffer(super.toJournalString());
		buf.append(" ");
		buf.append(tableVersion.getVersion());
		buf.append(" ");
		buf.append(Domain.KEY.toJournalFormat(tableVersion.getTable().getName()));
		for (Argument arg : getArguments())
		{
			buf.append(" ");
			buf.append(arg.getAttribute().getDomain().toJournalFormat(arg.getValue()));
		}
		return buf.toString();
	}
}
