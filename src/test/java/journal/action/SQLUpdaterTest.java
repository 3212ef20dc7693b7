package journal.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import journal.ToolRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLUpdaterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String config(File database) throws Exception {
		String driverJar = new File(org.sqlite.JDBC.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		return ToolRun.write(folder.getRoot(), "options.ini", "[journal.action.SQLUpdater]\nclasspath = " + driverJar
				+ "\nclassname = org.sqlite.JDBC\nconnectionString = jdbc:sqlite:" + database.getPath() + "\n");
	}

	@Test
	public void replaysJournalIntoDatabase() throws Exception {
		File database = new File(folder.getRoot(), "journal.db");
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
		assertEquals("a@x", rs.getString(1));
		cx.close();
	}

	@Test
	public void verifyFailsWhenValuesDiffer() throws Exception {
		String journal = ToolRun.write(folder.getRoot(), "j.jnl",
				"@pv@ 1 @db.domain@ @ws1@ 1 @alice@ @one@\n@vv@ 1 @db.domain@ @ws1@ 1 @bob@ @one@\n");
		ToolRun run = ToolRun.run("-a", "journal.action.SQLUpdater", "-c", config(new File(folder.getRoot(), "j.db")), journal);
		assertEquals(1, run.exitCode);
		assertTrue(run.err, run.err.contains("VerifyValue for db_domain: expected bob got alice"));
	}

	@Test
	public void needsSQLParameters() throws Exception {
		String journal = ToolRun.write(folder.getRoot(), "j.jnl", "@ex@ 1 2\n");
		ToolRun run = ToolRun.run("-a", "journal.action.SQLUpdater", journal);
		assertEquals(1, run.exitCode);
		assertTrue(run.err, run.err.contains("No SQL parameters defined"));
	}
}
