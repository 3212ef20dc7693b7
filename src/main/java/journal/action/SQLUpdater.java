/*
 * Loads a JDBC driver class from a jar named in the options, connects with autocommit off, and
 * replays journal data entries against the database through an SQLAdapter. setDefaultOptions
 * registers the three settings, and start must run next to load the driver, open cx and build the
 * adapter. The put, replace, delete and verify handlers then route each entry to the adapter,
 * commitMarker commits the shared connection and finish closes it. SQLExceptions caught in these
 * handlers are rethrown as plain Exceptions carrying message, SQL state and vendor code.
 */
package journal.action;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import journal.action.sql.SQLAdapter;
import journal.reader.DataJournalEntry;
import journal.reader.JournalEntry;
import journal.reader.Options;

public class SQLUpdater extends BaseAction {

	/**
	 * Wraps a driver and delegates every call to it.
	 * 
	 */
	static final class DriverProxy implements Driver {
		/**
		 * Every Driver method except getParentLogger forwards to this instance; the constructor
		 * rejects null so later calls never dereference a missing target.
		 */
		private final Driver target;

		DriverProxy(Driver target) {
			if (target == null) {
				throw new NullPointerException();
			}
			this.target = target;
		}

		/**
		 * @return the target
		 */
		public Driver getTarget() {
			return target;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.sql.Driver#acceptsURL(java.lang.String)
		 */
		@Override
		public boolean acceptsURL(String url) throws SQLException {
			return target.acceptsURL(url);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.sql.Driver#connect(java.lang.String, java.util.Properties)
		 */
		@Override
		public Connection connect(String url, Properties info)
				throws SQLException {
			return target.connect(url, info);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.sql.Driver#getMajorVersion()
		 */
		@Override
		public int getMajorVersion() {
			return target.getMajorVersion();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.sql.Driver#getMinorVersion()
		 */
		@Override
		public int getMinorVersion() {
			return target.getMinorVersion();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.sql.Driver#getPropertyInfo(java.lang.String,
		 * java.util.Properties)
		 */
		@Override
		public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
				throws SQLException {
			return target.getPropertyInfo(url, info);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.sql.Driver#jdbcCompliant()
		 */
		@Override
		public boolean jdbcCompliant() {
			return target.jdbcCompliant();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "Proxy: " + target;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return target.hashCode();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof DriverProxy)) {
				return false;
			}
			DriverProxy other = (DriverProxy) obj;
			return target.equals(other.target);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.sql.Driver#getParentLogger()
		 */
		@Override
		public Logger getParentLogger() throws SQLFeatureNotSupportedException {
			return null;
		}

	}

	// Location of the driver
	protected String classpath;
	protected String classname;
	protected String connectionString;

	protected Connection cx;

	protected SQLAdapter adapter;

	/**
	 * Always throws: the new Exception flattens message, SQL state and vendor error code into one
	 * string and copies the original stack trace, but does not chain the SQLException as its
	 * cause.
	 */
	protected void handleSQLException(SQLException ex) throws Exception {
		StringBuffer err = new StringBuffer();
		err.append("SQLException: " + ex.getMessage());
		err.append(" SQLState: " + ex.getSQLState());
		err.append(" VendorError: " + ex.getErrorCode());
		Exception newEx = new Exception(err.toString());
		newEx.setStackTrace(ex.getStackTrace());
		throw newEx;
	}

	@Override
	public void setDefaultOptions(Options options) {
		// Each option is registered under this class's name with an empty string value, and its
		// setter stores the value into the field that start reads.
		options.setOptionName(getClass().getName(), "classpath", "",
				new Options.OptionSetter() {
					@Override
					public void set(String key, String value) {
						classpath = value;
					}
				});
		options.setOptionName(getClass().getName(), "classname", "",
				new Options.OptionSetter() {
					@Override
					public void set(String key, String value) {
						classname = value;
					}
				});
		options.setOptionName(getClass().getName(), "connectionString", "",
				new Options.OptionSetter() {
					@Override
					public void set(String key, String value) {
						connectionString = value;
					}
				});
	}

	@Override
	public void start() throws Exception {
		super.start();

		// An empty value for any of the three settings stops start here, before any jar is opened,
		// with all three echoed in the message.
		if ("".equals(classpath) || "".equals(classname) || "".equals(connectionString)) {
			String message = "No SQL parameters defined " + "CP=" + classpath
					+ " CN=" + classname + " CON=" + connectionString;

			throw new Exception(message);
		}

		// The jar path becomes a file URL for a new class loader whose parent is this class's
		// loader, so the driver class can be found in the jar.
		File jarFile = new File(classpath);
		URL url = jarFile.toURI().toURL();
		ClassLoader ld = URLClassLoader.newInstance(new URL[] { url }, this
				.getClass().getClassLoader());
		Driver driver = (Driver) Class.forName(classname, true, ld)
				.newInstance();
		// The driver is registered wrapped because DriverManager only hands out drivers whose
		// class its caller's loader can see; the proxy class qualifies, the jar-loaded driver
		// class does not.
		DriverManager.registerDriver(new DriverProxy(driver));

		try {
			this.cx = DriverManager.getConnection(connectionString);
			// With autocommit off, changes stay in an open transaction until commitMarker or a
			// flushed insert batch commits them.
			this.cx.setAutoCommit(false);

			this.adapter = new SQLAdapter(cx,options);

		} catch (SQLException ex) {
			// cx is still null if getConnection itself failed; if the adapter constructor fails,
			// the open connection is closed before rethrowing.
			if (this.cx != null)
				this.cx.close();
			handleSQLException(ex);
		}
		// Reached only on success, since handleSQLException always throws.
		System.out.println("Connected to " + cx);
	}

	@Override
	public void finish() throws Exception {
		try {
			// Needs a completed start, as cx is only assigned there.
			this.cx.close();
		} catch (SQLException ex) {
			handleSQLException(ex);
		}
		System.out.println("Disconnected from SQL Database.");
	}

	@Override
	public void commitMarker(JournalEntry entry) throws Exception {
		try {
			// Commits the connection directly rather than through adapter.commitMarker, which
			// would first flush the active table's pending insert batch.
			this.cx.commit();
		} catch (SQLException ex) {
			handleSQLException(ex);
		}
	}

	/**
	 * Flush markers are ignored; only commit markers end the transaction.
	 */
	@Override
	public void flushMarker(JournalEntry entry) {
	}

	@Override
	public void putValue(JournalEntry entry) throws Exception {
		try {
			// An entry that is not a DataJournalEntry fails the cast with ClassCastException,
			// which bypasses the SQLException wrapping below.
			DataJournalEntry dataEntry = (DataJournalEntry) entry;
			adapter.putValue(dataEntry);
		} catch (SQLException ex) {
			handleSQLException(ex);
		}
	}

	@Override
	public void replaceValue(JournalEntry entry) throws Exception {
		try {
			DataJournalEntry dataEntry = (DataJournalEntry) entry;
			adapter.replaceValue(dataEntry);
		} catch (SQLException ex) {
			handleSQLException(ex);
		}
	}

	@Override
	public void deleteValue(JournalEntry entry) throws Exception {
		try {
			DataJournalEntry dataEntry = (DataJournalEntry) entry;
			adapter.deleteValue(dataEntry);
		} catch (SQLException ex) {
			handleSQLException(ex);
		}
	}

	@Override
	public void verifyValue(JournalEntry entry) throws Exception {
		try {
			DataJournalEntry dataEntry = (DataJournalEntry) entry;
			adapter.verifyValue(dataEntry);
		} catch (SQLException ex) {
			handleSQLException(ex);
		}
	}

}
