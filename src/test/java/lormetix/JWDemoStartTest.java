package lormetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JWDemo started with -d (a folder without lormetix.ini) and -u: the user is loaded and its check box set. */
class JWDemoStartTest {

	/**
	 * JUnit creates a fresh folder per test, so no lormetix.ini is found under -d.
	 */
	@TempDir
	Path dir;

	@Test
	void startWithUser() throws Exception {
		// JWDemo's microphone reads sound-in.raw from the working directory, so the file must
		// exist even though this test records nothing.
		new File("sound-in.raw").createNewFile(); // the stand-in's microphone
		// A folder under userdata is what makes "anna" a known user that -u can load.
		new File(dir.toFile(), "userdata/anna").mkdirs();
		JWDemo.main(new String[] { "-d", dir.toString(), "-u", "anna", "-p" });
		JWDemo wbd = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof JWDemo) wbd = (JWDemo) f;
		// Index 0 means anna is the first and only active user.
		assertEquals(0, wbd.getActiveUserIndex("anna"));
		Checkbox cb = (Checkbox) wbd.userpanel.getComponent(0);
		assertTrue(cb.getState());
		// unchecking the box unloads the user
		cb.setState(false);
		// setState alone fires no listener, so the deselect event is delivered by hand.
		wbd.itemStateChanged(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, "anna", ItemEvent.DESELECTED));
		assertEquals(0, JWDemo.active_user.size());
	}
}
