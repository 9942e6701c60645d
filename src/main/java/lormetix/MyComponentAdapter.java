package lormetix;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Stores position and size of a window in the global parameters
 * whenever it is moved or resized, so that they are saved with the settings.
 */
class MyComponentAdapter extends ComponentAdapter {

	GlobalParams GloPa;
	String windowName;

	MyComponentAdapter(GlobalParams GP, String windowName) {
		GloPa = GP;
		this.windowName = windowName;
	}

	public void componentMoved(ComponentEvent e) {
		store(e.getComponent());
	}

	public void componentResized(ComponentEvent e) {
		store(e.getComponent());
	}

	void store(Component c) {
		GloPa.setWinInfo(windowName, new WinInfo(c.getX(), c.getY(), c.getWidth(), c.getHeight()));
	}
}
