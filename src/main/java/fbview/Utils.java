/*
 * Builds a Swing menu bar from MenuInfo entries: createMenue makes one menu per entry through
 * addMenu, which creates each item with myAddItem. All items share one listener, and each item's
 * action command is its entry's header joined to its label.
 */
package fbview;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class Utils {
    public static JMenuItem myAddItem(String lab, String msg, ActionListener li) {
      JMenuItem mi = new JMenuItem(lab);
      mi.setActionCommand(msg);
      // The tooltip is looked up by the full action command, and an item with no entry gets no
      // tooltip.
      String t=ToolTipText.get(msg);
      if (t != null) {
        mi.setToolTipText(t);
      }
      mi.addActionListener(li);
      return (mi);
    }

    public static void addMenu(JMenuBar menuBar, String title, String[] items, String header, ActionListener actionListener) {
      JMenu menu = new JMenu(title);
      menuBar.add(menu);
      for (int j = 0; j < items.length; j++) {
        // For example, header "file." and label "Open" give the command "file.Open".
        JMenuItem menuItem = Utils.myAddItem(items[j], header + items[j], actionListener);
        menu.add(menuItem);
      }
    }

    public static JMenuBar createMenue(final List<MenuInfo> menuInfos, ActionListener actionListener) {
      JMenuBar menuBar = new JMenuBar();
      for (MenuInfo menuInfo : menuInfos) {
        addMenu(menuBar, menuInfo.title, menuInfo.items, menuInfo.header, actionListener);
      }
      return menuBar;
    }
}
