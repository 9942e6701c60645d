/*
 * Takes the stored WaveView's wave, subtracts its mean, scales its peak to the full 16-bit range
 * in place, and saves it with a _norm suffix. It then saves eight copies requantized to 1 through
 * 8 bits. setWaveView must come before process, which reads the stored view.
 */
package fbview;

import java.io.IOException;

import utils.Vis;

public class XQuant implements XModul {
	WaveView waveView;

	@Override
	public void process() {
		System.out.println("In " + this.getClass().getName()+".process() ...");
		Wave source = waveView.getWave();
		short[] x = source.getSignal();
		String inName = source.getFileName();
		
		// DC-long-term-offset eliminieren
		double mean = Vis.vsumSD(x) / x.length;
		Vis.vsadd((short)-mean, x);
		
		// Spitzenwert auf max. Bereich putzen
		short max = Vis.vabsmax(x);
		// The largest absolute sample maps to 32767, and every other sample scales by the same
		// ratio.
		double faktor = Short.MAX_VALUE/ (double)max;
		for (int i = 0; i < x.length; i++) {
			x[i] = (short) Math.round(x[i] * faktor);	
		}
		
		// abspeichern der gemittelten DC-Verschiebung und normalisierten Datei
		save(x,inName,"_norm", (int)source.getSampleRate());
		
		short[] y = new short[x.length];
		
		for (int bits = 1; bits < 9; bits++) {
			// Aufquantisieren
			int nb = 16 - bits;
			for (int i = 0; i < x.length; i++) {
				// Shifting right and then left clears the low nb bits. For example, bits=1 keeps
				// only the sign, so every sample becomes 0 or -32768.
				y[i] = (short) (x[i] >> nb);
				y[i] <<= nb;
			}
			
			// abspeichern
			System.out.println(inName);
			save(y,inName,"_"+bits+"bit", (int)source.getSampleRate());
		}
		
	}

	private void save(short[] y, String inName, String ext, int rate) {
		Wave dest  = new Wave(y);
		dest.setAudioFormat(rate);
		// Inserts ext before the last dot, so song.wav with _norm becomes song_norm.wav.
		int pos = inName.lastIndexOf(".");
		String outName = inName.substring(0,pos)+ext+inName.substring(pos);
		System.out.println("Saving to "+outName);
		try {
			dest.saveSamples(outName);
		} catch (IOException e) {e.printStackTrace();}
	}

	@Override
	public void setWaveView(WaveView waveView) {this.waveView = waveView;}

}
