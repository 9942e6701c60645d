package lormetix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** JWDemo as a user runs it: -d database, microphone = stand-in reading sound-in.raw. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JWDemoTest {

	@TempDir
	static Path dir;
	static JWDemo wbd;
	static File anna;

	/** 1.2 s of faint noise, then for each letter a 0.5 s "word" of two sines (a: low, b: high) and 1.2 s of noise */
	static short[] words(String seq) {
		// A fixed seed makes the noise, and so every recognition result, repeatable.
		Random r = new Random(1);
		// At 16000 Hz: 19200 = 1.2 s lead, 27200 = 0.5 s word (8000) + 1.2 s noise (19200);
		// "aaabbbab" gives 19200 + 8 * 27200 = 236800 samples.
		short[] x = new short[19200 + seq.length() * 27200];
		for (int k = 0; k < seq.length(); k++) {
			double f1 = seq.charAt(k) == 'a' ? 500 : 2500, f2 = seq.charAt(k) == 'a' ? 1500 : 3800;
			// The half-sine envelope fades each word in and out; peak at most 2 * 6000 = 12000,
			// inside the short range.
			for (int i = 0; i < 8000; i++)
				x[19200 + k * 27200 + i] = (short) (Math.sin(Math.PI * i / 8000) * 6000
						* (Math.sin(2 * Math.PI * f1 * i / 16000) + Math.sin(2 * Math.PI * f2 * i / 16000)));
		}
		for (int i = 0; i < x.length; i++) x[i] += (short) (r.nextGaussian() * 10);
		return x;
	}

	@BeforeAll
	static void start() throws Exception {
		// the microphone hears: a a a b b b (training), a b (recognition)
		DataOutputStream out = new DataOutputStream(new FileOutputStream("sound-in.raw"));
		// DataOutputStream writes big-endian, so reversing the bytes stores little-endian samples.
		for (short v : words("aaabbbab")) out.writeShort(Short.reverseBytes(v));
		out.close();
		// NRef 3 matches the three confirmations in train; AutoWrite keeps the last utterance for
		// recogAgain; RecogColor is item 3, read back in the first test.
		Files.writeString(dir.resolve("lormetix.ini"), "Path:  userdata\nNRef:  3\nAutoWrite:  true\nRecogColor:  blue\n");
		new File(dir.toFile(), "userdata").mkdir();
		anna = new File(dir.toFile(), "userdata/anna");
		JWDemo.main(new String[] { "-d", dir.toString(), "-p" });
		for (Frame f : Frame.getFrames())
			if (f instanceof JWDemo) wbd = (JWDemo) f;
	}

	@AfterAll
	static void clean() {
		// The file AutoWrite produced lies outside the temporary folder, so it is removed here.
		new File(JWDemo.autoWriteFile).delete();
	}

	static void until(BooleanSupplier c) throws Exception {
		// Waits at most 300 * 100 ms = 30 s, then asserts once more so a timeout fails the test.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(c.getAsBoolean());
	}

	/** answers the next modal dialog of the given class from another thread */
	static <T extends Window> void answer(Class<T> cls, Consumer<T> action) {
		// A modal dialog blocks the thread that opened it, so the answer must come from another
		// thread and be started before the command that opens it.
		new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				for (Window w : Window.getWindows())
					if (cls.isInstance(w) && w.isShowing()) { action.accept(cls.cast(w)); return; }
				// Gives up silently after 30 s when no such dialog shows.
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		}).start();
	}

	static void name(String text) {
		// Fires the field's action as if Enter had been pressed after typing.
		answer(NameDialog.class, nd -> { nd.tf.setText(text); nd.actionPerformed(new ActionEvent(nd.tf, 0, text)); });
	}

	static void cmd(String c) {
		wbd.actionPerformed(new ActionEvent(wbd, ActionEvent.ACTION_PERFORMED, c));
	}

	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && ((AbstractButton) k).getText().equals(text)) return (AbstractButton) k;
			// Depth-first; the first button with that text wins, null if none.
			if (k instanceof Container) { AbstractButton b = button((Container) k, text); if (b != null) return b; }
		}
		return null;
	}

	void train(String word) throws Exception {
		name(word);
		cmd("NewWord");
		for (int i = 0; i < 3; i++) {
			// One confirmation per reference: NRef 3 gives three rounds per word, each consuming
			// the next word in sound-in.raw.
			until(() -> wbd.state.get() == JWDemo.TRAIN_CONFIRM && wbd.okayButton.isEnabled());
			cmd("Okay");
		}
		// Training is finished once the word count grows: 1 after "a", 2 after "b".
		until(() -> wbd.state.get() == JWDemo.WAITING && wbd.getActiveUserIndex("anna") == 0
				&& ((User) JWDemo.active_user.get(0)).wordCount() == (word.equals("a") ? 1 : 2));
	}

	void recognize(String expected) throws Exception {
		// Clearing the label lets a non-empty text signal the new result.
		wbd.setResult("");
		cmd("OnOff");
		until(() -> wbd.label.getText().length() > 0 && wbd.state.get() == JWDemo.WAITING);
		assertEquals(expected, wbd.label.getText());
	}

	@Test
	@Order(1)
	void newUserAndTraining() throws Exception {
		// colours of the ini are read and given back under their names
		assertEquals("blue", JWDemo.configuration[3].value);
		name("anna");
		cmd("NewUser");
		assertTrue(new File(anna, "userlog.txt").exists());
		Checkbox cb = (Checkbox) wbd.userpanel.getComponent(0);
		cb.setState(true);
		wbd.itemStateChanged(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, "anna", ItemEvent.SELECTED));
		train("a");
		train("b");
		// References are numbered #0 to #2, one per confirmation.
		for (String f : new String[] { "a#0.wav", "a#2.cep", "b#1.wav", "b#2.cep" })
			assertTrue(new File(anna, f).exists(), f);
		assertTrue(Files.readString(anna.toPath().resolve("userlog.txt")).contains("b#2.wav"));
	}

	@Test
	@Order(2)
	void recognition() throws Exception {
		recognize("a");
		recognize("b");
		// The second recognition ("b") is stored with index 1.
		assertTrue(new File(dir.toFile(), "autosave/anna/in#1.wav").exists());
		assertTrue(Files.readString(dir.resolve("autosave/anna/in#1.mlf")).contains("b"));
		// result window: by user (default), by score: the best (lowest) first
		assertEquals(2, JWDemo.resdisplay.resultList.length);
		button(JWDemo.resdisplay.getContentPane(), "Score").doClick();
		assertEquals("b", JWDemo.resdisplay.resultList[0].word);
		assertTrue(JWDemo.resdisplay.resultList[0].score < JWDemo.resdisplay.resultList[1].score);
		button(JWDemo.resdisplay.getContentPane(), "Word").doClick();
		assertEquals("a", JWDemo.resdisplay.resultList[0].word);
		// recogAgain: the last utterance (in.wav, AutoWrite) once more
		wbd.setResult("");
		cmd("recogAgain");
		assertEquals("b", wbd.label.getText());
	}

	@Test
	@Order(3)
	void renameStoreRemoveWord() throws Exception {
		// Rename and remove act on the word selected in the list.
		wbd.wordListPanel.getWordList().setSelectedValue("b", false);
		name("bee");
		cmd("RenameWord");
		assertTrue(new File(anna, "bee#2.cep").exists());
		assertFalse(new File(anna, "b#2.cep").exists());
		assertTrue(Files.readString(anna.toPath().resolve("userlog.txt")).contains("rename bee#2.cep"));
		cmd("recogAgain");
		assertEquals("bee", wbd.label.getText());
		// StoreLastWord stores the last recognized word in the -d database
		cmd("StoreLastWord");
		// The stored word continues the numbering after #0 to #2.
		assertTrue(new File(anna, "bee#3.wav").exists());
		assertTrue(new File(anna, "bee#3.cep").exists());
		wbd.wordListPanel.getWordList().setSelectedValue("a", false);
		cmd("RemoveWord");
		assertFalse(new File(anna, "a#0.wav").exists());
		// Only "bee" is left.
		assertEquals(1, ((User) JWDemo.active_user.get(0)).wordCount());
	}

	@Test
	@Order(4)
	void settingsDialog() throws Exception {
		// only the edited value is taken over
		answer(MyDialog.class, d -> { d.fields[1].setText("2"); d.actionPerformed(new ActionEvent(d, 0, "OK")); });
		cmd("Settings");
		// Field 1 is NRef, as in the order of the ini.
		assertEquals(2, JWDemo.gloPa.NRef());
		assertFalse(JWDemo.configuration[1].changed);
		assertEquals("2", JWDemo.configuration[1].value);
		assertTrue(JWDemo.gloPa.AutoWrite());
		// Cancel leaves everything as it was
		answer(MyDialog.class, d -> { d.fields[1].setText("5"); d.actionPerformed(new ActionEvent(d, 0, "Cancel")); });
		cmd("Settings");
		assertEquals(2, JWDemo.gloPa.NRef());
		// a bad value is refused, and does not block the next OK
		answer(MyDialog.class, d -> { d.fields[1].setText("abc"); d.actionPerformed(new ActionEvent(d, 0, "OK")); });
		cmd("Settings");
		assertEquals(2, JWDemo.gloPa.NRef());
		answer(MyDialog.class, d -> { d.fields[3].setText("green"); d.actionPerformed(new ActionEvent(d, 0, "OK")); });
		cmd("Settings");
		assertEquals(java.awt.Color.green, JWDemo.gloPa.RecogColor());
		assertEquals(2, JWDemo.gloPa.NRef());
		cmd("Save");
		// Save writes the items back in the ini's "Name:  value" form.
		assertTrue(Files.readString(dir.resolve("lormetix.ini")).contains("NRef:  2"));
	}

	@Test
	@Order(5)
	void wordDetectionInAFile() throws Exception {
		// WGD's file mode finds the word in a wave file and saves it
		Utterance in = new Utterance();
		// One 0.5 s word after 1.2 s of noise: 46400 samples at 16000 Hz.
		in.InsertWave(words("a"));
		in.WriteWave(dir.resolve("in.wav").toString());
		WGD wgd = new WGD(dir.resolve("in.wav").toString(), 16000);
		assertTrue(wgd.isUtt(120000));
		wgd.saveUtt(dir.resolve("wgd.wav").toString());
		Utterance u = new Utterance();
		u.ReadWave(dir.resolve("wgd.wav").toString());
		assertEquals(wgd.getUtt().length, u.getWaveLength());
		// The cut keeps the 8000-sample word plus less than 0.5 s of margin.
		assertTrue(u.getWaveLength() > 8000 && u.getWaveLength() < 16000);
	}

	@Test
	@Order(6)
	void featuresOfDifferentLengths() throws Exception {
		// a reference more than twice as long as the test has no DTW path
		Utterance ref = new Utterance(), test = new Utterance();
		ref.setFeat(new double[][] { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 } });
		test.setFeat(new double[][] { { 0 }, { 3 }, { 6 } });
		// 7 reference frames against 3 test frames: 7 > 2 * 3, so no path fits.
		assertEquals(Dtw.NOMATCH, Dtw.dtw(ref, test));
		assertEquals(0, Dtw.dtwPath(ref, test).length);
		// removing the most similar frames twice keeps 0, 11 and 30
		Utterance u = new Utterance();
		u.setFeat(new double[][] { { 0 }, { 10 }, { 10.5 }, { 11 }, { 30 } });
		u.removeMostSimilar(3);
		assertArrayEquals(new double[][] { { 0 }, { 11 }, { 30 } }, u.getFeatures());
		// an utterance read from a feature file is duplicated with its sample rate
		u.WriteFeatHtk(dir.resolve("u.cep").toString());
		Utterance f = new Utterance();
		f.ReadFeat(dir.resolve("u.cep").toString());
		// The rate is set after reading, so the copy must take it from the utterance itself.
		f.setSampleRate(11025);
		Utterance d = f.duplicate();
		assertArrayEquals(f.getFeatures(), d.getFeatures());
		assertEquals(11025, d.sampleRate);
	}

	@Test
	@Order(6)
	void silenceLongerThanAFrameHasFeaturesWithoutNaN() throws Exception {
		// as recognition does it: the filter leaves digital silence at 0, then the LPC cepstra
		short[] x = words("a");
		// The first 1.2 s become exact zeros, many frames of them.
		java.util.Arrays.fill(x, 0, 19200, (short) 0);
		Utterance u = new Utterance();
		u.InsertWave(x);
		u.hp_filter();
		u.GetFeat();
		for (double[] f : u.getFeatures())
			for (double v : f) assertFalse(Double.isNaN(v));
	}

	@Test
	@Order(7)
	void littleEndianWaveIsPlayed() throws Exception {
		// 800 samples at 8000 Hz = 0.1 s; sin(i / 5) has a period of about 31.4 samples.
		short[] s = new short[800];
		for (int i = 0; i < s.length; i++) s[i] = (short) (10000 * Math.sin(i / 5.0));
		ByteBuffer le = ByteBuffer.allocate(2 * s.length).order(ByteOrder.LITTLE_ENDIAN);
		for (short v : s) le.putShort(v);
		// 16 bit, mono, signed, little-endian.
		AudioFormat af = new AudioFormat(8000, 16, 1, true, false);
		File wav = dir.resolve("le.wav").toFile();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(le.array()), af, s.length), AudioFileFormat.Type.WAVE, wav);
		Utterance u = new Utterance();
		u.readWave(wav.getPath());
		u.playCore(0, s.length);
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Path.of("sound-out.raw"))).order(ByteOrder.LITTLE_ENDIAN);
		// Every sample played must come back unchanged, so the reader must honour the file's byte
		// order.
		for (int i = 0; i < s.length; i++) assertEquals(s[i], b.getShort());
	}

	/** 8000 Hz: 1 s of faint noise, then for each (seconds, amplitude) a 1000 Hz tone and 1 s of noise, the last tone without */
	static String tones(String name, double... secAmp) throws Exception {
		int n = 8000;
		// For tones("long.wav", 0.5, 100, 2.5, 8000): 8000 + (4000 + 8000) + 20000 = 40000
		// samples, 5 s.
		for (int k = 0; k < secAmp.length; k += 2) n += (int) (8000 * secAmp[k]) + (k + 2 < secAmp.length ? 8000 : 0);
		short[] x = new short[n];
		Random r = new Random(1);
		int p = 8000;
		// p += 8000 skips the noise gap after each tone.
		for (int k = 0; k < secAmp.length; k += 2, p += 8000)
			for (int i = 0; i < 8000 * secAmp[k]; i++) x[p++] = (short) (secAmp[k + 1] * Math.sin(2 * Math.PI * 1000 * i / 8000));
		for (int i = 0; i < x.length; i++) x[i] += (short) (r.nextGaussian() * 10);
		Utterance u = new Utterance();
		u.InsertWave(x);
		u.WriteWave(dir.resolve(name).toString());
		return dir.resolve(name).toString();
	}

	@Test
	@Order(8)
	void wordDetectionAtTheEndOfAFile() throws Exception {
		// the file ends in the middle of a word or before any: no word
		assertFalse(new WGD(tones("cut.wav", 1, 8000), 8000).isUtt(120000));
		// Amplitude 0 leaves only noise.
		assertFalse(new WGD(tones("quiet.wav", 1, 0), 8000).isUtt(120000));
		// a too quiet word, then one of maximum length: the whole long word
		WGD wgd = new WGD(tones("long.wav", 0.5, 100, 2.5, 8000), 8000);
		assertTrue(wgd.isUtt(120000));
		assertTrue(wgd.getUtt().length > wgd.MAXWORDLENGTH - 256);
	}

	@Test
	@Order(9)
	void filterAndUserInfo() throws Exception {
		// filter coefficients over several lines
		Files.writeString(dir.resolve("filt.dat"), "1 2\n3 4\n");
		// Coefficients from all lines are joined in file order.
		assertArrayEquals(new double[] { 1, 2, 3, 4 }, new Filter(dir.resolve("filt.dat").toString()).filt_coeff);
		// info describes the user's folder under the absolute path
		String abs = UserDB.getAbsolutePath();
		UserDB.setAbsolutePath(dir + File.separator);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			UserDB.info("userdata", "anna");
		} finally {
			System.setOut(out);
			// Restored in finally so a failure does not leave the static path or System.out
			// changed for later tests.
			UserDB.setAbsolutePath(abs);
		}
		assertTrue(buf.toString().contains("Path:     " + dir + File.separator + "userdata\n"));
	}

	@Test
	@Order(10)
	void audioFailuresAreSignalled() throws Exception {
		// the microphone's line can not be opened: starting to record fails
		File in = new File("sound-in.raw"), kept = new File("sound-in.kept");
		// Without sound-in.raw the microphone's line can not be opened.
		assertTrue(in.renameTo(kept));
		try {
			JAudio audio = new JAudio(16000);
			assertThrows(IllegalStateException.class, audio::startRecording);
		} finally {
			// Put back even on failure; later tests may use the microphone.
			assertTrue(kept.renameTo(in));
		}
		// a replay file that is not there
		assertThrows(IllegalArgumentException.class, () -> new WGD(dir.resolve("none.wav").toString(), 16000));
	}

	@Test
	@Order(11)
	void iniWithABlankLine() throws Exception {
		Files.writeString(dir.resolve("blank.ini"), "Path:  userdata\n\nNRef:  3\n*Result:  0 270 420 260\n");
		ConfigItem[] config = new GlobalParams("Linux").load(dir.resolve("blank.ini").toString());
		// The blank line and the line starting with "*" give no item.
		assertEquals(2, config.length);
		assertEquals("NRef", config[1].name);
	}

	@Test
	@Order(12)
	void meterDrawsEveryBlockThatIsOn() {
		JMeter meter = new JMeter();
		meter.setSize(100, 280);
		meter.setLevel(40); // blocks 0..3 are on
		BufferedImage img = new BufferedImage(100, 280, BufferedImage.TYPE_INT_RGB);
		meter.paintComponent(img.getGraphics());
		int blocks = 0;
		for (int y = 1; y < 280; y++)
			if (img.getRGB(50, y) == 0xff00ff00 && img.getRGB(50, y - 1) != 0xff00ff00) blocks++;
		assertEquals(4, blocks);
	}

	@Test
	@Order(13)
	void matrixDisplay() throws Exception {
		assertThrows(FileNotFoundException.class, () -> RectDisplay.main(new String[] { dir.resolve("none.txt").toString() }));
		// a matrix file that ends with an empty line
		assertEquals(3., RectDisplay.matrixFromString("2 2 1 2 3 4  ")[1][0]);
		// 2 rows, 4 columns in matrix order (as main shows it): the largest value [0][3] at the top right
		RectDisplay.DtwOrder = false;
		RectDisplay rd = new RectDisplay(new double[][] { { 0, 0, 0, 1 }, { 0, 0, 0, 0 } });
		rd.setGrey();
		BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
		rd.paint(img.getGraphics());
		// 300 / 4 = 75 px per column, 400 / 2 = 200 px per row: (262, 100) is cell [0][3]. The
		// largest value is drawn dark in grey.
		assertEquals(0, img.getRGB(262, 100) & 0xf0);
		rd.dispose();
		// DTW order with a path: the path of the first frame lies in the first column of cells (x < 100)
		RectDisplay.DtwOrder = true;
		// Three columns of 100 px; the path is drawn in pure opaque red.
		rd = new RectDisplay(new double[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } }, new int[] { 0, 1, 2 });
		img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
		rd.paint(img.getGraphics());
		boolean red = false;
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 400; y++)
				red |= img.getRGB(x, y) == 0xffff0000;
		assertTrue(red);
		rd.dispose();
	}
}
