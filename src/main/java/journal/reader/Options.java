package journal.reader;

import java.io.FileReader;
import java.io.IOException;

import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * The options of a run: the command line's flags and the options file given
 * with --config, one section per class.
 */
public class Options
{
	/**
	 * Takes the value of one option.
	 */
	public interface OptionSetter
	{
		void set(String key, String value);
	}

	private boolean caseInsensitive;
	private Ini config = null;

	/**
	 * @param configFile the options file, or null when none is given
	 */
	public Options(boolean caseInsensitive, String configFile) throws IOException
	{
		this.caseInsensitive = caseInsensitive;
		if (configFile != null)
		{
			config = new Ini(new FileReader(configFile));
		}
	}

	public boolean isCaseInsensitive()
	{
		return caseInsensitive;
	}

	/**
	 * Looks optionName up in the section className of the options file and
	 * hands the value found, else defaultValue, to the setter at once.
	 */
	public void setOptionName(String className, String optionName, String defaultValue, OptionSetter setter)
	{
		String value = defaultValue;
		Profile.Section section = config == null ? null : config.get(className);
		if (section != null && section.containsKey(optionName))
		{
			value = section.get(optionName);
		}
		setter.set(optionName, value);
	}
}
