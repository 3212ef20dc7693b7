package journal.schema;

/**
 * One attribute of a table's key, named.
 */
public class Index
{
	private String name;

	public Index(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
