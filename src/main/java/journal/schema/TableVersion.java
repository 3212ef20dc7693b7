package journal.schema;

import java.util.Iterator;
import java.util.List;

/**
 * One version of a table: its attributes in journal order.
 */
public class TableVersion
	implements Iterable<Attribute>
{
	private Table table;
	private int version;
	private List<Attribute> attributes;

	public TableVersion(Table table, int version, List<Attribute> attributes)
	{
		this.table = table;
		this.version = version;
		this.attributes = attributes;
	}

	public Table getTable()
	{
		return table;
	}

	public int getVersion()
	{
		return version;
	}

	public List<Attribute> getAttributes()
	{
		return attributes;
	}

	@Override
	public Iterator<Attribute> iterator()
	{
		return attributes.iterator();
	}

	/**
	 * @return the attribute with that name, or null when there is none
	 */
	public Attribute getAttributeByName(String name)
	{
		for (Attribute attribute : attributes)
		{
			if (attribute.getName().equals(name))
			{
				return attribute;
			}
		}
		return null;
	}

	/**
	 * Equal when the table names and the version numbers are equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TableVersion))
			return false;
		TableVersion other = (TableVersion) obj;
		return table.getName().equals(other.table.getName()) && version == other.version;
	}

	@Override
	public int hashCode()
	{
		return table.getName().hashCode() * 31 + version;
	}
}
