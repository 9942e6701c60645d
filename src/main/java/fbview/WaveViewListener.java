/*
 * Callback contract with a single no-argument notification method, waveHasChanged.
 */
package fbview;

public interface WaveViewListener {
	public void waveHasChanged();
}
