/*
 * Reads MLF files through new Mlf(path, null), saves them, and reads the saved result again,
 * expecting the same text each time; it also queries MlfEntry for times and for the segment that
 * covers a point in seconds. Other tests build an entry in memory from seconds, parse tag blocks
 * and blank lines, and check that a save which cannot write its file reports failure and keeps the
 * change count.
 */
package grammar;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading and saving MLFs with times, scores and alternatives. */
class MlfTest {
	@TempDir Path dir;

	@Test
	void saveKeepsTimesScoresAndAlternatives() throws Exception {
		// Times follow the HTK convention of 100 ns units, so 2000000 is 0.2 s and 5000000 is 0.5
		// s.
		String text = "#!MLF!#\n\"*/a.lab\"\n0 2000000 sil -12.5 ph 0.5 x 0.\n2000000 5000000 ja\n.\n"
			+ "\"*/b.lab\"\nja\nbitte\n///\nja bitte 0.\nnein\n.\n";
		Path in = dir.resolve("in.mlf"), out1 = dir.resolve("out1.mlf"), out2 = dir.resolve("out2.mlf");
		Files.writeString(in, text);
		new Mlf(in.toString(), null).save(out1.toString());
		// Saving the saved file again checks that a second round trip does not drift either.
		new Mlf(out1.toString(), null).save(out2.toString());
		assertEquals(text, Files.readString(out1));
		assertEquals(text, Files.readString(out2));

		MlfEntry a = new Mlf(in.toString(), null).getEntry("a.lab");
		assertEquals(2000000, a.start(1));
		assertEquals(5000000, a.end(1));
		// 0.3 s is 3000000 units, which falls inside segment 1 (2000000 to 5000000).
		assertEquals(1, a.GetSegment(0.3));
		MlfEntry b = new Mlf(in.toString(), null).getEntry("b.lab");
		assertEquals(2, b.alternateTranscriptions.size());
		assertEquals("ja bitte", b.text());
		// lines without times
		assertEquals(-1, b.start(0));
		// Index 1 is the transcription after ///; its first line "ja bitte 0." has no times, so
		// start and end stay -1 and bitte lands in auxNames.
		MlfTrans alt = (MlfTrans) b.alternateTranscriptions.get(1);
		fullMlfLine l = (fullMlfLine) alt.lines.get(0);
		assertEquals(-1, l.start);
		assertEquals(-1, l.end);
		assertEquals("bitte", l.auxNames.get(0));
	}

	@Test
	void labelsSetBySecondsInEitherOrder() {
		// as WaveView does it: first double click sets the start, the second the end
		MlfEntry me = new MlfEntry();
		fullMlfLine ml = me.add("L", 0.5);
		ml.setEnd(0.2);
		// order swaps the bounds so that start ≤ end, turning 0.5/0.2 into 0.2 to 0.5 s, which is
		// 2000000 to 5000000 units.
		ml.order();
		assertEquals(2000000, me.start(0));
		assertEquals(5000000, me.end(0));
		assertEquals(0.3, ml.getEnd() - ml.getStart(), 1e-9);
		assertEquals(0, me.GetSegment(0.4));
		// 0.6 s lies past the only label, so no segment is found and the result is -1.
		assertEquals(-1, me.GetSegment(0.6));
	}

	@Test
	void emptyLinesSkippedAndUntimedLabelsInTags() throws Exception {
		Path in = dir.resolve("in.mlf");
		// Entry a has a blank line between its words; entry b wraps an untimed and a timed label
		// in a #{ … #}order block.
		Files.writeString(in, "#!MLF!#\n\"*/a.lab\"\none\n\ncoffee\n.\n"
			+ "\"*/b.lab\"\n#{\ntwo\n0 100 tea\n#}order\n.\n");
		Mlf mlf = new Mlf(in.toString(), null);
		assertEquals("one coffee", mlf.getEntry("a.lab").text());
		assertEquals(List.of("order : two tea "), mlf.getEntry("b.lab").getSemanticTags());
	}

	@Test
	void failedSaveKeepsChangesAndTellsCaller() {
		Mlf mlf = new Mlf();
		mlf.updateEntry("*/a.lab", "one coffee");
		// The parent folder "missing" does not exist, so the save must fail.
		assertFalse(mlf.save(dir.resolve("missing").resolve("out.mlf").toString()));
		assertEquals(1, mlf.unsavedChangesCount());
	}
}
