package journal.schema;

/**
 * One column of a table version: its name and its domain.
 */
public class Attribute
{
	private String name;
	private Domain domain;

	public Attribute(String name, Domain domain)
	{
		this.name = name;
		this.domain = domain;
	}

	public String getName()
	{
		return name;
	}

	public Domain getDomain()
	{
		return domain;
	}
}
