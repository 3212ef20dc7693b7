/*
 * Runs the tool from its command line and feeds every journal entry to one action. run splits the
 * arguments at "--", builds the action by reflection, checks that every named file exists, loads
 * the schema and options, then calls init, setDefaultOptions and start in that order. Each journal
 * file then goes through read. nextEntry groups tokens into one entry checked against the schema,
 * and read passes that entry to the action method for its type. After all files, finish is called.
 * Every failure becomes exit code 1 with a message on standard error; the line field lets that
 * message name where reading stopped.
 */
package journal.reader;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import journal.action.BaseAction;
import journal.schema.Attribute;
import journal.schema.Schema;
import journal.schema.TableVersion;

/**
 * The start of the tool: parses the command line, creates the action, reads
 * every journal file into entries and hands each entry to the action.
 */
public class JournalReader
{
	private Schema schema;
	private BaseAction action;
	// the line of the entry being read
	private int line = 0;

	public JournalReader(Schema schema, BaseAction action)
	{
		this.schema = schema;
		this.action = action;
	}

	/**
	 * Reads every entry of a journal and hands each to the action.
	 */
	public void read(Tokenizer tokenizer) throws Exception
	{
		// nextEntry returns null only when the tokenizer has no token left, so the loop ends at
		// the end of the journal.
		for (JournalEntry entry = nextEntry(tokenizer); entry != null; entry = nextEntry(tokenizer))
		{
			// There is one case for each of the six ActionType constants, so every entry reaches
			// exactly one action method.
			switch (entry.getActionType())
			{
				case PUT_VALUE: action.putValue(entry); break;
				case REPLACE_VALUE: action.replaceValue(entry); break;
				case DELETE_VALUE: action.deleteValue(entry); break;
				case VERIFY_VALUE: action.verifyValue(entry); break;
				case COMMIT_MARKER: action.commitMarker(entry); break;
				case FLUSH_MARKER: action.flushMarker(entry); break;
			}
		}
	}

	/**
	 * Reads one entry: its start token and the values up to the next start
	 * token, which is given back to the tokenizer.
	 *
	 * @return the entry, or null at the end of the journal
	 */
	private JournalEntry nextEntry(Tokenizer tokenizer) throws ParseException, IOException
	{
		Token start = tokenizer.nextToken();
		if (start == null)
			return null;
		// This is recorded before any check, so run can report this line through reader.line when
		// a later, non-parse failure occurs.
		line = start.getLine();
		if (start.getType() != Token.Type.START_TOKEN)
			throw new ParseException("A value where an entry must start : " + start, start.getLine());

		List<Token> tokens = new ArrayList<Token>();
		Token next = tokenizer.nextToken();
		// This collects every token up to the next start token. That token is pushed back so the
		// following call starts with it; at the end of input, next is null and nothing is pushed.
		for (; next != null && next.getType() != Token.Type.START_TOKEN; next = tokenizer.nextToken())
			tokens.add(next);
		if (next != null)
			tokenizer.pushToken(next);

		Token token = start;
		try
		{
			// a marker holds a pid and a time, a data entry a version, a table and its values
			TableVersion version = null;
			// A marker needs exactly these two tokens. A data entry also needs one token per
			// attribute, so a version with four attributes needs 6 tokens.
			int count = 2;
			// A data entry with fewer than two tokens skips this block, keeps count 2 and fails
			// the size check below. So version stays null past the checks only for markers.
			if (start.getAction() != ActionType.COMMIT_MARKER && start.getAction() != ActionType.FLUSH_MARKER && tokens.size() >= 2)
			{
				token = tokens.get(1);
				// The first token is the version number. If it is not a number, the
				// NumberFormatException is turned into a ParseException below, which reports the
				// current token.
				version = schema.getTableVersion(token.getValue(), Integer.parseInt(tokens.get(0).getValue()));
				if (version == null)
					throw new ParseException("Table version not in the schema : " + tokens.get(0).getValue() + " " + token.getValue(), start.getLine());
				count += version.getAttributes().size();
			}
			// With no following start token, the line comes from the tokenizer's position at the
			// end of the input.
			if (tokens.size() < count)
				throw new ParseException("Entry ends before all its values are read", next == null ? tokenizer.getLine() : next.getLine());
			if (tokens.size() > count)
				throw new ParseException("A value where an entry must start : " + tokens.get(count), tokens.get(count).getLine());
			if (version == null)
				return new TransactionJournalEntry(start, tokens.get(0), tokens.get(1));

			List<Object> values = new ArrayList<Object>();
			// Values are parsed in attribute order, starting at offset 2, after the version and
			// table tokens.
			for (Attribute attribute : version)
			{
				token = tokens.get(2 + values.size());
				values.add(attribute.getDomain().parse(token));
			}
			return new DataJournalEntry(start, version, values);
		}
		catch (NumberFormatException e)
		{
			throw new ParseException("Not a valid value : " + token, token.getLine());
		}
	}

