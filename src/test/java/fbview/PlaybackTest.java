package fbview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** issue 4: what Wave plays lands in the stand-in's sound-out.raw */
class PlaybackTest {

	@Test
	void playedSamplesAreInThePlaybackFile() throws Exception {
		short[] s = new short[800];
		for (int i = 0; i < s.length; i++) s[i] = (short) (10000 * Math.sin(i / 5.0));
		Wave w = new Wave(s);
		w.setAudioFormat(8000);
		w.play(0, s.length);
		// Waits up to 100 × 100 ms for the playback to end before the file is read.
		for (int t = 0; t < 100 && Wave.isActivePlayBack(); t++) Thread.sleep(100);

		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Path.of("sound-out.raw"))).order(ByteOrder.LITTLE_ENDIAN);
		// 16-bit samples take two bytes each, so 800 samples give 1600 bytes.
		assertEquals(2 * s.length, b.limit());
		for (int i = 0; i < s.length; i++) assertEquals(Wave.defGain * s[i], b.getShort(), 1.0); // played with MASTER_GAIN 0.9
	}

	@Test
	void playsUpToTheSignalEndAndTwiceInARow() throws Exception {
		short[] s = new short[800];
		for (int i = 0; i < s.length; i++) s[i] = (short) (10000 * Math.sin(i / 5.0));
		Wave w = new Wave(s);
		w.setAudioFormat(8000);
		w.play(0, s.length + 400); // a label that ends after the file
		for (int t = 0; t < 100 && Wave.isActivePlayBack(); t++) Thread.sleep(100);
		// Playback stops at the signal end: the file still has 1600 bytes although 1200 samples
		// were asked for.
		assertEquals(2 * s.length, Files.size(Path.of("sound-out.raw")));

		Wave w2 = new Wave(new short[8000]); // 1 s
		w2.setAudioFormat(8000);
		Thread t = new Thread(() -> { w2.play(0, 8000); w2.play(0, 8000); });
		t.setDaemon(true);
		t.start();
		t.join(5000);
		assertFalse(t.isAlive()); // the second play waits for the first one, which ends
		Thread.sleep(200);
		// 200 ms later the second 1 s play is still running.
		assertTrue(Wave.isActivePlayBack()); // the second one still plays
		// Lets it end so the next test does not start during playback.
		for (int i = 0; i < 100 && Wave.isActivePlayBack(); i++) Thread.sleep(100);
	}
}
