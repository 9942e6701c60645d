/*
 * Removes the signal's mean in place: sums the samples, subtracts the truncated average from each,
 * then flags the wave changed and repaints.
 */
package fbview;

/** Entfernen des Mittelwerts ... **/
public class Mittel implements  XModul {

    private WaveView waveView = null;
    public void setWaveView(WaveView waveView){ this.waveView=waveView; }
    
   
    public void process() {
	short[] samples = waveView.getWave().getSignal();
        double m = 0;
        for (int j = 0; j < samples.length; j++){
            m += samples[j];
        }
        // The cast truncates toward zero, so a mean of 2.7 gives 2; an empty signal gives NaN,
        // which casts to 0.
        short mittel = (short)(m/samples.length);
        for (int j = 0; j < samples.length; j++){
            samples[j] -= mittel;
        }
        waveView.getWave().setSamplesHaveChanged();
        waveView.repaint();
    }
}
