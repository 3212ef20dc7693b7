/*
 * Tests the SQLUpdater action end to end through ToolRun against SQLite databases in a temporary
 * folder. The tests cover replaying a journal, verify entries that disagree with stored rows, a
 * missing database configuration, and one test that drives SQLAdapter directly with a small batch
 * size. Each run reads its settings from an options file whose section is named after the action
 * class.
 */
package journal.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import journal.ToolRun;
import journal.action.sql.SQLAdapter;
import journal.reader.DataJournalEntry;
import journal.reader.JournalEntry;
import journal.reader.JournalReader;
import journal.reader.Tokenizer;
import journal.schema.Schema;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLUpdaterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String config(File database) throws Exception {
		// The driver's jar is found from the JDBC class's code source, so the options file can
		// point at the jar already on the test classpath.
		String driverJar = new File(org.sqlite.JDBC.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		return ToolRun.write(folder.getRoot(), "options.ini", "[journal.action.SQLUpdater]\nclasspath = " + driverJar
				+ "\nclassname = org.sqlite.JDBC\nconnectionString = jdbc:sqlite:" + database.getPath() + "\n");
	}

	@Test
	public void replaysJournalIntoDatabase() throws Exception {
		File database = new File(folder.getRoot(), "journal.db");
		// There are three puts and a commit, then ws1 is replaced, ws2 deleted and ws1 verified
		// with its new values. So the test expects exactly one db_domain row afterwards.
		String journal = ToolRun.write(folder.getRoot(), "j.jnl",
				"@pv@ 1 @db.user@ @alice@ @a@@x@ 1700000000 @Alice@\n"
				+ "@pv@ 1 @db.domain@ @ws1@ 1 @alice@ @one@\n"
				+ "@pv@ 1 @db.domain@ @ws2@ 2 @bob@ @two@\n"
				+ "@ex@ 1 2\n"
				+ "@rv@ 1 @db.domain@ @ws1@ 5 @carol@ @changed@\n"
				+ "@dv@ 1 @db.domain@ @ws2@ 2 @bob@ @two@\n"
				+ "@vv@ 1 @db.domain@ @ws1@ 5 @carol@ @changed@\n"
				+ "@ex@ 1 3\n");
		ToolRun run = ToolRun.run("-a", "journal.action.SQLUpdater", "-c", config(database), journal);
		assertEquals(run.err, 0, run.exitCode);

		Connection cx = DriverManager.getConnection("jdbc:sqlite:" + database.getPath());
		ResultSet rs = cx.createStatement().executeQuery("SELECT * FROM db_domain");
		assertTrue(rs.next());
		assertEquals("ws1 5 carol changed", rs.getString("domain_name") + " " + rs.getInt("domain_type") + " "
				+ rs.getString("domain_owner") + " " + rs.getString("domain_description"));
		assertEquals(false, rs.next());
		rs = cx.createStatement().executeQuery("SELECT user_email FROM db_user WHERE user_user = 'alice'");
		assertTrue(rs.next());
		// The journal value @a@@x@ is expected to be stored as a@x.
		assertEquals("a@x", rs.getString(1));
		cx.close();
	}

	@Test
	public void verifyFailsWhenValuesDiffer() throws Exception {
		String journal = ToolRun.write(folder.getRoot(), "j.jnl",
				"@pv@ 1 @db.domain@ @ws1@ 1 @alice@ @one@\n@vv@ 1 @db.domain@ @ws1@ 1 @bob@ @one@\n");
		// The put stores owner alice, and the verify expects bob, so the run must fail with that
		// message.
		ToolRun run = ToolRun.run("-a", "journal.action.SQLUpdater", "-c", config(new File(folder.getRoot(), "j.db")), journal);
		assertEquals(1, run.exitCode);
		assertTrue(run.err, run.err.contains("VerifyValue for db_domain: expected bob got alice"));

		File database = new File(folder.getRoot(), "null.db");
		Connection cx = DriverManager.getConnection("jdbc:sqlite:" + database.getPath());
		cx.createStatement().executeUpdate("CREATE TABLE db_domain (domain_name VARCHAR(1024), domain_type INTEGER,"
				+ " domain_owner VARCHAR(1024), domain_description TEXT)");
		// This row is built by hand with a NULL description, so the verify reports "got null"
		// against the expected "one".
		cx.createStatement().executeUpdate("INSERT INTO db_domain VALUES ('ws1', 1, 'alice', NULL)");
		cx.close();
		journal = ToolRun.write(folder.getRoot(), "null.jnl", "@vv@ 1 @db.domain@ @ws1@ 1 @alice@ @one@\n");
		run = ToolRun.run("-a", "journal.action.SQLUpdater", "-c", config(database), journal);
		assertEquals(1, run.exitCode);
		assertTrue(run.err, run.err.contains("VerifyValue for db_domain: expected one got null"));
	}

	@Test
	public void batchedInsertsKeepEveryRow() throws Exception {
		Connection cx = DriverManager.getConnection("jdbc:sqlite:" + new File(folder.getRoot(), "batch.db").getPath());
		cx.setAutoCommit(false);
		final SQLAdapter adapter = new SQLAdapter(cx, null);
		// With batch size 2, three puts fill one batch and leave one row over when the commit
		// marker arrives. The count of 3 shows that this last row is kept too.
		adapter.setBatchSize(2);
		// Only puts and commits are routed to the adapter; any other entry type would reach
		// BaseAction's empty methods.
		BaseAction action = new BaseAction() {
			public void putValue(JournalEntry entry) throws Exception {
				adapter.putValue((DataJournalEntry) entry);
			}

			public void commitMarker(JournalEntry entry) throws Exception {
				adapter.commitMarker(entry);
			}
		};
		new JournalReader(new Schema(new InputStreamReader(Schema.class.getResourceAsStream("schema.ini"))), action)
				.read(new Tokenizer(new StringReader("@pv@ 1 @db.domain@ @ws1@ 1 @a@ @one@\n"
						+ "@pv@ 1 @db.domain@ @ws2@ 1 @a@ @two@\n@pv@ 1 @db.domain@ @ws3@ 1 @a@ @three@\n@ex@ 1 2\n")));
		ResultSet rs = cx.createStatement().executeQuery("SELECT COUNT(*) FROM db_domain");
		assertEquals(3, rs.getInt(1));
		cx.close();
	}

	@Test
	public void needsSQLParameters() throws Exception {
		String journal = ToolRun.write(folder.getRoot(), "j.jnl", "@ex@ 1 2\n");
		// Without -c no connection settings exist, so the run must fail with exit code 1.
		ToolRun run = ToolRun.run("-a", "journal.action.SQLUpdater", journal);
		assertEquals(1, run.exitCode);
		assertTrue(run.err, run.err.contains("No SQL parameters defined"));
	}
}
