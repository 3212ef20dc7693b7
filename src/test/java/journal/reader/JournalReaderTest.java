/*
 * Tests JournalReader by tokenizing journal text, resolving tables against the schema resource,
 * and recording which action callback each entry reaches. One test checks the callback order, the
 * typed values parsed for each column, and that writing the entries back with toJournalString
 * reproduces the input exactly and reads back to equal values. The other checks that a
 * ParseException's error offset is the 1-based line of the failing entry.
 */
package journal.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import journal.action.BaseAction;
import journal.schema.Schema;

import org.junit.Test;

public class JournalReaderTest {

	/**
	 * Keeps each entry with the name of the method it reached.
	 */
	static class Recorder extends BaseAction {
		/**
		 * Kept index-aligned with entries, so calls.get(i) names the callback that received
		 * entries.get(i).
		 */
		List<String> calls = new ArrayList<String>();
		List<JournalEntry> entries = new ArrayList<JournalEntry>();

		void record(String call, JournalEntry entry) {
			calls.add(call);
			entries.add(entry);
		}

		@Override
		public void putValue(JournalEntry entry) { record("put", entry); }
		@Override
		public void replaceValue(JournalEntry entry) { record("replace", entry); }
		@Override
		public void deleteValue(JournalEntry entry) { record("delete", entry); }
		@Override
		public void verifyValue(JournalEntry entry) { record("verify", entry); }
		@Override
		public void commitMarker(JournalEntry entry) { record("commit", entry); }
		@Override
		public void flushMarker(JournalEntry entry) { record("flush", entry); }
	}

	/**
	 * Loads the schema afresh on each call, so the round-trip reread parses against an identical
	 * schema.
	 */
	private Recorder read(String journal) throws Exception {
		Schema schema = new Schema(new InputStreamReader(Schema.class.getResourceAsStream("schema.ini")));
		Recorder recorder = new Recorder();
		new JournalReader(schema, recorder).read(new Tokenizer(new StringReader(journal)));
		return recorder;
	}

	@Test
	public void readsEveryKindOfEntryAndWritesItBack() throws Exception {
		String journal = "@pv@ 1 @db.user@ @alice@ @a@@example.com@ 1700000000 @Alice\nA@\n"
				+ "@rv@ 1 @db.rev@ @//depot/a@ 1 -5 1700000002 2FD005066B82F8949B0E8ADEA6582C74\n"
				+ "@dv@ 1 @db.user@ @bob@ @b@ 1 @Bob@\n"
				+ "@vv@ 1 @db.rev@ @//depot/a@ 2 7 1700000003 00112233445566778899AABBCCDDEEFF\n"
				+ "@mx@ 4711 1700000100\n"
				+ "@ex@ 4711 1700000200\n";
		Recorder recorder = read(journal);
		// The mx marker reaches flushMarker and the ex marker reaches commitMarker.
		assertEquals(Arrays.asList("put", "replace", "delete", "verify", "flush", "commit"), recorder.calls);

		DataJournalEntry user = (DataJournalEntry) recorder.entries.get(0);
		assertEquals("db.user", user.getTableVersion().getTable().getName());
		// Epoch seconds become millisecond Timestamps: 1700000000 maps to
		// Timestamp(1700000000000L).
		assertEquals(Arrays.asList("alice", "a@example.com", new Timestamp(1700000000000L), "Alice\nA"), user.getValues());
		DataJournalEntry rev = (DataJournalEntry) recorder.entries.get(1);
		// Typed columns parse by their domain: 1 to Integer, -5 to Long.
		assertEquals(Arrays.asList("//depot/a", 1, -5L, new Timestamp(1700000002000L), "2FD005066B82F8949B0E8ADEA6582C74"),
				rev.getValues());
		assertEquals(-5L, rev.getValue("size"));

		StringBuffer written = new StringBuffer();
		for (JournalEntry entry : recorder.entries)
			written.append(entry.toJournalString()).append("\n");
		// Byte-for-byte equality proves escaping and quoting are reversed exactly on output.
		assertEquals(journal, written.toString());
		Recorder again = read(written.toString());
		// Only the first four entries are data entries; the two markers are covered by the string
		// comparison above.
		for (int i = 0; i < 4; i++)
			assertEquals(((DataJournalEntry) recorder.entries.get(i)).getValues(),
					((DataJournalEntry) again.entries.get(i)).getValues());
	}

	@Test
	public void errorsNameTheirLine() throws Exception {
		Object[][] cases = {
				// a table version that the schema lacks, after blank lines
				{ "@ex@ 1 2\n\n\n@pv@ 7 @db.user@ @a@\n", 4 },
				// a start token before all of an entry's values are read
				{ "@ex@ 1 2\n@pv@ 1 @db.counter@ @a@\n@ex@ 1 2\n", 3 },
				// a value where an entry must start
				{ "@ex@ 1 2\n@pv@ 1 @db.counter@ @a@ @b@ @c@\n", 2 },
				{ "1 2\n", 1 },
				// a value that its domain can't parse
				{ "@ex@ 1 2\n@pv@ 1 @db.domain@ @ws@ @x@ @o@ @d@\n", 2 },
		};
		for (Object[] c : cases) {
			try {
				read((String) c[0]);
				fail("no error for " + c[0]);
			} catch (ParseException e) {
				// The exception message serves as the assertion message, showing what went wrong
				// when the line differs.
				assertEquals(e.getMessage(), c[1], e.getErrorOffset());
			}
		}
	}
}
