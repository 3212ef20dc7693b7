/*
 * Tests that Options gives a setter the value from the config file's section for that class when
 * the key is present, and otherwise the supplied default. A null config path yields the default
 * even for a key the file would set.
 */
package journal.reader;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import journal.ToolRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileValueWinsOverDefault() throws Exception {
		String config = ToolRun.write(folder.getRoot(), "options.ini", "[some.Action]\nset = from file\n");
		final Map<String, String> values = new HashMap<String, String>();
		Options.OptionSetter setter = new Options.OptionSetter() {
			@Override
			public void set(String key, String value) {
				values.put(key, value);
			}
		};
		Options options = new Options(false, config);
		// Set in the [some.Action] section, so the file value replaces the default.
		options.setOptionName("some.Action", "set", "default", setter);
		options.setOptionName("some.Action", "unset", "default", setter);
		assertEquals("from file", values.get("set"));
		assertEquals("default", values.get("unset"));

		// No config file here, so the default overwrites the earlier file value in the shared map.
		new Options(false, null).setOptionName("some.Action", "set", "none", setter);
		assertEquals("none", values.get("set"));
	}
}
