package journal.schema;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * The tables of a journal, read from an ini file: a section a table, its key
 * attributes under "index", and each other entry a version, its number as the
 * key and its attributes as "name:DOMAIN" separated by blanks.
 */
public class Schema
{
	private Map<String, Table> tables = new HashMap<String, Table>();

	public Schema(Reader reader) throws IOException
	{
		Ini ini = new Ini(reader);
		for (Profile.Section section : ini.values())
		{
			List<Index> indeces = new ArrayList<Index>();
			for (String name : section.get("index").trim().split("\\s+"))
			{
				indeces.add(new Index(name));
			}
			Table table = new Table(section.getName(), indeces);
			for (String key : section.keySet())
			{
				if (key.equals("index"))
					continue;
				List<Attribute> attributes = new ArrayList<Attribute>();
				for (String attribute : section.get(key).trim().split("\\s+"))
				{
					String[] nameAndDomain = attribute.split(":");
					attributes.add(new Attribute(nameAndDomain[0], Domain.valueOf(nameAndDomain[1])));
				}
				table.addVersion(new TableVersion(table, Integer.parseInt(key), attributes));
			}
			tables.put(table.getName(), table);
		}
	}

	/**
	 * @return the version of the named table, or null when the schema lacks it
	 */
	public TableVersion getTableVersion(String tableName, int version)
	{
		Table table = tables.get(tableName);
		return table == null ? null : table.getVersion(version);
	}
}
