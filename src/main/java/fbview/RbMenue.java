/*
 * Builds the viewer's menu bar by passing, for each menu, a title, its item labels and a prefix to
 * Utils.addMenu, with SpdcShow as the listener. Labels such as "Open" appear in several menus, and
 * each of those menus gets a different prefix.
 */
package fbview;

import javax.swing.JMenuBar;

/**
 * Menue des Viewers, die Kommandos behandelt SpdcShow.actionPerformed
 */
public class RbMenue {
	JMenuBar menuBar;
	static String[] fileItems = { "Open", "Save", "New", "Insert", "ResetAudio", "Exit" };
	static String[] editItems = { "Calculator", "MPlayer", "Extend =", "Shrink =" };
	static String[] ismItems = { "ask", "auto", "never" };
	static String[] mlfItems = { "Open", "Save", "Info", "Statistic", "Clear", "RemoveEntries", "RenameFiles", "Fill" };
	static String[] netItems = { "Open", "Show", "Check" };
	static String[] lexItems = { "Open" };
	static String[] viewItems = { "reset_zoom" };
	static String[] helpItems = { "Version", "About", "Help" };

	public RbMenue(SpdcShow spdcShow) {
		menuBar = new JMenuBar();
		Utils.addMenu(menuBar, "File", fileItems, "F_", spdcShow);
		Utils.addMenu(menuBar, "Edit", editItems, "E_", spdcShow);
		Utils.addMenu(menuBar, "Save internal", ismItems, "ISM_", spdcShow);
		Utils.addMenu(menuBar, "MLF", mlfItems, "M_", spdcShow);
		Utils.addMenu(menuBar, "Network", netItems, "N_", spdcShow);
		Utils.addMenu(menuBar, "Lexicon", lexItems, "L_", spdcShow);
		// This is the only menu that gets an empty prefix.
		Utils.addMenu(menuBar, "View", viewItems, "", spdcShow);
		Utils.addMenu(menuBar, "Help", helpItems, "H_", spdcShow);
	}
}
