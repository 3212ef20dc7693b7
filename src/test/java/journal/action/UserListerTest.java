/*
 * Tests UserLister through ToolRun, once on standard output and once with --caseInsensitive into
 * an output file.
 */
package journal.action;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import journal.ToolRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserListerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsUsersAndOwners() throws Exception {
		// The user with an empty name is left out of the expected output; the names Bob and alice
		// are listed.
		String journal = ToolRun.write(folder.getRoot(), "j.jnl",
				"@pv@ 1 @db.user@ @alice@ @a@ 1 @Alice@\n"
				+ "@pv@ 1 @db.user@ @@ @nobody@ 1 @@\n"
				+ "@pv@ 1 @db.domain@ @ws1@ 1 @Bob@ @@\n"
				+ "@pv@ 1 @db.domain@ @ws2@ 1 @alice@ @@\n"
				+ "@ex@ 1 2\n");
		ToolRun run = ToolRun.run("--action", "journal.action.UserLister", journal);
		assertEquals(run.err, 0, run.exitCode);
		assertEquals("Bob=\nalice=\n", run.out);

		File output = new File(folder.getRoot(), "users.txt");
		// With -o, nothing reaches standard output. With -i, Bob is listed as bob.
		run = ToolRun.run("-a", "journal.action.UserLister", "--caseInsensitive", "-o", output.getPath(), journal);
		assertEquals(run.err, 0, run.exitCode);
		assertEquals("", run.out);
		assertEquals("alice=\nbob=\n", Files.readString(output.toPath()));
	}
}
