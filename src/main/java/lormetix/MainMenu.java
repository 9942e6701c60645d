/*
 * Builds the application's menu bar from pairs of label and command arrays, where "_" marks a
 * separator. Every item and check box sends its command to the JWDemo passed to the constructor.
 * The Options menu gets three check boxes after its items, with their starting states taken from
 * JWDemo. The "Recognize again" item is kept so that setEnableRecogAgain can switch it on and off
 * later.
 */
package lormetix;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Menu bar of JWDemo; every item sends its command to JWDemo.actionPerformed.
 */
public class MainMenu {
	JMenuBar menuBar;
	JMenuItem recogAgainItem;
	ActionListener actionListener;

	// je Menue: Beschriftungen und Kommandos, "_" ist ein Trennstrich
	static String[] fileItems = { "Settings", "Save settings", "Reset settings", "Reload settings", "_", "Exit" };
	/**
	 * Labels and commands are matched by index, so both arrays must have the same length and
	 * separators in the same places.
	 */
	static String[] fileCmds = { "Settings", "Save", "ResetSettings", "ReloadSettings", "_", "Exit" };

	static String[] userItems = { "Info", "New user", "Rename user", "Remove user", "_", "Durations",
			"Rebuild all feature files" };
	/**
	 * Commands differ from labels, e.g. "Rename user" sends "RenameUser".
	 */
	static String[] userCmds = { "InfoUser", "NewUser", "RenameUser", "RemoveUser", "_", "Durations", "RebuildAll" };

	static String[] wordItems = { "New word", "New word list", "_", "Remove", "Clear all", "Rename", "Sort", "_",
			"Store last word", "Play last word", "_", "Rebuild feature files" };
	static String[] wordCmds = { "NewWord", "NewListWord", "_", "RemoveWord", "ClearWord", "RenameWord", "SortWord",
			"_", "StoreLastWord", "PlayLastWord", "_", "RebuildFeatureFilesWord" };

	static String[] recogItems = { "Recognize on/off", "Recognize again", "Recognize files" };
	static String[] recogCmds = { "OnOff", "recogAgain", "recogFiles" };

	static String[] optionItems = { "Verbose +", "Verbose -", "_" };
	static String[] optionCmds = { "verbosePlus", "verboseMinus", "_" };

	static String[] helpItems = { "Help", "About" };
	static String[] helpCmds = { "Help", "About" };

	public MainMenu(JWDemo wbd) {
		actionListener = wbd;
		menuBar = new JMenuBar();
		addMenu("File", fileItems, fileCmds);
		addMenu("User", userItems, userCmds);
		addMenu("Words", wordItems, wordCmds);
		// getItem(1) is the second entry, "Recognize again"; JMenu counts separators as entries
		// too, so inserting one before it would pick a different entry.
		recogAgainItem = addMenu("Recognition", recogItems, recogCmds).getItem(1);
		JMenu optionMenu = addMenu("Options", optionItems, optionCmds);
		// Check boxes only copy the states at construction time.
		addCheckBox(optionMenu, "Single word", "singleWord", wbd.singleWord);
		addCheckBox(optionMenu, "Show wave", "ShowWave", JWDemo.showWave);
		addCheckBox(optionMenu, "Show result", "ShowResult", JWDemo.showResult);
		addMenu("Help", helpItems, helpCmds);
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	public void setEnableRecogAgain(boolean b) {
		recogAgainItem.setEnabled(b);
	}

	/**
	 * Returns the menu so that callers can add check boxes or pick single items.
	 */
	JMenu addMenu(String title, String[] items, String[] cmds) {
		JMenu menu = new JMenu(title);
		menuBar.add(menu);
		for (int j = 0; j < items.length; j++) {
			// A separator skips cmds[j] but keeps the index alignment.
			if (items[j].equals("_"))
				menu.addSeparator();
			else {
				JMenuItem mi = new JMenuItem(items[j]);
				mi.setActionCommand(cmds[j]);
				mi.addActionListener(actionListener);
				menu.add(mi);
			}
		}
		return menu;
	}

	void addCheckBox(JMenu menu, String label, String cmd, boolean state) {
		JCheckBoxMenuItem cb = new JCheckBoxMenuItem(label, state);
		cb.setActionCommand(cmd);
		cb.addActionListener(actionListener);
		menu.add(cb);
	}
}
