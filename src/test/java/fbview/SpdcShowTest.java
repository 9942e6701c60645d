/*
 * Drives the SpdcShow viewer end to end: `start` runs its static `main` with command-line options
 * and keeps the frame it builds, and `act` sends menu commands as `ActionEvent`s. Most tests then
 * check the resulting signals, file lists, transcriptions, saved files and played samples. Static
 * options of `SpdcShow`, `CrossCorrelationView` and `SpectralView` outlive a test, so they are set
 * back in `start` or in `finally` blocks. Commands that open a modal dialog run in a second thread
 * through `answer`, while the test thread finds and closes each dialog. Playback is checked by
 * reading back `sound-out.raw`, and socket tests talk to the viewer on port 1958.
 */
package fbview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.SEUtils;

class SpdcShowTest {

	/**
	 * JUnit gives each test a fresh directory, and all wave, NIST, raw, list and MLF files the
	 * tests write go here.
	 */
	@TempDir
	Path dir;
	/**
	 * The frame of the last `start`, kept so that `close` can dispose it even when a test fails
	 * halfway.
	 */
	SpdcShow f;

	/**
	 * `f` stays null in tests that build only the calculator or view windows, so nothing is
	 * disposed then.
	 */
	@AfterEach
	void close() {
		if (f != null) f.dispose();
	}

	/**
	 * Static fields keep their values from test to test, so the option defaults are set back
	 * before each call of `main`.
	 */
	SpdcShow start(String... args) throws Exception {
		SpdcShow.mainNumChannel = 0;
		SpdcShow.fileListInc = 1;
		SpdcShow.multiFiles = false;
		SpdcShow.xStartWindow = 0.0;
		SpdcShow.defaultSampleRate = 16000;
		SpdcShow.audioAutoSave = false;
		Wave.setDefaultByteOrderMotorola(true);
		SpdcShow.main(args);
		// `main` leaves its frame in `staticReference`; storing it in `f` ties it to the
		// `AfterEach` cleanup.
		return f = SpdcShow.staticReference;
	}

	/**
	 * Runs the command on the calling thread, so a command that opens a modal dialog would block
	 * here; `actDialog` exists for those.
	 */
	void act(String cmd) {
		f.actionPerformed(new ActionEvent(f, 0, cmd));
	}

