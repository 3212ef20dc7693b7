package journal.action.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import journal.reader.DataJournalEntry;
import journal.reader.JournalEntry;
import journal.reader.Options;
import journal.schema.TableVersion;

/**
 * Serves as high level punctuation. Handles SQL operations such as put, replace
 * delete, commit and flush. Handles initialzation of tables by cacheing each
 * table version and taking note of all the tables that already exist.
 * 
 */
public class SQLAdapter {

	/**
	 * Building a SQLTableVersion creates the table and prepares its statements, so this cache
	 * keeps that to once per TableVersion. It relies on TableVersion's equals and hashCode.
	 */
	private Map<TableVersion, SQLTableVersion> cache = new HashMap<TableVersion, SQLTableVersion>();

	private Connection cx;
	/**
	 * Names are stored upper-cased so lookups ignore the case folding a database applies.
	 */
	private Set<String> dbTables = new HashSet<String>();
	// which version of the table are we operating on
	private SQLTableVersion activeTableVersion = null;
	
	/**
	 * Set by analyseMetaData. The product name must match a constant exactly: "MySQL" matches,
	 * "mysql" does not.
	 */
	private SupportedDatabase database;

    // perform a batch every this many times
	private int batchSize = 1;    
    
    Options options;

	public SQLAdapter(Connection cx, Options options) throws SQLException {
		this.cx = cx;
		this.options= options;
		DatabaseMetaData md = cx.getMetaData();
		// print out what we know about this database
		analyseMetaData(md);
		// gather the tables present in the database, named in the case it folds names to
		ResultSet rs = md.getTables(null, null, md.storesUpperCaseIdentifiers() ? "DB_%" : "db_%", new String[] { "TABLE" });
		while (rs.next()) {
			dbTables.add(rs.getString("TABLE_NAME").toUpperCase());
		}	
		rs.close();
	}
	

	private void analyseMetaData(DatabaseMetaData md) {
		String databaseProductName="";
		// get some information from the driver
		try {
			databaseProductName = md.getDatabaseProductName();
			System.out.println("Product:\t"+md.getDatabaseProductName());
			System.out.println("Version:\t"+md.getDatabaseProductVersion());
			System.out.println("Driver :\t"+md.getDriverName());
		} catch (SQLException e) {
			System.out.println("Database does not support these meta data calls");
			System.out.println(e);
			// Exits the JVM with status 2 instead of throwing, so the constructor's caller never
			// sees this failure.
			System.exit(2);
		}	
		
		try {
			database = SupportedDatabase.valueOf(databaseProductName);
		} catch (IllegalArgumentException e) {
			String error = "Database " + databaseProductName + " not supported yet.";
			error += " Please update " + SupportedDatabase.class.getName();
			System.out.println(error);
			e.printStackTrace();
			System.exit(2);
		}	
	}
	
	public SupportedDatabase getDatabase(){
		return database;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	/**
	 * Execute a put (insert) into the correct table version
	 * 
	 * @param entry
	 * @throws Exception
	 */
	public void putValue(DataJournalEntry entry) throws Exception {
		// Remembers the last table used, because commitMarker flushes only that table's pending
		// batch.
		activeTableVersion = getSQLTableVersion(entry);
		activeTableVersion.putValue(entry);
	}

	/**
	 * Execute a replace (Update) on the correct table version
	 * 
	 * @param entry
	 * @throws Exception
	 */
	public void replaceValue(DataJournalEntry entry) throws Exception {
		activeTableVersion = getSQLTableVersion(entry);
		activeTableVersion.replaceValue(entry);
	}

	/**
	 * Execute a delete on the correct table version
	 * 
	 * @param entry
	 * @throws Exception
	 */
	public void deleteValue(DataJournalEntry entry) throws Exception {
		activeTableVersion = getSQLTableVersion(entry);
		activeTableVersion.deleteValue(entry);
	}

	/**
	 * Execute a verification by trying to select the value
	 * 
	 * @param entry
	 * @throws Exception
	 */
	public void verifyValue(DataJournalEntry entry) throws Exception {
		activeTableVersion = getSQLTableVersion(entry);
		activeTableVersion.verifyValue(entry);
	}

	/**
	 * Issue a commit. Commits the transaction after flushing the active table
	 * operations.
	 * 
	 * @param entry
	 * @throws Exception
	 */
	public void commitMarker(JournalEntry entry) throws Exception {		
		// Null until the first entry has been processed.
		if(activeTableVersion!=null)
		activeTableVersion.flushBatchUpdate();
		cx.commit();
	}


	
	/**
	 * Issue a flush. Currently does nothing.
	 * @param entry
	 * @throws Exception
	 */
	public void flushMarker(JournalEntry entry) throws Exception {
	}

	/**
	 * Internal method to get the database connection
	 * 
	 * @return the connection
	 */
	Connection getConnection() {
		return cx;
	}
	
	boolean tableExists(String tableName) {
		// Checked against names read at construction. Tables created later are not added to
		// dbTables.
		return dbTables.contains(tableName.toUpperCase());
	}
	/**
	 * Internal method to get the SQL statements for a particular table version
	 * 
	 * @param entry
	 * @return
	 * @throws SQLException
	 */
	private SQLTableVersion getSQLTableVersion(DataJournalEntry entry)	throws SQLException {
		TableVersion t = entry.getTableVersion();

		if (cache.containsKey(t))
			return cache.get(t);

		SQLTableVersion s = new SQLTableVersion(this,t);
		cache.put(t, s);

		return s;
	}


	/**
	 * Deletes tables that exist in the underlying database.
	 * If there were delete columns you may not get back to the
	 * earlier state by importing the journals.
	 * @throws Exception 
	 */
	public void dropTables() throws Exception {
		// Drops only the tables found when this adapter was built.
		Statement stmt = cx.createStatement();

		try {
			for (String tableName : dbTables) {
				stmt.executeUpdate("DROP TABLE " + tableName);
			}
		} finally {
			stmt.close();
		}
	
		dbTables.clear();
	}
}
