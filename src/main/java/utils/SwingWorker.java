package utils;

import javax.swing.SwingUtilities;

/**
 * Arbeiter im Hintergrund: construct() laeuft in einem eigenen Thread,
 * danach finished() im Event-Thread.
 */
public abstract class SwingWorker {
	private Thread thread;

	public abstract Object construct();

	public void finished() {
	}

	public void start() {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					construct();
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		});
		thread.start();
	}
}
