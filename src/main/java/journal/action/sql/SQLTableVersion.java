package journal.action.sql;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import journal.reader.DataJournalEntry;
import journal.schema.Attribute;
import journal.schema.Domain;
import journal.schema.Index;
import journal.schema.TableVersion;

/**
 * Handles SQL translation of actions on a particular table version to JDBC
 * actions
 * 
 */
public class SQLTableVersion {

	private String tableName;
	private SQLAdapter sql;
	private SupportedDatabase database;
	// how many rows are in the current batch
	private int currentBatch = 0;

	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement = null;
	private PreparedStatement deleteStatement;
	private PreparedStatement selectStatement = null;

	// track the index fields which are used for delete, update and verify
	private Set<String> indexSet;

	// prefix put in front of each column name
	private String attrPrefix;

	/*
	 * creates create, insert, select and delete statements. Looks at the table
	 * actions and creates updates statements for the correct type Builds the
	 * list of field names, unique key indexes, etc
	 */
	SQLTableVersion(SQLAdapter sql, TableVersion t) throws SQLException {
		this.sql = sql;
		database = sql.getDatabase();
		// For table "db.user", tableName is "db_user" and attrPrefix is "user_", so attribute
		// "name" becomes column "user_name".
		this.tableName = t.getTable().getName().replace("db.", "db_");
		this.attrPrefix = t.getTable().getName().replace("db.", "") + "_";

		// Insertion order matters: it fixes the order of the WHERE placeholders that setParameters
		// fills.
		this.indexSet = new LinkedHashSet<String>();
		for (Index index : t.getTable().getIndeces()) {
			this.indexSet.add(index.getName());
		}

		StringBuffer create = new StringBuffer("CREATE TABLE ");
		StringBuffer insert = new StringBuffer("INSERT INTO ");
		StringBuffer update = new StringBuffer("UPDATE ");
		StringBuffer delete = new StringBuffer("DELETE FROM ");
		StringBuffer select = new StringBuffer("SELECT ");

		create.append(tableName).append(" (");
		insert.append(tableName).append(" (");
		update.append(tableName).append(" SET ");
		delete.append(tableName).append(" WHERE ");

		String comma = "";
		String nonIndexComma = ""; // need to keep track of when we insert the
									// commas
									// in the select clause
		boolean nonIndexAttrExists = false;

		// generate all the lists of attributes
		for (Attribute attr : t) {
			String attrName = attrPrefix + attr.getName();

			create.append(comma).append(attrName).append(" ")
					.append(getType(attr.getDomain()));
			insert.append(comma).append(attrName);

			// Index attributes are kept out of the SET and SELECT lists. They appear only in WHERE
			// clauses.
			if (!indexSet.contains(attr.getName())) {
				update.append(nonIndexComma).append(attrName).append(" = ?");
				select.append(nonIndexComma).append(attrName);

				// we now have added a non index attribute
				nonIndexAttrExists = true;
				nonIndexComma = ", ";
			}

			if (comma.equals(""))
				comma = ", ";
		}

		// close out the lists
		create.append(comma).append(" PRIMARY KEY (");
		update.append(" WHERE ");
		select.append(" FROM ").append(tableName);
		select.append(" WHERE ");

		// load the individual index fields
		comma = "";
		String and = "";
		// For index fields a and b, each WHERE clause reads "user_a = ? AND user_b = ?", and
		// PRIMARY KEY lists the same columns.
		for (Index index : t.getTable().getIndeces()) {
			create.append(comma).append(attrPrefix + index.getName());
			update.append(and).append(attrPrefix + index.getName())
					.append(" = ?");
			delete.append(and).append(attrPrefix + index.getName())
					.append(" = ?");
			select.append(and).append(attrPrefix + index.getName())
					.append(" = ?");

			if (comma.equals("")) {
				comma = ", ";
				and = " AND ";
			}
		}

		// close out the lists
		create.append("))");
		// One placeholder plus one per further attribute: three attributes give "VALUES ( ?, ?,
		// ?)".
		insert.append(") VALUES ( ?");

		// include all the parameters
		for (int i = 1; i < t.getAttributes().size(); i++)
			insert.append(", ?");

		insert.append(")");

		// Upper-cased for display only. The executed statement keeps its original case.
		System.out.println(create.toString().toUpperCase());

		// create the table unless it already exists
		if (!sql.tableExists(tableName)) {
			Statement stmt = sql.getConnection().createStatement();
			try {
				stmt.executeUpdate(create.toString());
			} finally {
				stmt.close();
			}
		}

		this.insertStatement = sql.getConnection().prepareStatement(
				insert.toString());

		this.deleteStatement = sql.getConnection().prepareStatement(
				delete.toString());

		// only prepare the update and verify statements
		// if there are actually non-primary key rows
		if (nonIndexAttrExists) {
			this.updateStatement = sql.getConnection().prepareStatement(
					update.toString());
			this.selectStatement = sql.getConnection().prepareStatement(
					select.toString());
		}

	}

