/*
 * Builds a Swing menu bar in which every item sends an action command to one shared listener. The
 * command is a per-menu prefix plus the item label, for example "D_Open" or "S_New"; recent-file
 * items use "RF_" and subgraph items "SG_". The constructor builds the menus through addMenu,
 * which creates each item with myAddItem. Afterwards, addFile, addSubGraph, delSubGraph and
 * resetSubGraph keep the recent-file and "goto" submenus in step with the program.
 */
package grammar;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class NMenue {
    JMenuBar menuBar;
    JMenu subGraphs;
    JMenu activeSubGraphs=null;
    JMenuItem saveMenuItem=null;
    
    ActionListener actionListener;
    
    /**
     * Each keys array runs parallel to its items array by index, where "" means no accelerator; an
     * "_" item becomes a separator and its key is never read.
     */
    static String[] fileItems={"Open","New","Save","Save as","Import","Export Tex","Start","_","_","Exit"};
    static String[] filekeys={"ctrl O","ctrl N","ctrl S","","","","","","",""};
    
    static String[] wordListItems={"Sort","Save as"};
    static String[]  wordListkeys={"",""};
    
    static String[] subItems={"New","Delete","Up","Import","_"};
    static String[] subkeys={"","","",""};

    static String[] helpItems={"Help","About"};
    static String[] helpkeys={"alt H","alt A"};
    
    static String[] showItems={"Info","Branch","Prune"};
    static String[] showkeys={"","",""};

    static String[] orderItems={"Tree","Circle","Random","Zoom +","Zoom -","_"};
    static String[] orderkeys={"","","","alt I","alt O",""};
    
    
    int maxRecentFiles=12;
    JMenuItem wlONOFF;
    JMenuItem symmetric;
    
    JMenu recentFileMenu=new JMenu("recent files");
    ArrayList <String>recentFiles=new ArrayList<String>();

ArrayList<String> getRecentFiles(){
    return recentFiles;
}

    public NMenue (ActionListener aL){
    actionListener=aL;
    menuBar=new JMenuBar();
    
    JMenu fileMenu = addMenu("File",fileItems,"D_",filekeys);

    // File holds ten entries, counting separators, so index 8 puts the recent-files submenu
    // between the two separators just above Exit.
    fileMenu.insert(recentFileMenu,fileMenu.getItemCount()-2);

    JMenu wlMenu = addMenu("WordList",wordListItems,"W_",wordListkeys);
    wlONOFF = new JCheckBoxMenuItem("Show/Hide",true);
    wlONOFF.setActionCommand("W_Show/Hide");
    wlONOFF.addActionListener(aL);
    wlMenu.add(wlONOFF);
    
    
    JMenu orderMenu = addMenu("Graph",orderItems,"O_",orderkeys);
    // The checkbox starts from Node.symmetricLinks and sends "M_Symmetric" rather than an "O_"
    // command.
    symmetric = new JCheckBoxMenuItem("Symmetric links",Node.symmetricLinks);
    symmetric.addActionListener(aL);
    symmetric.setActionCommand("M_Symmetric");
    orderMenu.add(symmetric);
    
    subGraphs = addMenu("Subgraphs",subItems,"S_",subkeys);
    activeSubGraphs = new JMenu("goto");
    subGraphs.add(activeSubGraphs);
        
    // An empty prefix means these commands are the bare labels, such as "Info".
    addMenu("Show",showItems,"",showkeys);
    addMenu("Help",helpItems,"H_",helpkeys);
    }
    
 public JMenuBar getMenuBar()
        {
    return menuBar;
    }    

    /**
     * recentFiles and recentFileMenu are kept index-parallel. A path already present is moved to
     * the end, so it is never listed twice.
     */
    public void addFile(String f){
      System.out.println("Add file to menu: "+f);  
        
    if (f==null) return;
        
    int i = recentFiles.indexOf(f);
    if (i>=0){
        recentFiles.remove(i);
        recentFileMenu.remove(i);
    }
    recentFiles.add(f);
    recentFileMenu.add(myAddItem(f,"RF_"+f,actionListener));
    // The trim runs after the add, so at most maxRecentFiles-1 entries remain: with 11 entries,
    // adding one makes 12 and the oldest is dropped, leaving 11.
    if (recentFiles.size()>=maxRecentFiles){
        recentFiles.remove(0);
        recentFileMenu.remove(0);
    }
}
    public void enableSaveMenuItem(boolean b){
    // saveMenuItem is set while the File menu is built in the constructor.
    saveMenuItem.setEnabled(b);
    }
    
 public void addSubGraph(String s){
     activeSubGraphs.add(myAddItem(s,"SG_"+s,actionListener));
 }
 
 /**
  * Items are matched by their visible label, which is the subgraph name.
  */
 public void delSubGraph(String s){
     JMenuItem mi;
     for (int i=0;i<activeSubGraphs.getItemCount();i++){
         mi=activeSubGraphs.getItem(i);
         if (mi.getText().equals(s)){
         activeSubGraphs.remove(mi);  
         }
     }
 }
 
 public void resetSubGraph()
    {
        activeSubGraphs.removeAll();
    }
 
  /**
   * Menus appear on the bar in the order this method is called.
   */
  JMenu addMenu(String title,String[] items,String header,String[] keys){
     JMenu menu=new JMenu(title);
     menuBar.add(menu);
     JMenuItem menuItem;
     for (int j=0;j<items.length;j++){
      if (items[j].equals("_") )
         menu.addSeparator();
      else{
        menuItem=myAddItem(items[j],header+items[j],actionListener);
        // Only the item labelled exactly "Save" is kept; "Save as" does not match.
        if (items[j].equals("Save")) saveMenuItem=menuItem;
        if (!keys[j].equals("")) menuItem.setAccelerator(    
            KeyStroke.getKeyStroke(keys[j]));
        menu.add(menuItem);
      }
     }
     return menu;     
 }
 
   private JMenuItem myAddItem(String lab,String msg,ActionListener li){
           JMenuItem mi=new JMenuItem(lab);
           mi.setActionCommand(msg);
           mi.addActionListener(li);
           // The tooltip is looked up by the full action command, and none is set when the lookup
           // returns null.
           String help = GToolTipText.get(msg);
           if (help!=null) mi.setToolTipText(help);
           return mi;
       }
   
}
