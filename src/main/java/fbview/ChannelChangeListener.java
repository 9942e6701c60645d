/*
 * Callback for objects notified when the set of channels changes.
 */
package fbview;

public interface ChannelChangeListener {
	public void channelsHaveChanged();
}
