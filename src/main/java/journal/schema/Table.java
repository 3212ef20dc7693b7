package journal.schema;

import java.util.List;

import journal.tools.SparseList;

/**
 * A journal table such as "db.user": its key and its versions by number.
 */
public class Table
{
	private String name;
	private List<Index> indeces;
	private SparseList<TableVersion> versions = new SparseList<TableVersion>(null);

	public Table(String name, List<Index> indeces)
	{
		this.name = name;
		this.indeces = indeces;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the key attributes in key order
	 */
	public List<Index> getIndeces()
	{
		return indeces;
	}

	/**
	 * @return the version with that number, or null when there is none
	 */
	public TableVersion getVersion(int version)
	{
		return versions.get(version);
	}

	public void addVersion(TableVersion version)
	{
		versions.set(version.getVersion(), version);
	}
}