	private String getType(Domain domain) {
		return database.getMapping(domain);
	}

	/*
	 * set the values of an insert PreparedStatement to the values from the data
	 * journal entry
	 */
	void putValue(DataJournalEntry entry) throws Exception {
		// bind every value in attribute order
		int index = 0;
		for (Object o : entry.getValues()) {
			// Parameters are 1-based. Values bind in getValues order, which must match the
			// attribute order of the column list.
			insertStatement.setObject(++index, o);
		}		
		
		//use batch
		if(sql.getBatchSize()>1){
			insertStatement.addBatch();
			currentBatch++;
			// add to the batch until it is full, then flush it
			if(currentBatch < sql.getBatchSize()){
				return;
			}else{
				int total = currentBatch;
				
				int n = flushBatchUpdate();

				// A total of 0 is accepted because a driver may report SUCCESS_NO_INFO for every
				// row.
				if (n > 0 && n != total) {
					throw new Exception("PutValue for " + tableName
							+ " did not insert batch " + n + " : " + total);
				}
				
				//also issue a commit
				sql.getConnection().commit();
			}
		}else{					
			int n = insertStatement.executeUpdate();

			if (n != 1) {
				throw new Exception("PutValue for " + tableName
						+ " did not insert 1 value");
			}			
		}
		
	}

	//Returns number of rows reported as inserted
	//throws an exception if there is an driver error
	int flushBatchUpdate() throws Exception{
		int n = 0;
		// Positive counts are summed and SUCCESS_NO_INFO is taken as success. Any other value,
		// including 0, throws.
		for (int count : this.insertStatement.executeBatch()) {
			if (count > 0) {
				n += count;
			} else if (count != Statement.SUCCESS_NO_INFO) {
				throw new Exception("flashBatchUpdate reported error "+count);
			}
		}	
		
		// The counter resets only if no count caused an exception.
		currentBatch = 0;
		return n;
	}
	/*
	 * set the index values of update delete and select statements
	 */
	private void setParameters(PreparedStatement statement,
			DataJournalEntry entry, int start) throws Exception {
		// start is the number of parameters already bound, so the first index value goes to start
		// + 1.
		int i = start;
		for (String index : indexSet) {
			statement.setObject(++i, entry.getValue(index));
		}
	}

	/*
	 * replace all the non-index values the index values are filled in from the
	 * entry
	 */
	void replaceValue(DataJournalEntry entry) throws Exception {
		if (this.updateStatement == null)
			throw new Exception("ReplaceValue called on table " + tableName);

		int index = 0;

		// only use the parameters that are from the arguments not the index
		// sets any of the non index attributes to the replacement values first
		// overwriting any arguments as appropriate
		for (DataJournalEntry.Argument arg : entry.getArguments()) {
			if (!indexSet.contains(arg.getAttribute().getName())) {
				updateStatement.setObject(++index, arg.getValue());
			}
		}

		setParameters(updateStatement, entry, index);

		int n = updateStatement.executeUpdate();

		// Exactly one row must change. Zero or several rows both throw.
		if (n != 1) {
			throw new Exception("ReplaceValue for " + tableName
					+ " did not update 1 value");
		}
	}

	/*
	 * set the index parameters and execute the delete
	 */
	void deleteValue(DataJournalEntry entry) throws Exception {
		setParameters(this.deleteStatement, entry, 0);

		int n = deleteStatement.executeUpdate();
		if (n != 1) {
			throw new Exception("ReplaceValue for " + tableName
					+ " did not update 1 value");
		}
	}

	/*
	 * fetch an entire row and start comparing values
	 */
	void verifyValue(DataJournalEntry entry) throws Exception {
		if (this.selectStatement == null)
			throw new Exception("VerifyValue called on table " + tableName);
		setParameters(this.selectStatement, entry, 0);

		ResultSet rs = selectStatement.executeQuery();

		if (rs.next()) {
			for (DataJournalEntry.Argument arg : entry.getArguments()) {
				if (!indexSet.contains(arg.getAttribute().getName())) {
					// The column is read by its prefixed name, matching the select list.
					Object result = rs.getObject(attrPrefix
							+ arg.getAttribute().getName());

					// handle clob objects
					if (result instanceof Clob) {
						Clob clob = (Clob) result;
						// Clob positions are 1-based. Converting to a String lets equals compare
						// it with the journal value.
						result = clob.getSubString(1, (int) clob.length());
						clob.free();
					}

					if (!Objects.equals(result, arg.getValue())) {
						throw new Exception("VerifyValue for " + tableName
								+ ": expected " + arg.getValue() + " got "
								+ result);
					}
				}
			}
			rs.close();

		} else {
			throw new Exception("VerifyValue for " + tableName
					+ " did not find value");
		}
	}

}
