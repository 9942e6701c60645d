/*
 * Builds a menu bar with File (Save) and Help (Version, About) menus, passing each item to
 * Utils.addMenu with the prefix F_ or H_ and the given ActionListener; getMenuBar returns the bar.
 */
package fbview;

import java.awt.event.ActionListener;

import javax.swing.JMenuBar;

/**
 * create the menue and connect the actionListener.
 * 
 */
public class SpectralMenue {
	JMenuBar menuBar;
    ActionListener actionListener;
    static String[] fileItems = { "Save" };    
    static String[] helpItems = { "Version", "About" };

    public SpectralMenue( ActionListener aL) {
        this.actionListener = aL;
        menuBar = new JMenuBar();
        Utils.addMenu( this.menuBar, "File", fileItems, "F_", aL);
        Utils.addMenu( this.menuBar, "Help", helpItems, "H_", aL);
     }

    public JMenuBar getMenuBar() {
        return this.menuBar;
    }        

}