	private static void usage()
	{
		System.err.println("Usage: java -jar journal.jar -a|--action <action class> [-c|--config <options.ini>]");
		System.err.println("\t[-s|--schema <schema.ini>] [-o|--output <file>] [-i|--caseInsensitive] [-h|--help]");
		System.err.println("\t<journal file>... [-- <action options>]");
		System.err.println("Actions: journal.action.UserLister, journal.action.UserRenamer, journal.action.SQLUpdater");
	}

	public static void main(String[] args)
	{
		System.exit(run(args));
	}

	/**
	 * Runs the tool on the command line's arguments.
	 *
	 * @return the exit code: 0 when all went well, else 1
	 */
	public static int run(String[] args)
	{
		// everything after "--" belongs to the action
		int dashes = Arrays.asList(args).indexOf("--");
		// For example, "-a X j.jnl -- -o alice" gives dashes = 3, actionArgs = {"-o", "alice"},
		// and the parser sees only the first three arguments.
		String[] actionArgs = dashes < 0 ? new String[0] : Arrays.copyOfRange(args, dashes + 1, args.length);

		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option actionOption = parser.addStringOption('a', "action");
		CmdLineParser.Option configOption = parser.addStringOption('c', "config");
		CmdLineParser.Option schemaOption = parser.addStringOption('s', "schema");
		CmdLineParser.Option outputOption = parser.addStringOption('o', "output");
		CmdLineParser.Option caseOption = parser.addBooleanOption('i', "caseInsensitive");
		CmdLineParser.Option helpOption = parser.addBooleanOption('h', "help");

		String fileName = null;
		JournalReader reader = null;
		try
		{
			parser.parse(dashes < 0 ? args : Arrays.copyOfRange(args, 0, dashes));
			String actionName = (String) parser.getOptionValue(actionOption);
			BaseAction action = null;
			if (actionName != null)
				action = (BaseAction) Class.forName(actionName).getDeclaredConstructor().newInstance();
			// Help is handled after the action is built so it can print its own usage. It returns
			// 0 before any file is checked.
			if (Boolean.TRUE.equals(parser.getOptionValue(helpOption)))
			{
				usage();
				if (action != null)
					action.help();
				return 0;
			}

			String configFile = (String) parser.getOptionValue(configOption);
			String schemaFile = (String) parser.getOptionValue(schemaOption);
			String[] files = parser.getRemainingArgs();
			if (action == null)
				throw new IllegalArgumentException("No action given");
			if (files.length == 0)
				throw new IllegalArgumentException("No journal file given");
			List<String> inputs = new ArrayList<String>(Arrays.asList(files));
			if (configFile != null)
				inputs.add(configFile);
			if (schemaFile != null)
				inputs.add(schemaFile);
			for (String input : inputs)
			{
				if (!new File(input).isFile())
					throw new IllegalArgumentException("No such file : " + input);
			}

			// Without -s, the schema.ini resource next to Schema is used.
			Schema schema = new Schema(schemaFile == null
					? new InputStreamReader(Schema.class.getResourceAsStream("schema.ini"))
					: new FileReader(schemaFile));
			Options options = new Options(Boolean.TRUE.equals(parser.getOptionValue(caseOption)), configFile);
			// A missing -o gives "", which BaseAction.start treats as standard output. init must
			// come before start, because start may read the action's arguments.
			action.init(options, (String) parser.getOptionValue(outputOption, ""), actionArgs);
			action.setDefaultOptions(options);
			action.start();

			reader = new JournalReader(schema, action);
			for (String file : files)
			{
				// This is kept for error messages; it is set only after reader exists, so the last
				// catch never reads line from a null reader.
				fileName = file;
				reader.read(new Tokenizer(new FileReader(file)));
			}
			// This is cleared so that a failure in finish is not charged to the last journal.
			fileName = null;
			action.finish();
			return 0;
		}
		catch (CmdLineParser.OptionException e)
		{
			System.err.println(e.getMessage());
			usage();
		}
		catch (IllegalArgumentException e)
		{
			System.err.println(e.getMessage());
			usage();
		}
		catch (ParseException e)
		{
			// getErrorOffset holds the line given when the ParseException was thrown.
			System.err.println(fileName + ":" + e.getErrorOffset() + ": " + e.getMessage());
		}
		catch (Exception e)
		{
			System.err.println((fileName == null ? "" : fileName + ":" + reader.line + ": ") + e);
		}
		// This is reached only after one of the catches has printed its message.
		return 1;
	}
}
