/*
 * Processing step contract: hand it a WaveView via setWaveView, then call process.
 */
package fbview;

public interface XModul {
	void setWaveView(WaveView waveView);
	void process();
}
