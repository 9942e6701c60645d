package fbview;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		for (int t = 0; t < 100 && Wave.isActivePlayBack(); t++) Thread.sleep(100);

		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Path.of("sound-out.raw"))).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(2 * s.length, b.limit());
		for (int i = 0; i < s.length; i++) assertEquals(Wave.defGain * s[i], b.getShort(), 1.0); // played with MASTER_GAIN 0.9
	}
}
