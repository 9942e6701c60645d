/*
 * Provides the single desktop window into which all Host frames are placed; its xsize is the width
 * at which Host starts a new row.
 */
package grammar;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

/**
 * the desktop of the multi document interface of HostSystem.
 */
public class HostArea extends JFrame {
    JDesktopPane desktop;
    int xsize = 1000;
	int ysize = 250;
	
	HostArea() {
		super();
		desktop = new JDesktopPane();
		setTitle ( "HostArea" );
	    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {  
			@Override
			public void windowClosing(WindowEvent event) {
		    }
		}
			);
	    initComponents();
	    // Set after pack, so the window takes the fixed 1000 by 250 size.
	    setSize(xsize, ysize);
	}
	
	/** initialize all components */
	private void initComponents() {
		getContentPane().add(desktop);
		pack();
	}

	void add(Host h) {
		desktop.add(h);
	}
}
