package journal.action;

import java.io.FileOutputStream;
import java.io.PrintStream;

import journal.reader.JournalEntry;
import journal.reader.Options;

/**
 * Base of the actions: the reader hands each journal entry to one of the
 * entry methods, which do nothing unless an action overrides them.
 */
public class BaseAction {

	protected Options options;

	/**
	 * Standard output, or the output file once start() has opened it.
	 */
	protected PrintStream out = System.out;

	/**
	 * The output file, "" when none is given.
	 */
	protected String outputFile = "";

	/**
	 * The action's own arguments, those after "--" on the command line.
	 */
	protected String[] args = new String[0];

	/**
	 * Hands the action what the command line gave it, before setDefaultOptions
	 * and start are called.
	 */
	public void init(Options options, String outputFile, String[] args) {
		this.options = options;
		this.outputFile = outputFile;
		this.args = args;
	}

	public void setDefaultOptions(Options options) {
	}

	public void start() throws Exception {
		if (!"".equals(outputFile))
			out = new PrintStream(new FileOutputStream(outputFile));
	}

	public void finish() throws Exception {
		if (!"".equals(outputFile))
			out.close();
	}

	/**
	 * Prints the action's usage on standard error.
	 */
	public void help() {
	}

	public void putValue(JournalEntry entry) throws Exception {
	}

	public void replaceValue(JournalEntry entry) throws Exception {
	}

	public void deleteValue(JournalEntry entry) throws Exception {
	}

	public void verifyValue(JournalEntry entry) throws Exception {
	}

	public void commitMarker(JournalEntry entry) throws Exception {
	}

	public void flushMarker(JournalEntry entry) throws Exception {
	}
}
