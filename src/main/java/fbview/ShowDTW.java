/*
 * Aligns channel 0 and channel 2 of the displayed MultiWaveObject with dynamic time warping and
 * draws the frame matches as lines in the view of channel 1. If that view is empty, it is first
 * filled with a zero signal.
 */
package fbview;

import lormetix.Dtw;
import lormetix.Utterance;

import java.awt.event.ActionEvent;

public class ShowDTW implements XModul {

	private WaveView waveView = null;

	@Override
	public void setWaveView( WaveView waveView) {
		this.waveView = waveView;
	}

	@Override
	public void process() {
		short[] samples = null;
		Utterance u1 = new Utterance();
		Utterance u2 = new Utterance();

		// get completeSignal
		samples = WaveView.spdcShow.getSpdcObject().getSignal(0);

		u1.InsertWave(samples);
		u1.GetFeat();

		// get window Signal
		waveView = WaveView.spdcShow.ch[1];
		
		{
		
			if( !waveView.getGraphMode()) {
				WaveView.spdcShow.actionPerformed( new ActionEvent( this, 0, "F_Insert"));
				waveView.setGraphMode(true);
			}
			if( waveView.getWave().getSignal() == null || waveView.getWave().getLength() <= 0) {
				short[] empty = new short[samples.length];
				waveView.getWave().insert( empty, -1);
			}
		}
		int dl = waveView.getWave().getLength();

		// Maps a sample index of the input to a display index; for example, a display of 1000
		// samples over 4000 input samples gives 0.25.
		double s1 = (double) dl / samples.length;

		samples = WaveView.spdcShow.getSpdcObject().getSignal(2);
		u2.InsertWave(samples);
		u2.GetFeat();
		double s2 = (double) dl / samples.length;
				
		System.out.println("Scale: " + s1 + " "+ s2);
		
		int[] path;
		path = Dtw.dtwPath(u1, u2);
		int up = (int) waveView.ymax;
		int low = (int) waveView.ymin;
		waveView.clearLines();
		for (int i = 0; i < path.length; i++) {
			int a, b;
			// Index i is taken as a frame of the longer utterance and path[i] as a frame of the
			// other, and each frame maps to its centre sample, i*framePeriod+winSize/2.
			if (u1.getWaveLength() > u2.getWaveLength()) {
				a = i * u1.framePeriod + u1.winSize / 2;
				// The compound assignment casts back to int, so the scaled position is truncated.
				a *= s1;
				b = path[i] * u2.framePeriod + u2.winSize / 2;
				b *= s2;
			} else {
				b = i * u2.framePeriod + u2.winSize / 2;
				b *= s2;
				a = path[i] * u1.framePeriod + u1.winSize / 2;
				a *= s1;
			}
			System.out.println(i + " " + a + " " + path[i]);
			// Each line runs from position a at ymax to position b at ymin.
			waveView.addLine(a, up, b, low);
		}
		WaveView.spdcShow.repaint();

	}

}
