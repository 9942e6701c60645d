/*
 * Scales channel 0's signal so its peak becomes 0.71 of the full short range, shows the peak and
 * factor in a dialog, and writes the result into channel 1.
 */
package fbview;

import javax.swing.JOptionPane;

public class Aussteuerung implements XModul {

	@Override
	public void process() {
		System.out.println("In Aussteuerung.process() ...");
		
		Wave source = WaveView.spdcShow.ch[0].getWave();
		Wave dest = WaveView.spdcShow.ch[1].getWave();

		short[] input = source.getSignal();
		short[] output = new short[input.length];
		int max = 0;
		for (short d : input) {
			if (Math.abs(d) > max)
				max = Math.abs(d);
		}
		// Example: a peak of 16384 gives 32767*0.71/16384 ≈ 1.42, so that sample maps to about
		// 23264.
		double faktor = Short.MAX_VALUE*0.71/max;
		String message = "Max: " + max + " Faktor: " + faktor;
		JOptionPane.showMessageDialog(null, message);
				
		for (int i = 0; i < input.length; i++) {
			output[i] = (short) (input[i] * faktor);
		}
		dest.clear();
		dest.insert(output);
		
		WaveView.spdcShow.ch[1].informWaveViewListeners();
		WaveView.spdcShow.ch[1].getTopLevelAncestor().repaint();
	}

	@Override
	public void setWaveView(WaveView waveView) {
		
	}

}
