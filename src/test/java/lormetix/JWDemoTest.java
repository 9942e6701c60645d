package lormetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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
		Random r = new Random(1);
		short[] x = new short[19200 + seq.length() * 27200];
		for (int k = 0; k < seq.length(); k++) {
			double f1 = seq.charAt(k) == 'a' ? 500 : 2500, f2 = seq.charAt(k) == 'a' ? 1500 : 3800;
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
		for (short v : words("aaabbbab")) out.writeShort(Short.reverseBytes(v));
		out.close();
		Files.writeString(dir.resolve("lormetix.ini"), "Path:  userdata\nNRef:  3\nAutoWrite:  true\nRecogColor:  blue\n");
		new File(dir.toFile(), "userdata").mkdir();
		anna = new File(dir.toFile(), "userdata/anna");
		JWDemo.main(new String[] { "-d", dir.toString(), "-p" });
		for (Frame f : Frame.getFrames())
			if (f instanceof JWDemo) wbd = (JWDemo) f;
	}

	@AfterAll
	static void clean() {
		new File(JWDemo.autoWriteFile).delete();
	}

	static void until(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(c.getAsBoolean());
	}

	/** answers the next modal dialog of the given class from another thread */
	static <T extends Window> void answer(Class<T> cls, Consumer<T> action) {
		new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				for (Window w : Window.getWindows())
					if (cls.isInstance(w) && w.isShowing()) { action.accept(cls.cast(w)); return; }
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		}).start();
	}

	static void name(String text) {
		answer(NameDialog.class, nd -> { nd.tf.setText(text); nd.actionPerformed(new ActionEvent(nd.tf, 0, text)); });
	}

	static void cmd(String c) {
		wbd.actionPerformed(new ActionEvent(wbd, ActionEvent.ACTION_PERFORMED, c));
	}

	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && ((AbstractButton) k).getText().equals(text)) return (AbstractButton) k;
			if (k instanceof Container) { AbstractButton b = button((Container) k, text); if (b != null) return b; }
		}
		return null;
	}

	void train(String word) throws Exception {
		name(word);
		cmd("NewWord");
		for (int i = 0; i < 3; i++) {
			until(() -> wbd.state.get() == JWDemo.TRAIN_CONFIRM && wbd.okayButton.isEnabled());
			cmd("Okay");
		}
		until(() -> wbd.state.get() == JWDemo.WAITING && wbd.getActiveUserIndex("anna") == 0
				&& ((User) JWDemo.active_user.get(0)).wordCount() == (word.equals("a") ? 1 : 2));
	}

	void recognize(String expected) throws Exception {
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
		for (String f : new String[] { "a#0.wav", "a#2.cep", "b#1.wav", "b#2.cep" })
			assertTrue(new File(anna, f).exists(), f);
		assertTrue(Files.readString(anna.toPath().resolve("userlog.txt")).contains("b#2.wav"));
	}

	@Test
	@Order(2)
	void recognition() throws Exception {
		recognize("a");
		recognize("b");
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
		assertTrue(new File(anna, "bee#3.wav").exists());
		assertTrue(new File(anna, "bee#3.cep").exists());
		wbd.wordListPanel.getWordList().setSelectedValue("a", false);
		cmd("RemoveWord");
		assertFalse(new File(anna, "a#0.wav").exists());
		assertEquals(1, ((User) JWDemo.active_user.get(0)).wordCount());
	}

	@Test
	@Order(4)
	void settingsDialog() throws Exception {
		// only the edited value is taken over
		answer(MyDialog.class, d -> { d.fields[1].setText("2"); d.actionPerformed(new ActionEvent(d, 0, "OK")); });
		cmd("Settings");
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
		assertTrue(Files.readString(dir.resolve("lormetix.ini")).contains("NRef:  2"));
	}

	@Test
	@Order(5)
	void wordDetectionInAFile() throws Exception {
		// WGD's file mode finds the word in a wave file and saves it
		Utterance in = new Utterance();
		in.InsertWave(words("a"));
		in.WriteWave(dir.resolve("in.wav").toString());
		WGD wgd = new WGD(dir.resolve("in.wav").toString(), 16000);
		assertTrue(wgd.isUtt(120000));
		wgd.saveUtt(dir.resolve("wgd.wav").toString());
		Utterance u = new Utterance();
		u.ReadWave(dir.resolve("wgd.wav").toString());
		assertEquals(wgd.getUtt().length, u.getWaveLength());
		assertTrue(u.getWaveLength() > 8000 && u.getWaveLength() < 16000);
	}
}
