/*
 * Renames the user and owner columns of journal entries by supplying rename actions to its base
 * class. The -o and -n options give one old and new name pair, used only when no file name was
 * given; getAction then decides, per table version, which of the two columns to rename and caches
 * that choice.
 */
package journal.action;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.List;

import journal.schema.TableVersion;

/**
 * Rename any user or owner fields
 * 
 */
public class UserRenamer extends BaseRenamerAction {

	private CmdLineParser.Option oldNameOption;
	private CmdLineParser.Option newNameOption;

	public UserRenamer() {
		super("UserRenamer");
	}

	@Override
	public void start() throws Exception {
		super.start();
	}

	@Override
	public void help() {
		System.err.println("\t--action journal.action.UserRenamer -- <options>");
		System.err.println("\t\tOptions are\n");
		System.err
				.println("\t\t-o --oldName[=]<old-name> -n --newName[=]<new-name>");
		super.help();
	}

	@Override
	public void finish() throws Exception {
		super.finish();
	}

	@Override
	void addArgs(CmdLineParser parser) {
		oldNameOption = parser.addStringOption('o', "oldName");
		newNameOption = parser.addStringOption('n', "newName");
	}

	@Override
	void processArgs(CmdLineParser parser) {
		String oldName = (String) parser.getOptionValue(oldNameOption, "");
		String newName = (String) parser.getOptionValue(newNameOption, "");

		// When a file name is set the pair options are ignored; otherwise both names must be
		// non-empty.
		if(fileName.equals("")){
			if (oldName.equals("") || newName.equals("")) 
				throw new IllegalArgumentException(
					"Need to specify either filename or old and new name");			
			putRenamePair(oldName, newName);
		}
	}

	@Override
	RenameAction getAction(TableVersion version) {
		// Built once per table version: an EmptyAction when neither column exists, a
		// SimpleRenameAction for one, and a CompoundActions covering both when both exist.
		if (!actionMap.containsKey(version)) {
			RenameAction action = EmptyAction.instance;

			// just constuct a compound action with as many options as apply
			List<RenameAction> list = new ArrayList<RenameAction>();

			if (version.getAttributeByName("user") != null)
				list.add(new SimpleRenameAction("user"));

			if (version.getAttributeByName("owner") != null)
				list.add(new SimpleRenameAction("owner"));

			// use a single action directly, combine several
			if (list.size() == 1)
				action = list.get(0);
			else if (list.size() > 1)
				action = new CompoundActions(list);

			actionMap.put(version, action);
		}

		return actionMap.get(version);
	}

}
