/*
 * Tests UserRenamer through ToolRun, renaming from options after "--" and from a rename file, and
 * the error when neither is given fully.
 */
package journal.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import journal.ToolRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserRenamerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String JOURNAL = "@pv@ 1 @db.user@ @alice@ @alice@@x@ 1 @Alice@\n"
			+ "@pv@ 1 @db.domain@ @alice@ 1 @alice@ @alice's@\n"
			+ "@rv@ 1 @db.domain@ @ws@ 1 @bob@ @@\n"
			+ "@mx@ 1 2\n"
			+ "@ex@ 1 3\n";

	/**
	 * Only the user name of db.user and the owner of db.domain change. The domain name "alice",
	 * the description and the email keep "alice".
	 */
	private static final String RENAMED = "@pv@ 1 @db.user@ @carol@ @alice@@x@ 1 @Alice@\n"
			+ "@pv@ 1 @db.domain@ @alice@ 1 @carol@ @alice's@\n"
			+ "@rv@ 1 @db.domain@ @ws@ 1 @bob@ @@\n"
			+ "@mx@ 1 2\n"
			+ "@ex@ 1 3\n";

	@Test
	public void renamesOldNameAndWritesAJournal() throws Exception {
		String journal = ToolRun.write(folder.getRoot(), "j.jnl", JOURNAL);
		String output = folder.getRoot() + "/renamed.jnl";
		ToolRun run = ToolRun.run("-a", "journal.action.UserRenamer", "-o", output, journal, "--", "-o", "alice", "-n", "carol");
		assertEquals(run.err, 0, run.exitCode);
		assertEquals(RENAMED, Files.readString(Path.of(output)));

		// The renamed journal must read back, and it must list only carol.
		run = ToolRun.run("-a", "journal.action.UserLister", output);
		assertEquals("carol=\n", run.out);
	}

	@Test
	public void renamesFromFile() throws Exception {
		String journal = ToolRun.write(folder.getRoot(), "j.jnl", JOURNAL);
		// With -i, ALICE matches alice and Bob matches bob. The "nobody=" line has nothing after
		// '=' and is skipped.
		String pairs = ToolRun.write(folder.getRoot(), "users.txt", "ALICE=carol\nBob=dave\nnobody=\n");
		ToolRun run = ToolRun.run("-a", "journal.action.UserRenamer", "-i", journal, "--", "-f", pairs);
		assertEquals(run.err, 0, run.exitCode);
		assertEquals(RENAMED.replace("@bob@", "@dave@"), run.out);
	}

	@Test
	public void needsFileOrBothNames() throws Exception {
		String journal = ToolRun.write(folder.getRoot(), "j.jnl", JOURNAL);
		// An old name without a new name, and no -f, must fail.
		ToolRun run = ToolRun.run("-a", "journal.action.UserRenamer", journal, "--", "-o", "alice");
		assertEquals(1, run.exitCode);
		assertTrue(run.err, run.err.startsWith("Need to specify either filename or old and new name"));
	}
}
