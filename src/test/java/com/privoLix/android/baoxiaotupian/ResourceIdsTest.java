/*
 * Reads the R.java that aapt generated under target/aapt-gen, pairs each int constant with the
 * class declared before it, and compares its hex value to the same-named field of the matching
 * nested class in the committed R, then pins the total number checked.
 */
package com.privoLix.android.baoxiaotupian;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every resource that aapt packaged has the id that the committed R.java gives its name. */
public class ResourceIdsTest {
	@Test
	public void aaptIdsMatchTheCommittedR() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt-gen/R.java")));
		// Group 1 matches a class line and sets the current resource type; groups 2 and 3 match a
		// constant's name and its hex value.
		Matcher m = Pattern.compile("class (\\w+)|int (\\w+)=(0x\\w+)").matcher(generated);
		String type = null;
		int count = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
			} else {
				assertEquals(type + "/" + m.group(2), Integer.decode(m.group(3)).intValue(),
						Class.forName(R.class.getName() + "$" + type).getField(m.group(2)).getInt(null));
				count++;
			}
		}
		// Also fails if resources were added or dropped, or if the pattern stopped matching
		// anything.
		assertEquals(69, count);
	}
}