	/** runs r in another thread, answers the modal dialogs it opens (with the inputs), returns their messages */
	String answer(Runnable r, String... inputs) throws Exception {
		// The modal dialog blocks the thread that opens it, so `r` runs apart while this thread
		// looks for and answers each dialog in turn.
		Thread t = new Thread(r);
		t.start();
		String msg = "";
		for (String input : inputs) {
			JOptionPane p = null;
			// Polls every 100 ms, for up to about 10 s, for any showing `JDialog` that holds a
			// `JOptionPane`; the test fails if none appears.
			for (int i = 0; i < 100 && p == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing() && pane(w) != null) p = pane(w);
			}
			if (p == null) fail("no dialog");
			// The messages are joined in the order shown, so callers test the result with
			// `contains` or `startsWith`.
			msg += p.getMessage();
			// The input is used only by input dialogs; setting the value to OK then closes the
			// dialog, as a click on OK would.
			p.setInputValue(input);
			p.setValue(JOptionPane.OK_OPTION);
			// The pause lets the closed dialog vanish before the next search, otherwise the same
			// pane could be found and answered again.
			Thread.sleep(200);
		}
		// Waits at most 5 s for `r` and does not fail if it still runs; the callers' asserts catch
		// that.
		t.join(5000);
		return msg;
	}

	String actDialog(String cmd, String... inputs) throws Exception {
		return answer(() -> act(cmd), inputs);
	}

	/**
	 * Depth-first search of the component tree; returns the first `JOptionPane` found, or null.
	 */
	static JOptionPane pane(Component c) {
		if (c instanceof JOptionPane) return (JOptionPane) c;
		if (c instanceof Container) for (Component k : ((Container) c).getComponents()) {
			JOptionPane p = pane(k);
			if (p != null) return p;
		}
		return null;
	}

	/**
	 * Matches the button text exactly; a null result makes the caller's `doClick` throw, which
	 * fails the test.
	 */
	static AbstractButton button(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
		if (c instanceof Container) for (Component k : ((Container) c).getComponents()) {
			AbstractButton b = button(k, text);
			if (b != null) return b;
		}
		return null;
	}

	/**
	 * A sine of amplitude 8000 with `period` samples per cycle, raised by 100 so that it has a
	 * nonzero mean; the values stay within -7900..8100 and fit a `short`. For example,
	 * `signal(400, 40)` holds ten whole cycles.
	 */
	static short[] signal(int n, int period) {
		short[] s = new short[n];
		for (int i = 0; i < n; i++) s[i] = (short) (8000 * Math.sin(2 * Math.PI * i / period) + 100);
		return s;
	}

	/**
	 * Writes 8 kHz, 16-bit signed PCM; the frame count is `s.length / channels`, so for stereo `s`
	 * holds the samples interleaved. `mkdirs` allows names with subdirectories such as
	 * `m/a/x.wav`.
	 */
	String wav(String name, int channels, short[] s) throws Exception {
		File file = dir.resolve(name).toFile();
		file.getParentFile().mkdirs();
		AudioFormat af = new AudioFormat(8000, 16, channels, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(SEUtils.packShort(s, false)), af, s.length / channels),
				AudioFileFormat.Type.WAVE, file);
		return file.getPath();
	}

	/**
	 * The header bytes followed by the samples, packed as `wav` packs them; an empty header gives
	 * a headerless raw file.
	 */
	String write(String name, byte[] header, short[] s) throws Exception {
		Path p = dir.resolve(name);
		Files.write(p, header);
		Files.write(p, SEUtils.packShort(s, false), java.nio.file.StandardOpenOption.APPEND);
		return p.toString();
	}

	/**
	 * The first pause lets playback begin; it then waits up to 10 s while it is active and reads
	 * `sound-out.raw` as 16-bit little-endian samples, two bytes each.
	 */
	short[] played() throws Exception {
		Thread.sleep(200);
		for (int t = 0; t < 100 && Wave.isActivePlayBack(); t++) Thread.sleep(100);
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Path.of("sound-out.raw"))).order(ByteOrder.LITTLE_ENDIAN);
		short[] s = new short[b.limit() / 2];
		b.asShortBuffer().get(s);
		return s;
	}

	@Test
	void startsOnWaveNistAndRawFilesAndStepsThroughThem() throws Exception {
		short[] s = signal(400, 40);
		// The header's length field says 1024, so the text is padded with zero bytes to 1024
		// before the samples follow.
		String nistHeader = "NIST_1A\n   1024\nsample_rate -i 8000\nsample_byte_format -s2 01\nend_head\n";
		byte[] h = new byte[1024];
		System.arraycopy(nistHeader.getBytes(), 0, h, 0, nistHeader.length());
		String a = wav("a.wav", 1, s);
		String b = write("b.nis", h, s);
		String c = write("c.raw", new byte[0], s);

		// The raw file carries no rate, so it takes the 11025 given with `-f`; the WAVE and NIST
		// files keep their own 8000.
		start("-sw", "-f", "11025", a, b, c);
		assertEquals(1, SpdcShow.spdc.numChannel);
		assertArrayEquals(s, SpdcShow.spdc.getSignal(0));
		assertEquals(8000f, SpdcShow.spdc.getWave(0).getSampleRate());
		act("next_file");
		assertEquals(b, SpdcShow.spdc.getWave(0).getFileName());
		assertArrayEquals(s, SpdcShow.spdc.getSignal(0));
		assertEquals(8000f, SpdcShow.spdc.getWave(0).getSampleRate());
		act("next_file");
		assertEquals(c, SpdcShow.spdc.getWave(0).getFileName());
		assertArrayEquals(s, SpdcShow.spdc.getSignal(0));
		assertEquals(11025f, SpdcShow.spdc.getWave(0).getSampleRate());
		// At the last file `next_file` stays where it is.
		act("next_file"); // at the end of the list
		assertEquals(c, SpdcShow.spdc.getWave(0).getFileName());
		act("prev_file");
		assertEquals(b, SpdcShow.spdc.getWave(0).getFileName());
	}

	@Test
	void startsOnChannelSets() throws Exception {
		// With no files the viewer opens four channels, each named `LEER` and without a signal.
		start();
		assertEquals(4, SpdcShow.spdc.numChannel);
		for (int i = 0; i < 4; i++) assertEquals("LEER", SpdcShow.spdc.getWave(i).getFileName());
		assertNull(SpdcShow.spdc.getSignal(3));
		f.dispose();

		short[] s1 = signal(300, 30), s2 = signal(200, 20), s3 = signal(100, 10);
		String a = wav("a.wav", 1, s1), b = wav("b.wav", 1, s2), c = wav("c.wav", 1, s3);
		start("-n", "2", a, b, c);
		assertEquals(2, SpdcShow.spdc.numChannel);
		assertArrayEquals(s2, SpdcShow.spdc.getSignal(1));
		// From files a,b a step of two channels would leave only c, so the view stops at the last
		// full set b,c.
		act("next_file"); // by the channel count, but not beyond the end
		assertArrayEquals(s2, SpdcShow.spdc.getSignal(0));
		assertArrayEquals(s3, SpdcShow.spdc.getSignal(1));
		f.dispose();

		start("-n", "5", a, b, c, a, b); // more channels than the first four views
		assertEquals(5, f.ch.length);
		f.dispose();

		short[] st = new short[400];
		// Interleaves `s1` and `s2` into 400 samples, that is 200 stereo frames; channel 0 thus
		// gets only the first 200 values of the 300 in `s1`.
		for (int i = 0; i < st.length; i++) st[i] = (i % 2 == 0) ? s1[i / 2] : s2[i / 2];
		start(wav("st.wav", 2, st));
		assertEquals(2, SpdcShow.spdc.numChannel);
		assertArrayEquals(java.util.Arrays.copyOf(s1, 200), SpdcShow.spdc.getSignal(0));
		assertArrayEquals(s2, SpdcShow.spdc.getSignal(1));
		assertTrue(SpdcShow.spdc.getWave(1).isReadOnly());
		f.dispose();

		wav("m/b/x.wav", 1, s2);
		wav("m/c/y.wav", 1, s3);
		// With `-m` the same file name is looked up in the sibling directories; only `b` holds an
		// `x.wav`, so two channels result and the second is named after its directory.
		start("-m", wav("m/a/x.wav", 1, s1));
		assertEquals(2, SpdcShow.spdc.numChannel);
		assertEquals("b", SpdcShow.spdc.channelName[1]);
		assertArrayEquals(s2, SpdcShow.spdc.getSignal(1));
		f.dispose();

		Files.write(dir.resolve("list"), "b.wav\nc.wav\n".getBytes());
		// The list names are resolved against the `-O` directory, as the first list entry shows;
		// at 8 kHz a tick of 0.5 s gives 4000 samples and a window of 0.0625 s gives 500.
		start("-S", dir.resolve("list").toString(), "-O", dir + File.separator, "-x", "0.5", "-xw", "0.0625");
		assertEquals(dir.resolve("b.wav").toString(), f.fileList.getListModel().get(0));
		assertArrayEquals(s2, SpdcShow.spdc.getSignal(0));
		assertEquals(4000, f.ch[0].autoXgrid);
		assertEquals(500, f.ch[0].plotRegionLength);
	}

	@Test
	void playsAllWindowAndChannelsOfTheMPlayer() throws Exception {
		short[] s = signal(6000, 50);
		// A window of 0.05 s at 8 kHz is 400 samples, which is what `play_win` must play.
		start("-n", "2", "-xw", "0.05", wav("a.wav", 1, s), wav("b.wav", 1, s));
		act("play_all 0");
		assertEquals(s.length, played().length);
		act("play_win 0");
		short[] p = played();
		assertEquals(400, p.length);
		// Playback scales the samples by `Wave.defGain`; the tolerance of 1 allows for rounding to
		// `short`.
		assertEquals(Wave.defGain * s[100], p[100], 1.0);

		act("reset_zoom");
		assertEquals(s.length / SpdcShow.ZOOM_INIT, f.ch[0].plotRegionLength);
		act("settings 1");
		// The new tick of 0.25 s only takes effect through Apply, giving 0.25 * 8000 = 2000
		// samples.
		Settings.xTic = 0.25;
		button(f.settings, "Apply").doClick();
		assertEquals(2000, f.ch[1].autoXgrid);
		f.settings.dispose();

		act("E_MPlayer");
		button(f.mplayer, "sum").doClick();
		button(f.mplayer, "ALL").doClick();
		button(f.mplayer, "Play").doClick();
		p = played();
		assertEquals(s.length, p.length);
		// Both channels hold the same signal, so their summed and halved playback equals one
		// channel times the gain; the tolerance of 2 covers two roundings.
		assertEquals(Wave.defGain * s[100], p[100], 2.0); // (s + s) / 2
		f.mplayer.dispose();
	}

	@Test
	void calculatorExtendAndShrink() throws Exception {
		short[] s = signal(200, 20);
		start(wav("a.wav", 1, s));
		act("E_Calculator");
		// With its initial settings the calculator doubles channel 0 in place; with `signal`
		// values the doubled samples still fit a `short`.
		button(f.calc, "Calc").doClick();
		for (int i = 0; i < s.length; i++) assertEquals((short) (2 * s[i]), SpdcShow.spdc.getSignal(0)[i]);
		f.calc.dispose();
		f.dispose();

		// `y` is one sample shorter than `x`, so the fifth result shows what happens past its end:
		// add, sub and mul give back x's `-100`.
		short[] x = { 3, -5, 7, 100, -100 }, y = { 2, 2, -3, 50 };
		start("-n", "3", wav("x.wav", 1, x), wav("y.wav", 1, y), wav("z.wav", 1, x));
		MultiWaveObject m = SpdcShow.spdc;
		// Each row holds the operation, the expected channel 2 as text and the formula text.
		// Scalar results are cut toward zero: `sadd` turns -5 + 1.5 = -3.5 into -3, and `clip(3,
		// 1.5)` gives 1.
		String[][] ops = { { "add", "5 -3 4 150 -100", "ch2 = ch0 + ch1" }, { "sub", "1 -7 10 50 -100", "ch2 = ch0 - ch1" },
				{ "mul", "6 -10 -21 5000 -100", "ch2 = ch0 * ch1" }, { "sadd", "4 -3 8 101 -98", "ch2 = ch0 + 1.5" },
				{ "smul", "6 -10 14 200 -200", "ch2 = ch0 * 2.0" }, { "abs", "3 5 7 100 100", "ch2 = |ch0|" },
				{ "clip", "1 -1 1 1 -1", "ch2 = clip(ch0, 1.5)" } };
		for (String[] op : ops) {
			m.calculate(op[0], 0, 1, 2, 1.5, 2.0);
			assertEquals(op[1], java.util.Arrays.toString(m.getSignal(2)).replaceAll("[\\[\\],]", ""), op[0]);
			assertEquals(op[2], m.calculateText(op[0], 0, 1, 2, 1.5, 2.0));
			// Every operation writes only channel 2 and leaves its source channel 0 as it was.
			assertArrayEquals(x, m.getSignal(0));
		}
		// Extend pads the shorter channels with zeros to the longest length, 5; after channel 2 is
		// cut to 3 samples, Shrink cuts every channel to 3.
		act("E_Extend =");
		assertArrayEquals(new short[] { 2, 2, -3, 50, 0 }, m.getSignal(1));
		m.getWave(2).keep(0, 3);
		act("E_Shrink =");
		assertArrayEquals(new short[] { 3, -5, 7 }, m.getSignal(0));
		assertArrayEquals(new short[] { 2, 2, -3 }, m.getSignal(1));
	}

	@Test
	void savesChangedAndInternalWaves() throws Exception {
		short[] s = signal(200, 20);
		String a = wav("a.wav", 1, s);
		// `LEER` leaves the second channel empty for `F_New` to fill later.
		start("-n", "2", a, "LEER");
		f.ch[0].xSelectionStart = 50;
		f.ch[0].xSelectionEnd = 150;
		f.ch[0].actionPerformed(new ActionEvent(f.ch[0], 0, "cut selection"));
		// Cutting samples 50..150 leaves 100 of 200; with autosave on, `F_Save` writes the file
		// without a dialog.
		SpdcShow.audioAutoSave = true;
		act("F_Save");
		assertEquals(100, AudioSystem.getAudioInputStream(new File(a)).getFrameLength());

		act("F_New"); // replaces the empty channel
		Wave w = (Wave) SpdcShow.internalWaves.lastElement();
		assertEquals(w, SpdcShow.spdc.getWave(1));
		w.insert(s, -1);
		// With internal waves set to never be saved, `F_Save` stores none of them and the count
		// stays 0.
		act("ISM_never");
		act("F_Save");
		assertEquals(0, f.getSaveInternalCount());
		act("ISM_auto");
		// In auto mode the internal wave is written and a message reports where, which `actDialog`
		// answers.
		assertTrue(actDialog("F_Save", "").startsWith("1 internal waves saved to fbview_save"));
		File saved = new File(w.getFileName());
		assertEquals(200, AudioSystem.getAudioInputStream(saved).getFrameLength());
		// The saved file and its directory are removed once the test has read them.
		saved.delete();
		saved.getParentFile().delete();
	}

	@Test
	void transcriptionFromMlfTypedSavedAndAutosaved() throws Exception {
		String a = wav("a.wav", 1, signal(16000, 80));
		Path mlf = dir.resolve("t.mlf");
		// MLF times are in units of 100 ns, so 5000000 is 0.5 s, which is sample 4000 at 8 kHz;
		// this matches the grid 0, 4000, 4000, 8000.
		Files.write(mlf, "#!MLF!#\n\"*/a.lab\"\n0 5000000 hallo\n5000000 10000000 welt\n.\n".getBytes());
		start("-I", mlf.toString(), a);
		assertEquals("hallo welt", f.transTextArea.getText());
		assertArrayEquals(new int[] { 0, 4000, 4000, 8000 }, f.ch[0].xgrid);
		// After eight changes the transcription has been autosaved to the file with `_as`
		// appended, one word per line.
		for (int i = 1; i <= 8; i++) {
			f.transTextArea.setText("text " + i);
			f.checkMlfChange();
		}
		assertTrue(new String(Files.readAllBytes(Path.of(mlf + "_as"))).contains("text\n8"));
		f.transTextArea.setText("guten tag");
		act("M_Save");
		assertTrue(new String(Files.readAllBytes(mlf)).contains("guten\ntag"));
		assertTrue(actDialog("M_Info", "").contains("#entries:         1"));
		assertTrue(actDialog("M_Save", "").contains("unchanged"));

		WaveView v = f.ch[0]; // a label by two double-clicks, kept by M_Save
		// Mouse x positions map to samples only once the view is laid out, so the test waits for a
		// positive plot width.
		for (int t = 0; t < 50 && v.plotWidth <= 0; t++) Thread.sleep(100);
		// Two double-clicks, at x 40 and then x 20, mark a label named `L`; its times are saved in
		// ascending order whatever the click order.
		for (int x : new int[] { 40, 20 })
			v.dispatchEvent(new java.awt.event.MouseEvent(v, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, x, 10, 2, false,
					java.awt.event.MouseEvent.BUTTON1));
		assertEquals(1, SpdcShow.mlf.unsavedChangesCount()); // else M_Save's modal "unchanged"
		act("M_Save");
		// Converts the clicked pixels to samples and then to 100 ns units, as the MLF line stores
		// them.
		String label = Math.round(v.xMapInv(20) / 8000.0 * 1e7) + " " + Math.round(v.xMapInv(40) / 8000.0 * 1e7) + " L";
		assertTrue(new String(Files.readAllBytes(mlf)).contains(label), label);

		// Only labels with times have durations, so the file written holds `L` and none of the
		// typed words.
		act("M_Statistic"); // durations of the timed labels only, the typed words have none
		MLFStatisticViewer sv = null;
		for (Window w : Window.getWindows()) if (w instanceof MLFStatisticViewer && w.isShowing()) sv = (MLFStatisticViewer) w;
		sv.destFile = dir.resolve("duration.dat").toString();
		button(sv, "guten (1)").doClick();
		AbstractButton file = button(sv, "FILE");
		// The FILE button opens a message dialog, so it is clicked through `answer`.
		assertTrue(answer(file::doClick, "").startsWith("Saved information"));
		String dur = new String(Files.readAllBytes(Path.of(sv.destFile)));
		assertTrue(dur.contains("# L\n# min: ") && !dur.contains("guten"), dur);
		sv.dispose();
		f.dispose();

		// a stereo file in single-file mode: its lines belong to it, not to the next file
		short[] st = signal(400, 40);
		// Each channel of a stereo file gets a line of transcription, and both lines read from the
		// same entry.
		Files.write(mlf, "#!MLF!#\n\"*/st.lab\"\neins\n.\n\"*/b.lab\"\nzwei\n.\n".getBytes());
		start("-I", mlf.toString(), wav("st.wav", 2, st), wav("b.wav", 1, st));
		assertEquals("eins\neins", f.transTextArea.getText());
		f.transTextArea.setText("eins\neins drei");
		f.checkMlfChange();
		// An edit of the second line goes to the stereo file's own entry, and the entry of `b.wav`
		// stays unchanged.
		assertEquals("eins drei", SpdcShow.mlf.getEntry("st.wav").text());
		assertEquals("zwei", SpdcShow.mlf.getEntry("b.wav").text());
		f.transTextArea.setText("vier\neins drei");
		f.checkMlfChange();
		assertEquals("vier", SpdcShow.mlf.getEntry("st.wav").text());

		// a lexicon word moves on to the end of the next, last line
		f.transTextArea.setCaretPosition(0);
		// With the caret at the start, `x` goes in there, while `y..` is put at the end of the
		// last line.
		act("lex_x");
		act("lex_y..");
		assertEquals(" x vier\neins drei y ", f.transTextArea.getText());
	}

	@Test
	void mlfFillRemoveRenameAndClear() throws Exception {
		// `M_Fill` takes each text from the file name before `#`, with underscores turned into
		// spaces, so `guten_tag#1` gives `guten tag`.
		String a = wav("guten_tag#1.wav", 1, signal(100, 10));
		String b = wav("b#2.wav", 1, signal(100, 10));
		start(a, b);
		assertTrue(actDialog("M_Fill", "").contains("2 from file names"));
		assertEquals("guten tag", SpdcShow.mlf.getEntry(a).text());
		SpdcShow.mlf.updateEntry(a, "hallo");
		// Renaming builds the new name from the entry text and the `#1` suffix, and the report
		// ends each move with OKAY.
		assertTrue(actDialog("M_RenameFiles", "").contains(a + " -> " + dir.resolve("hallo#1.wav") + " OKAY"));
		assertTrue(new File(dir.resolve("hallo#1.wav").toString()).exists());
		// The input `b` selects the entries to remove, and the report names the removed file.
		assertTrue(actDialog("M_RemoveEntries", "b", "").contains(b));
		assertNull(SpdcShow.mlf.getEntry(b));
		act("M_Clear");
		assertNull(SpdcShow.mlf.getEntry(dir.resolve("hallo#1.wav").toString()));
	}

	@Test
	void socketServerTakesNewWavesAndGivesChannelZero() throws Exception {
		// One request line can hold several commands separated by `;`. `SR 8000` sets the rate and
		// `NEW` makes an internal wave from the given numbers. `GET` returns channel 0, one sample
		// per line with a trailing space, followed by a line `;`.
		short[] s = signal(40000, 50);
		start(wav("a.wav", 1, s));
		int n = SpdcShow.internalWaves.size();
		try (java.net.Socket c = new java.net.Socket("127.0.0.1", 1958)) {
			c.setSoTimeout(5000);
			c.getOutputStream().write("SR 8000 NEW 1 2 3 ; GET\n".getBytes());
			String[] got = new String(c.getInputStream().readAllBytes()).split("\n");
			assertEquals(s.length + 1, got.length);
			assertEquals(s[39999] + " ", got[39999]);
			assertEquals(";", got[40000]);
		}
		Wave w = (Wave) SpdcShow.internalWaves.get(n);
		assertArrayEquals(new short[] { 1, 2, 3 }, w.getSignal());
		assertEquals(8000f, w.getSampleRate());
		// An internal wave is named `#` plus its index in `internalWaves`.
		assertEquals("#" + n, w.getName());
		act("F_New"); // an internal wave, shown in single-file mode
		((Wave) SpdcShow.internalWaves.lastElement()).insert(new short[] { 4, 5 }, -1);
		act("next_file");
		assertArrayEquals(new short[] { 4, 5 }, SpdcShow.spdc.getSignal(0));
	}

	@Test
	void pluginModulesOfThePopup() throws Exception {
		short[] s = { 10, 20, 30, 60 };
		String a = wav("a.wav", 1, s);
		start("-n", "2", a, wav("b.wav", 1, s));
		int n = SpdcShow.internalWaves.size();
		// An `x:` command loads the named class as a plug-in. `DSPFilter` gives the differences of
		// neighbours with a leading 0, for example 20 - 10 = 10; its result is ready at once.
		f.ch[0].actionPerformed(new ActionEvent(f.ch[0], 0, "x:fbview.DSPFilter"));
		assertArrayEquals(new short[] { 0, 10, 10, 30 }, ((Wave) SpdcShow.internalWaves.get(n)).getSignal());
		f.ch[0].actionPerformed(new ActionEvent(f.ch[0], 0, "x:fbview.Diff"));
		// `Diff` finishes in the background, so the test waits for the new internal wave; it holds
		// the forward differences ending with 0.
		for (int t = 0; t < 50 && SpdcShow.internalWaves.size() < n + 2; t++) Thread.sleep(100);
		assertArrayEquals(new short[] { 10, 10, 30, 0 }, ((Wave) SpdcShow.internalWaves.get(n + 1)).getSignal());
		// `Mittel` subtracts the mean, (10 + 20 + 30 + 60) / 4 = 30, in place: 10 - 30 = -20.
		f.ch[0].actionPerformed(new ActionEvent(f.ch[0], 0, "x:fbview.Mittel"));
		assertArrayEquals(new short[] { -20, -10, 0, 30 }, SpdcShow.spdc.getSignal(0));
		// `Aussteuerung` reports the maximum in a dialog and scales channel 1 so that its peak 30
		// becomes `32767 * 0.71`.
		assertTrue(answer(() -> f.ch[0].actionPerformed(new ActionEvent(f.ch[0], 0, "x:fbview.Aussteuerung")), "").startsWith("Max: 30"));
		assertEquals((short) (30 * 32767.0 * 0.71 / 30), SpdcShow.spdc.getSignal(1)[3]);
		f.ch[0].actionPerformed(new ActionEvent(f.ch[0], 0, "x:fbview.XQuant"));
		// `XQuant` writes an 8-bit copy next to the source, with `_8bit` added to its name.
		assertTrue(new File(a.replace(".wav", "_8bit.wav")).exists());
	}

	@Test
	void lexiconButtonsAndNetworkShow() throws Exception {
		Path mlf = dir.resolve("t.mlf");
		Files.write(mlf, "#!MLF!#\n\"*/a.lab\"\nhallo\nwelt\n.\n".getBytes());
		// The lexicon and lattice paths are relative to the working directory the tests run in.
		start("-I", mlf.toString(), "-l", "examples/fbview/words.txt", "-N", "examples/grammar/coffee.lat", wav("a.wav", 1, signal(100, 10)));
		AbstractButton hallo = null, welt = null;
		// The lexicon buttons may sit in any showing window, so every window is searched.
		for (Window w : Window.getWindows()) if (w.isShowing() && hallo == null) hallo = button(w, "hallo");
		for (Window w : Window.getWindows()) if (w.isShowing() && welt == null) welt = button(w, "welt");
		// at the end of the one line: after start, and after a click on the wave
		welt.doClick();
		assertEquals("hallo welt welt ", f.transTextArea.getText());
		// A click on the wave view is modelled by its focus event, after which a lexicon word is
		// again put at the end of the line.
		f.focusGained(new java.awt.event.FocusEvent(f.ch[0], java.awt.event.FocusEvent.FOCUS_GAINED));
		hallo.doClick();
		assertEquals("hallo welt welt  hallo ", f.transTextArea.getText());
		act("N_Show");
		Window shown = null;
		for (Window w : Window.getWindows()) if (w instanceof grammar.ShowGraph && w.isShowing()) shown = w;
		assertTrue(shown != null);
		shown.dispose();
	}

	@Test
	void fileListPopupMovesAndDeletesEntriesAndHelpShows() throws Exception {
		String a = wav("a.wav", 1, signal(100, 10)), b = wav("b.wav", 1, signal(100, 20)), c = wav("c.wav", 1, signal(100, 30));
		start(a, b, c);
		// The list sits in the scroll pane that is the panel's first component.
		javax.swing.JList list = (javax.swing.JList) ((javax.swing.JScrollPane) f.fileList.getComponent(0)).getViewport().getView();
		rightClick(list, 2, java.awt.event.MouseEvent.MOUSE_PRESSED);
		assertTrue(f.fileList.popup.isVisible());
		button(f.fileList.popup, "top").doClick();
		assertEquals(c, f.fileList.getListModel().get(0));
		rightClick(list, 1, java.awt.event.MouseEvent.MOUSE_PRESSED);
		button(f.fileList.popup, "bottom").doClick(); // a: c, b, a
		// The private `files` list is read by reflection to check that it stays in step with the
		// list model after each move.
		java.lang.reflect.Field files = WaveFileListPanel.class.getDeclaredField("files");
		files.setAccessible(true);
		assertEquals(java.util.List.of(c, b, a), files.get(f.fileList));
		assertEquals(files.get(f.fileList), java.util.Collections.list(f.fileList.getListModel().elements()));
		// The delete item acts on the row under the last popup trigger, row 1, which now holds
		// `b`.
		button(f.fileList.popup, "delete").doClick(); // the entry at the popup's row: now b
		assertEquals(2, f.fileList.getListModel().size());
		assertFalse(f.fileList.getListModel().contains(b));

		assertTrue(actDialog("H_Version", "").contains(SpdcShow.version));
		assertTrue(actDialog("H_About", "").contains(SpdcShow.aboutText));
		assertTrue(actDialog("H_Help", "").contains("No help"));
	}

	/** a right click (the popup trigger) on the list's row, as a press or a release */
	static void rightClick(javax.swing.JList list, int row, int id) {
		// Clicks two pixels inside the row's cell with the right button, marked as popup trigger,
		// with a click count of 1.
		java.awt.Rectangle r = list.getCellBounds(row, row);
		list.dispatchEvent(new java.awt.event.MouseEvent(list, id, 0, 0, r.x + 2, r.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
	}

	/**
	 * Depth-first search that returns the first component of class `k`, or null.
	 */
	static <T> T first(Component c, Class<T> k) {
		if (k.isInstance(c)) return k.cast(c);
		if (c instanceof Container) for (Component x : ((Container) c).getComponents()) {
			T t = first(x, k);
			if (t != null) return t;
		}
		return null;
	}

	/** correlation (cov: covariance) of a and b over the lags l..r, as CrossCorrelationView computes it */
	static double[] corr(short[] a, short[] b, int l, int r, boolean cov) {
		double[] c = new double[r - l + 1];
		for (int lag = l; lag <= r; lag++) {
			int start = Math.max(0, -lag), end = Math.min(a.length, b.length - lag);
			double s = 0, e1 = 0, e2 = 0;
			for (int j = start; j < end; j++) {
				s += a[j] * b[j + lag];
				e1 += a[j];
				e2 += b[j + lag];
			}
			c[lag - l] = s / (end - start) - (cov ? e1 / (end - start) * (e2 / (end - start)) : 0);
		}
		return c;
	}

	@Test
	void calculatorAndCorrelationViewWithoutAViewer() throws Exception {
		MultiWaveObject m = new MultiWaveObject("m", "m");
		m.setChannelNames(new String[] { "a", "b" });
		m.readWaveMultiFiles(new String[] { wav("a.wav", 1, new short[] { 1, 2, 3 }), dir.resolve("none.wav").toString() }, null);
		Calculator c = new Calculator(m, 0); // as its main does
		assertFalse(c.buttons[2][1].isEnabled());
		button(c, "Calc").doClick();
		assertArrayEquals(new short[] { 2, 4, 6 }, m.getSignal(0));
		assertTrue(c.buttons[2][1].isEnabled()); // its channel buttons are updated after the calculation
		c.dispose();

		c = new Calculator("calc", 0, 1); // no channels
		button(c, "sub").doClick();
		assertEquals("ch0 = ch0 - ch1", first(c, javax.swing.JTextField.class).getText());
		c.dispose();
		CrossCorrelationView v = new CrossCorrelationView("ccv", 0, 1);
		assertTrue(button(v, "ncor") != null);
		v.dispose();
	}

	@Test
	void crossCorrelationKeepsBordersAndArrayWhileAnotherRunsAndNormalizesOutsideLagZero() throws Exception {
		short[] s = signal(200, 20);
		for (int i = 0; i < s.length; i++) s[i] += (short) (i * 7 % 50); // not periodic
		MultiWaveObject m = new MultiWaveObject("m", "m");
		m.setChannelNames(new String[] { "a" });
		m.readWaveMultiFiles(new String[] { wav("a.wav", 1, s) }, null);
		// Built from a `MultiWaveObject` and channel 0, without a viewer frame.
		CrossCorrelationView v = new CrossCorrelationView(m, 0);
		javax.swing.JProgressBar bar = first(v, javax.swing.JProgressBar.class);
		int[] step = { 0 };
		try {
			// the left border typed in while it runs
			CrossCorrelationView.leftBorder = -5;
			CrossCorrelationView.rightBorder = 5;
			// The first time the progress bar reaches 3, the listener changes the left border
			// once, as a user typing during the run would; the result must still use -5..5.
			javax.swing.event.ChangeListener typed = e -> { if (bar.getValue() == 3 && step[0]++ == 0) CrossCorrelationView.leftBorder = -2; };
			bar.addChangeListener(typed);
			v.displayCorrelation();
			assertArrayEquals(corr(s, s, -5, 5, false), v.ccf, 1e-6);

			// another run with other borders in between, as a second worker
			bar.removeChangeListener(typed);
			CrossCorrelationView.leftBorder = -5;
			step[0] = 0;
			javax.swing.event.ChangeListener second = e -> {
				if (bar.getValue() == 3 && step[0]++ == 0) {
					CrossCorrelationView.leftBorder = -2;
					CrossCorrelationView.rightBorder = 2;
					// A second run starts from within the first one; the first must keep its own
					// borders and its own result array.
					v.displayCorrelation();
				}
			};
			bar.addChangeListener(second);
			v.displayCorrelation();
			assertArrayEquals(corr(s, s, -5, 5, false), v.ccf, 1e-6);

			// normalized with lag 0 outside the borders
			bar.removeChangeListener(second);
			// The border ranges leave out lag 0, yet `ncor` and `ncov` still divide by the value
			// at lag 0.
			String[][] cases = { { "ncor", "2", "5" }, { "ncov", "-5", "-2" } };
			for (String[] k : cases) {
				CrossCorrelationView.leftBorder = Integer.parseInt(k[1]);
				CrossCorrelationView.rightBorder = Integer.parseInt(k[2]);
				v.ccf = null;
				button(v, k[0]).doClick();
				// These buttons compute in the background, so the test polls up to 5 s for `ccf`
				// to be set again.
				for (int t = 0; t < 50 && v.ccf == null; t++) Thread.sleep(100);
				boolean cov = k[0].equals("ncov");
				double[] want = corr(s, s, CrossCorrelationView.leftBorder, CrossCorrelationView.rightBorder, cov);
				double zero = corr(s, s, 0, 0, cov)[0];
				for (int i = 0; i < want.length; i++) want[i] /= zero;
				assertArrayEquals(want, v.ccf, 1e-9, k[0]);
			}
		} finally {
			// The borders are static, so the defaults are restored for the other tests.
			CrossCorrelationView.leftBorder = -50;
			CrossCorrelationView.rightBorder = 50;
			v.dispose();
		}
	}

	@Test
	void spectrumOfEqualFramesIsThatOfOneFrameAlsoWhileAnotherRuns() throws Exception {
		// `b` repeats the same 400 samples four times, so every frame of size and shift 400 is
		// equal; their spectrum must match that of `a`'s single frame.
		short[] one = signal(400, 37);
		double[] a = new double[400], b = new double[1600];
		for (int i = 0; i < b.length; i++) b[i] = one[i % 400];
		System.arraycopy(b, 0, a, 0, 400);
		SpectralView.frameSize = 400; // not a power of two
		SpectralView.frameShift = 400;
		SpectralView v = new SpectralView(8000);
		try {
			v.samples = a;
			v.displaySpectrum();
			assertEquals(1, v.frameCount);
			double[] want = v.realPart.getPlotSignals()[0]; // the log spectrum
			v.samples = b;
			v.displaySpectrum();
			assertEquals(3, v.frameCount);
			assertArrayEquals(want, v.realPart.getPlotSignals()[0], 1e-9);

			// the frame size typed in and another run in between, as a second worker
			javax.swing.JProgressBar bar = first(v, javax.swing.JProgressBar.class);
			int[] step = { 0 };
			bar.addChangeListener(e -> {
				// When progress first reaches 2, the frame size changes to 256 and a nested run
				// starts; the outer run keeps 400, its 3 frames and the same spectrum.
				if (bar.getValue() == 2 && step[0]++ == 0) {
					SpectralView.frameSize = 256;
					v.displaySpectrum();
				}
			});
			v.displaySpectrum();
			assertEquals(3, v.frameCount);
			assertArrayEquals(want, v.realPart.getPlotSignals()[0], 1e-9);
		} finally {
			// Restores the static frame settings for the other tests.
			SpectralView.frameSize = 512;
			SpectralView.frameShift = 256;
			v.dispose();
		}
	}

	@Test
	void socketServerOutlivesAResetClientAnEmptyChannelAndANumberForACommand() throws Exception {
		start(); // four empty channels
		try (java.net.Socket c = new java.net.Socket("127.0.0.1", 1958)) {
			// A linger time of 0 makes `close` send a reset while the server is still reading the
			// unfinished `NEW`.
			c.setSoLinger(true, 0); // closed with a reset while the server reads
			c.getOutputStream().write("NEW 1 2".getBytes());
			Thread.sleep(300);
		}
		try (java.net.Socket c = new java.net.Socket("127.0.0.1", 1958)) {
			c.setSoTimeout(5000);
			c.getOutputStream().write("GET\n".getBytes());
			// The server still answers after the reset; with an empty channel 0, `GET` returns
			// only the closing `;`.
			assertEquals(";\n", new String(c.getInputStream().readAllBytes()));
		}
		f.dispose();
		start(wav("a.wav", 1, new short[] { 7, 8, 9 }));
		try (java.net.Socket c = new java.net.Socket("127.0.0.1", 1958)) {
			c.setSoTimeout(5000);
			// A bare number where a command should be does not stop the request; `GET` still
			// returns 7, 8 and 9.
			c.getOutputStream().write("5 ; GET\n".getBytes());
			assertEquals("7 \n8 \n9 \n;\n", new String(c.getInputStream().readAllBytes()));
		}
	}

	@Test
	void fileListMovesKeepTheFilesInStepAndNewNameGoesToTheShownWave() throws Exception {
		String a = wav("a.wav", 1, signal(100, 10)), b = wav("b.wav", 1, signal(100, 20)), c = wav("c.wav", 1, signal(100, 30));
		// `LEER` leaves an empty entry in the middle; `up` on row 2 moves `b` above it, so the
		// empty entry comes last and `append` fills it.
		start(a, "LEER", b);
		javax.swing.JList list = (javax.swing.JList) ((javax.swing.JScrollPane) f.fileList.getComponent(0)).getViewport().getView();
		rightClick(list, 2, java.awt.event.MouseEvent.MOUSE_PRESSED);
		button(f.fileList.popup, "up").doClick();
		f.fileList.append(c); // into the empty entry, now the last
		assertEquals(java.util.List.of(a, b, c), java.util.Collections.list(f.fileList.getListModel().elements()));

		// a new name for the shown entry names its wave
		list = (javax.swing.JList) ((javax.swing.JScrollPane) f.fileList.getComponent(0)).getViewport().getView();
		rightClick(list, 0, java.awt.event.MouseEvent.MOUSE_PRESSED);
		// The new-name item opens a modal file chooser, so it is clicked in another thread while
		// this one finds the chooser dialog.
		Thread t = new Thread(button(f.fileList.popup, "new name")::doClick);
		t.start();
		javax.swing.JFileChooser ch = null;
		for (int i = 0; i < 100 && ch == null; i++) {
			Thread.sleep(100);
			for (Window d : Window.getWindows())
				if (d instanceof JDialog && d.isShowing() && ((JDialog) d).getContentPane().getComponent(0) instanceof javax.swing.JFileChooser)
					ch = (javax.swing.JFileChooser) ((JDialog) d).getContentPane().getComponent(0);
		}
		String n = dir.resolve("n.wav").toString();
		ch.setSelectedFile(new File(n));
		ch.approveSelection();
		t.join(5000);
		assertEquals(n, f.fileList.getListModel().get(0));
		assertEquals(n, SpdcShow.spdc.getWave(0).getFileName());

		// the same moves in the file list window
		java.util.Vector<String> files = new java.util.Vector<>(java.util.List.of(a, b, c));
		// The window works on the given vector itself, so its moves show up directly in `files`.
		WaveFileList w = new WaveFileList(f, files);
		w.pack();
		w.setVisible(true);
		w.moveBottomAfterSelected();
		assertEquals(java.util.List.of(a, c, b), files);
		list = (javax.swing.JList) ((javax.swing.JScrollPane) w.getContentPane().getComponent(0)).getViewport().getView();
		// In this window the popup opens on the release of the right button, not on the press.
		rightClick(list, 2, java.awt.event.MouseEvent.MOUSE_RELEASED);
		button(w.popup, "top").doClick();
		assertEquals(java.util.List.of(b, a, c), files);
		assertEquals(files, java.util.Collections.list(w.getListModel().elements()));
		rightClick(list, 0, java.awt.event.MouseEvent.MOUSE_RELEASED);
		button(w.popup, "bottom").doClick();
		assertEquals(java.util.List.of(a, c, b), files);
		assertEquals(files, java.util.Collections.list(w.getListModel().elements()));
		w.dispose();
	}

	/**
	 * Zooming to a selection of one sample must still leave a view that paints into an offscreen
	 * image without throwing.
	 */
	@Test
	void zoomToASelectionOfOneSampleStillPaints() throws Exception {
		start(wav("a.wav", 1, signal(1000, 50)));
		WaveView v = f.ch[0];
		v.xSelectionStart = 100;
		v.xSelectionEnd = 101;
		v.actionPerformed(new ActionEvent(v, 0, WaveView.zoomSelection));
		v.paint(new java.awt.image.BufferedImage(800, 300, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	@Test
	void droppedFilesReachTheFileListAsTheyAre() throws Exception {
		String a = wav("a.wav", 1, signal(100, 10));
		start(a);
		// Brackets in the dropped names must reach the list unchanged.
		java.util.List<File> dropped = java.util.List.of(dir.resolve("take[1].wav").toFile(), dir.resolve("take[2].wav").toFile());
		java.awt.datatransfer.Transferable tr = new java.awt.datatransfer.Transferable() {
			public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
				return new java.awt.datatransfer.DataFlavor[] { java.awt.datatransfer.DataFlavor.javaFileListFlavor };
			}
			public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor df) {
				return java.awt.datatransfer.DataFlavor.javaFileListFlavor.equals(df);
			}
			public Object getTransferData(java.awt.datatransfer.DataFlavor df) {
				return dropped;
			}
		};
		// The drop event is subclassed so that it supplies the file list directly and ignores
		// accept and complete, with no real drag.
		new FileDropTargetListener(f).drop(new java.awt.dnd.DropTargetDropEvent(f.getDropTarget().getDropTargetContext(), new java.awt.Point(),
				java.awt.dnd.DnDConstants.ACTION_COPY, java.awt.dnd.DnDConstants.ACTION_COPY) {
			public java.awt.datatransfer.Transferable getTransferable() { return tr; }
			public java.awt.datatransfer.DataFlavor[] getCurrentDataFlavors() { return tr.getTransferDataFlavors(); }
			public void acceptDrop(int action) {}
			public void dropComplete(boolean success) {}
		});
		assertEquals(java.util.List.of(a, dropped.get(0).getPath(), dropped.get(1).getPath()),
				java.util.Collections.list(f.fileList.getListModel().elements()));
	}
}
