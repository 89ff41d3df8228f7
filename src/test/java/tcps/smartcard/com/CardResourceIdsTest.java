/*
 * Collects every R.type.name reference in the sources under src/main/java/smartcard, a path
 * resolved from the working directory. It then looks each reference up by reflection in both R
 * classes and compares the two numbers.
 */
package tcps.smartcard.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every resource the card code names through the hand-written tcps.smartcard.com.R must carry the
 * same number in the R that aapt generates (aapt ignores a wrong pin silently).
 */
public class CardResourceIdsTest {

	@Test
	public void everyUsedCardResourceHasItsHandWrittenNumber() throws Exception {
		TreeSet<String> used = new TreeSet<>();
		// The \b keeps names that only end in R out of the match. R.id.od_cardNo is stored as
		// id.od_cardNo, and the TreeSet drops repeats.
		Pattern ref = Pattern.compile("\\bR\\.([a-z]+)\\.(\\w+)");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java/smartcard"))) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = ref.matcher(read(f));
				while (m.find()) {
					used.add(m.group(1) + "." + m.group(2));
				}
			}
		}
		// Guards against a wrong path or pattern, because with nothing found the loop below would
		// pass without checking anything.
		assertTrue(used.size() > 50);
		for (String r : used) {
			String[] tn = r.split("\\.");
			// R$id is the nested class. A name that is missing from either R throws here and fails
			// the test.
			int pinned = Class.forName("tcps.smartcard.com.R$" + tn[0]).getField(tn[1]).getInt(null);
			int generated = Class.forName("insigma.waybook.jinan.R$" + tn[0]).getField(tn[1]).getInt(null);
			assertEquals(r, Integer.toHexString(pinned), Integer.toHexString(generated));
		}
	}

	private static String read(Path f) throws IOException {
		return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
	}
}
