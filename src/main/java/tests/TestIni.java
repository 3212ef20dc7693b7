/*
 * Parses test.ini with ini4j, constructs A and B to show each prints its runtime class, then
 * prints the section count and each section's options as key=value lines.
 */
package tests;

import java.io.FileReader;

import org.ini4j.Ini;
import org.ini4j.Profile;

public class TestIni {
	
	public static void main(String[] args) throws Exception {
		FileReader reader = new FileReader("test.ini");
		Ini ini;
		try {
			ini = new Ini(reader);
		} finally {
			// Closing in finally releases the file even when parsing throws.
			reader.close();
		}
		
		new A();
		new B();
		
		System.out.println(TestIni.class.getName());
		
		System.out.println("Number of sections " + ini.size());
		
		for (String sectionName : ini.keySet()) {
			System.out.println("[" + sectionName + "]");
			
			Profile.Section section = ini.get(sectionName);
			for (String optionKey : section.keySet()) {
				System.out.println("\t" + optionKey + "=" + section.get(optionKey));
			}
		}
	}

}
