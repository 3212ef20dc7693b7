package journal.action;

import java.util.SortedSet;
import java.util.TreeSet;

import journal.reader.DataJournalEntry;
import journal.reader.JournalEntry;
import journal.schema.TableVersion;

/**
 * Loop throung all the journal entries and extract fields called user or owner.
 * Summarizes all the unique users that exist anywhere.
 * 
 */
public class UserLister extends BaseAction {

	SortedSet<String> uniqueUsers = new TreeSet<String>();

	@Override
	public void putValue(JournalEntry entry) throws Exception {
		// right now just check the field user or owner
		DataJournalEntry data = (DataJournalEntry) entry;
		TableVersion version = data.getTableVersion();

		String user = null;

		// "user" takes precedence. "owner" is read only when the table version has no "user"
		// attribute.
		if (version.getAttributeByName("user") != null)
			user = (String) data.getValue("user");
		else if (version.getAttributeByName("owner") != null)
			user = (String) data.getValue("owner");

		// skip missing or empty names
		if (user != null && !user.equals("")) {
			// if case insensitive downcase the name
			if (options.isCaseInsensitive()) {
				// Lower-casing before insertion makes names that differ only in case count as one
				// user.
				user = user.toLowerCase();
			}

			if (!uniqueUsers.contains(user))
				uniqueUsers.add(user);
		}

	}

	@Override
	public void finish() throws Exception {
		// report every unique user
		for (String user : uniqueUsers)
			out.println(user + "=");

		// out is closed only when an output file was given. Otherwise it is left open.
		if (!"".equals(outputFile))
			out.close();
	}

}
