/*
 * Builds a filtered copy of the WaveView's signal and registers it with SpdcShow; setWaveView must
 * be called before process.
 */
package fbview;

public class DSPFilter implements XModul {


WaveView waveView;



    public void process () {
        
        System.out.println("In DSPFilter.process() ...");

        Wave source = waveView.getWave();
        short []x = source.getSignal();
        short []y = new short [x.length];
        double faktor = -0.99;

        // Computes y[i] = x[i] - 0.99 * x[i-1], and because the loop starts at 1, y[0] stays 0.
        for (int i = 1; i < x.length; i++)
            y[i] = (short) (x [i] + faktor * x [i-1]);

        SpdcShow.staticReference.addInternalWave (new Wave (y));
    }



    public  void setWaveView (WaveView w) {

        waveView = w;
    }

}
