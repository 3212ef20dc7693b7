package journal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import journal.reader.JournalReader;

/**
 * Runs the tool as its main does and keeps what it printed.
 */
public class ToolRun {

	public int exitCode;
	public String out;
	public String err;

	public static ToolRun run(String... args) {
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		ToolRun run = new ToolRun();
		try {
			run.exitCode = JournalReader.run(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		run.out = out.toString();
		run.err = err.toString();
		return run;
	}

	/**
	 * Writes text to a new file in the folder and gives its path.
	 */
	public static String write(File folder, String name, String text) throws Exception {
		File file = new File(folder, name);
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}
}
