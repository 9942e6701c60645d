/*
 * Provides the same list editing as the window version, but as a JPanel to be placed inside
 * another container. A list of file names is mirrored in a Vector shared with SpdcShow, a popup
 * menu offers top, up, delete, down, bottom, new name and clear, and a selection listener updates
 * spdcShow.posFileList and calls activateNewFile. "LEER" entries count as empty slots: append
 * fills them before the list grows, and moves keep them as a tail after the real entries. Commands
 * that change what the selected index points to call valueChanged themselves.
 */
package fbview;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class WaveFileListPanel extends JPanel
	implements ActionListener, ListSelectionListener
	{
    private JList list;
    private DefaultListModel listModel;
    /**
     * Caller's Vector, edited in step with listModel so both always hold the same names in the
     * same order.
     */
    private Vector files;
    /**
     * Count of "LEER" entries, assumed by the index arithmetic to form the end of the list.
     */
    private int emptyCount = 0;
    
    /**
     * Row the popup was opened on; every menu command uses it, and it is -1 before the first
     * popup.
     */
    private int popupIndex = -1;
    
    private int vcCount = 0;
    SpdcShow spdcShow = null;
    DefaultListModel getListModel(){
     return listModel;   
    }
    
    final static String TOP = "top";
    final static String UP = "up";
    final static String DELETE = "delete";
    final static String DOWN = "down";
    final static String BOTTOM = "bottom";
    final static String NEWNAME = "new name";
    final static String CLEAR = "clear";
    
	JPopupMenu popup = new JPopupMenu();
	String[] commands = {TOP,UP,DELETE,DOWN,BOTTOM,NEWNAME,CLEAR};
	
     public WaveFileListPanel(SpdcShow spdcShow,Vector  files) {
        this.spdcShow = spdcShow;
        this.files=files;
        
        popup.setLabel("popUp");
        for (String s: commands){
        	JMenuItem m = new JMenuItem(s);
        	m.addActionListener(this);
        	m.setToolTipText(ToolTipText.get("WFL_"+s));
        	popup.add(m);
        }
        
        listModel = new DefaultListModel();

        for (int i=0;i <files.size();i++) {
        	String fileName= (String) (files.get(i));
            listModel.addElement(fileName);
            if(fileName.equals("LEER"))
            {emptyCount++;
            }
        }
        
        list = new JList(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selected before the listener is attached, so building the panel does not trigger a file
        // load.
        list.setSelectedIndex(spdcShow.posFileList);
        list.addListSelectionListener(this);

        list.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    System.out.println(e.getPoint());
                }
                public void mousePressed(MouseEvent event) { mouseReleased(event); } // Linux: popup trigger on press
                public void mouseReleased(MouseEvent event) {
                    if (event.isPopupTrigger()) {
                        System.out.println("POPUP");
                        // Saved now because actionPerformed has no access to the click position.
                        popupIndex=list.locationToIndex(event.getPoint());
                        popup.show(event.getComponent(), event.getX(), event.getY());
                    }
                }
            });
        
        JScrollPane listScrollPane = new JScrollPane(list);
        // The list area is held at 160 by 600 pixels preferred and minimum, while the panel may
        // widen up to 440 pixels and grow in height up to Short.MAX_VALUE.
        Dimension dim =  new Dimension(160,600);
      
        listScrollPane.setPreferredSize(dim);
        listScrollPane.setMinimumSize(dim);
        
        
        setLayout(new BorderLayout());
        setMaximumSize(new Dimension(440,Short.MAX_VALUE));
        
        add(listScrollPane, BorderLayout.CENTER);
    }

    /**
     * Replaces the first "LEER" in files and the model and reloads, then returns even if no slot
     * matched; only with no empty slots is the name appended.
     */
    public void append(String file) {
    	if (emptyCount>0){
    	for (int i=0; i< files.size();i++){
    			if ("LEER".equals((String)files.get(i))){
    				files.set(i,file);
    				listModel.set(i, file);
    				emptyCount--;
    				try {
						spdcShow.activateNewFile();
					} catch (Exception e) {
						System.out.println("Exception " + e + " occured in valueChanged");
					}
    				break;}
    		} return;}
        files.add(file);
        listModel.addElement(file);
    }
    
    
    public void updateIndex(int n){
    	list.setSelectedIndex(n);
    }
    
    public void moveBottomAfterSelected(){
    	// Moves the last real entry to just after the selection; 6 entries with 2 empty and row 1
    	// selected move index 3 to index 2.
    	files.add(list.getSelectedIndex()+1, files.remove(files.size()-1-emptyCount));
    	listModel.add(list.getSelectedIndex()+1, listModel.remove(listModel.size()-1-emptyCount));
    }
    
    public synchronized void valueChanged(ListSelectionEvent ev){
    	System.out.println("********************************");
    	System.out.println("count: " + (vcCount++) + " selected: "+list.getSelectedIndex());
    	System.out.println("********************************");    	
    	
    	// Events from an ongoing drag are ignored so activateNewFile runs once per settled
    	// selection.
    	if (!ev.getValueIsAdjusting()){      	
	    	// Called while posFileList still holds the previous position.
	    	spdcShow.checkChanges();    
	    	spdcShow.posFileList = list.getSelectedIndex();
	    	
	    	System.out.println("ValueChanged: ");
	    	System.out.println("index = " + spdcShow.posFileList);
	    	System.out.println("Size = " + listModel.size());
	    	System.out.println("Inc = " + spdcShow.fileListInc);
	    	
	        if (spdcShow.posFileList<0){
	       	 spdcShow.posFileList = 0;
	        }
	        // Clamp example: 10 rows, fileListInc 4, row 8 selected gives 6, and the
	        // setSelectedIndex call re-enters this listener with row 6.
	        if (spdcShow.posFileList>listModel.size()-spdcShow.fileListInc){
	       	 spdcShow.posFileList = listModel.size()-spdcShow.fileListInc;
	       	 list.setSelectedIndex(spdcShow.posFileList);
	        }
	     	System.out.println("Activate new File");
	    	try {
				spdcShow.activateNewFile();
			} catch (Exception e) {
				System.out.println("Exception " + e + " occured in valueChanged");
				e.printStackTrace();
			}
    	}
    }
 

	@Override
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		boolean  newFileNeeded = false;
		System.out.println(cmd);
		System.out.println(popupIndex);
		// Acting on the selected row moves the selection off it first, to the following row or,
		// for the last row, the one before; this fires valueChanged. New name leaves it alone.
		if (popupIndex == list.getSelectedIndex() && !cmd.equals(NEWNAME)){
			if(popupIndex < listModel.size()-1 ){
				list.setSelectedIndex(popupIndex+1);}
			else
				list.setSelectedIndex(popupIndex-1);
		}
		
		// A command on an empty slot does nothing.
		if ("LEER".equals((String)listModel.get(popupIndex))) return;
		else if (cmd.equals(TOP)){
			files.add(0,files.remove(popupIndex));
			listModel.add(0,listModel.remove(popupIndex));
		}
		else if (cmd.equals(UP)){			
				if (popupIndex>0){
				files.add(popupIndex-1,files.remove(popupIndex));
				listModel.add(popupIndex-1,listModel.remove(popupIndex));
				// Reloads only when the moved row was at or below the selection, since rows above
				// it do not change the selected file.
				if (popupIndex   >= list.getSelectedIndex())
					valueChanged(new ListSelectionEvent(this,popupIndex,popupIndex,false));
			}
		}
		else if (cmd.equals(DELETE)){
			System.out.println("delete " +popupIndex );
			// Pads the list to mainNumChannel+1 entries before removing one, so at least
			// mainNumChannel rows stay; 3 entries with mainNumChannel 4 get 2 empty slots, leaving
			// 4.
			while (listModel.size()<spdcShow.mainNumChannel+1)
			{
				listModel.addElement("LEER");
				files.addElement("LEER");
				emptyCount++;
			}
			files.remove(popupIndex);
			listModel.remove(popupIndex);
			// True when the first row was deleted or the deleted row was at or below the
			// selection.
			newFileNeeded= ((popupIndex == 0) | (popupIndex   >= list.getSelectedIndex()));
			
			System.out.print(popupIndex   + " >=? ");
			System.out.println(list.getSelectedIndex());
			
			if (newFileNeeded)
				valueChanged(new ListSelectionEvent(this, popupIndex, popupIndex, false));
		}
		else if (cmd.equals(DOWN)){
			// The neighbour below must be a real entry; 5 entries with 2 empty allow only rows 0
			// and 1 to move down.
			if (popupIndex < listModel.size()-1-emptyCount){
				int selected = list.getSelectedIndex();
				Object tmp = listModel.get(popupIndex);
				listModel.set(popupIndex,listModel.get(popupIndex+1));
				listModel.set(popupIndex+1,tmp);
				// Swaps the two files entries in one statement, because set hands back the value
				// it replaced.
				files.set(popupIndex,files.set(popupIndex+1,files.get(popupIndex)));
			    if (popupIndex   >= selected)
			    	valueChanged(new ListSelectionEvent(this, popupIndex,  popupIndex, false));
			}
		}
		else if (cmd.equals(BOTTOM)){
			// The copy goes just before the empty tail, and removing the original shifts it up to
			// the last real position.
			listModel.add(listModel.size()-emptyCount,listModel.get(popupIndex));
			listModel.remove(popupIndex);
			files.add(files.size()-1-emptyCount,files.remove(popupIndex));
		}
		else if (cmd.equals(NEWNAME)) {
			
	      JFileChooser chooser = new JFileChooser();
	      chooser.setCurrentDirectory(spdcShow.getFileOpenDirectory());
	      chooser.setDialogTitle("New file name");
	      chooser.setDialogType(JFileChooser.SAVE_DIALOG);
	      int retval = chooser.showDialog(this, null);
	      if(retval==JFileChooser.APPROVE_OPTION){
	        spdcShow.setFileOpenDirectory(chooser.getCurrentDirectory());
	        String fname=chooser.getSelectedFile().getAbsolutePath();
	        System.out.println(fname);
	        listModel.set(popupIndex,fname);
	        // The index passed is relative to posFileList, the first file shown.
	        spdcShow.getSpdcObject().setWaveFileName(popupIndex-spdcShow.posFileList,fname);
	      }
		}
		else if (cmd.equals(CLEAR)){
			// Non-empty count; padding keeps at least mainNumChannel empty slots before these rows
			// are cut. With 5 entries, 1 empty and mainNumChannel 3: last 4, size 7 after padding,
			// 3 empty slots left.
			int last = listModel.size()-emptyCount;
			while (emptyCount<spdcShow.mainNumChannel)
			{
				listModel.addElement("LEER");
				files.addElement("LEER");
				emptyCount++;
			}
			// Both bounds are inclusive, so exactly last rows are removed.
			listModel.removeRange(0, last-1);
			for (int i=0; i<last;i++)
				files.remove(0);
			spdcShow.posFileList = 0;
		}
	}
}
