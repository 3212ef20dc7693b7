package journal.action;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import journal.reader.DataJournalEntry;
import journal.reader.JournalEntry;
import journal.schema.TableVersion;

/**
 * Renames values in every data entry and writes the journal out again. The
 * pairs of old and new names come from the action's own options, or from a
 * rename file of "old=new" lines given with -f.
 */
public abstract class BaseRenamerAction extends BaseAction {

	/**
	 * Changes the values of one data entry.
	 */
	interface RenameAction {
		void rename(DataJournalEntry entry);
	}

	/**
	 * Changes nothing.
	 */
	static class EmptyAction implements RenameAction {
		static final EmptyAction instance = new EmptyAction();

		@Override
		public void rename(DataJournalEntry entry) {
		}
	}

	/**
	 * Sets one attribute to its new name when its value is an old name.
	 */
	class SimpleRenameAction implements RenameAction {
		private String attributeName;

		SimpleRenameAction(String attributeName) {
			this.attributeName = attributeName;
		}

		@Override
		public void rename(DataJournalEntry entry) {
			String newName = getNewName((String) entry.getValue(attributeName));
			if (newName != null)
				entry.setValue(attributeName, newName);
		}
	}

	/**
	 * Applies each of its actions in turn.
	 */
	static class CompoundActions implements RenameAction {
		private List<RenameAction> actions;

		CompoundActions(List<RenameAction> actions) {
			this.actions = actions;
		}

		@Override
		public void rename(DataJournalEntry entry) {
			for (RenameAction action : actions)
				action.rename(entry);
		}
	}

	protected String name;

	/**
	 * The rename file given with -f, "" when none is given.
	 */
	protected String fileName = "";

	/**
	 * The action of each table version met so far.
	 */
	protected Map<TableVersion, RenameAction> actionMap = new HashMap<TableVersion, RenameAction>();

	private Map<String, String> renamePairs = new HashMap<String, String>();

	public BaseRenamerAction(String name) {
		this.name = name;
	}

	/**
	 * Adds the subclass's own options to the parser.
	 */
	abstract void addArgs(CmdLineParser parser);

	/**
	 * Reads the subclass's own options once parsed; fileName is set by then.
	 */
	abstract void processArgs(CmdLineParser parser);

	abstract RenameAction getAction(TableVersion version);

	/**
	 * With --caseInsensitive the old name matches whatever its case.
	 */
	private String key(String oldName) {
		return options.isCaseInsensitive() ? oldName.toLowerCase() : oldName;
	}

	protected void putRenamePair(String oldName, String newName) {
		renamePairs.put(key(oldName), newName);
	}

	/**
	 * @return the new name for an old name, or null when it is not renamed
	 */
	protected String getNewName(String oldName) {
		if (oldName == null)
			return null;
		return renamePairs.get(key(oldName));
	}

	@Override
	public void start() throws Exception {
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option fileOption = parser.addStringOption('f', "file");
		addArgs(parser);
		try {
			parser.parse(args);
		} catch (CmdLineParser.OptionException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		fileName = (String) parser.getOptionValue(fileOption, "");
		processArgs(parser);

		if (!fileName.equals("")) {
			// one old=new pair a line; nothing after '=' renames nothing
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				int equals = line.indexOf('=');
				if (equals > 0 && equals < line.length() - 1)
					putRenamePair(line.substring(0, equals), line.substring(equals + 1));
			}
			reader.close();
		}
		super.start();
	}

	@Override
	public void help() {
		System.err.println("\t\t-f --file[=]<rename-file>\t" + name
				+ " reads one old=new pair a line");
	}

	private void rename(JournalEntry entry) {
		DataJournalEntry data = (DataJournalEntry) entry;
		getAction(data.getTableVersion()).rename(data);
		out.println(data.toJournalString());
	}

	@Override
	public void putValue(JournalEntry entry) throws Exception {
		rename(entry);
	}

	@Override
	public void replaceValue(JournalEntry entry) throws Exception {
		rename(entry);
	}

	@Override
	public void deleteValue(JournalEntry entry) throws Exception {
		rename(entry);
	}

	@Override
	public void verifyValue(JournalEntry entry) throws Exception {
		rename(entry);
	}

	@Override
	public void commitMarker(JournalEntry entry) throws Exception {
		out.println(entry.toJournalString());
	}

	@Override
	public void flushMarker(JournalEntry entry) throws Exception {
		out.println(entry.toJournalString());
	}
}
