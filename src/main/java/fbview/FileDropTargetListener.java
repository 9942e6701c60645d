package fbview;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;

import javax.swing.JTextArea;

// DropTargetListener that processes a copy drop of files or strings;
// dropped files are passed on to a SpdcShow file list
//
public class FileDropTargetListener implements DropTargetListener {

  /**
   * Only spdc is used when dropping. The text area is just configured.
   */
  private JTextArea textArea;
  private SpdcShow spdc = null;

  public FileDropTargetListener() {
  }
  
  // we assume the JTextArea has already been initialized
  public FileDropTargetListener(JTextArea ta) {
    textArea = ta;
    
    // do some configuring of the JTextArea
    // wrap text around words rather than in 
    // the middle of words
    textArea.setWrapStyleWord(true);
    
    // wrap text when lines exceed the bounds of
    // the text area
    textArea.setLineWrap(true);
  }

  public FileDropTargetListener(SpdcShow so) {
   spdc = so;
  
  }


 
  public void dragEnter (DropTargetDragEvent dtde) {
  }

  public void dragExit ( DropTargetEvent dte) {}

  /**
   * Accepting in dragOver signals that a copy is possible over this target.
   */
  public void dragOver (DropTargetDragEvent dtde) {
    // accept the drag as a copy
    dtde.acceptDrag (DnDConstants.ACTION_COPY);
  }

  public void dropActionChanged (DropTargetDragEvent dtde) {}

  /**
   * Only copy drops are taken. Flavors are tried in order, and the first file list or string ends
   * the drop. A failure while reading any flavor fails the drop without trying the rest. Strings
   * are only logged.
   */
  public void drop (DropTargetDropEvent dtde) {

    if ((dtde.getSourceActions () & DnDConstants.ACTION_COPY) != 0) {
      
      // we'll allow a copy drop action here
      dtde.acceptDrop (DnDConstants.ACTION_COPY);
      
      Transferable tr = dtde.getTransferable ();
      
      DataFlavor[] flavors = dtde.getCurrentDataFlavors();
      
      // we'll process each DataFlavor separately
      for (int i = 0; i < flavors.length; i++) {
	
	DataFlavor df = flavors [i];
	
	try {
	  // try to process the Drop operation for this data flavor
	  if (df.equals (DataFlavor.javaFileListFlavor)) {
	    
	    // try processing as a List of File objects
	    List list = (List) tr.getTransferData (df);
            System.out.println("Drop file");
	    System.out.println(list.getClass());
	    System.out.println(list.toString());
            
            if(spdc != null){
                String[] s = new String[list.size()];
                // The list receives each element's toString, which for a File is its path.
                for (int k = 0; k < s.length; k++) s[k] = list.get(k).toString();
                spdc.addFilesToList(s);
            }
            
	    // inform the DnD system we successfully exported the
	    // data
	    dtde.dropComplete (true);
	    return;
	  } else if (df.equals (DataFlavor.stringFlavor)) {
	    // try processing as a String object
            String s = (String) tr.getTransferData (df);
	    System.out.println("Drop string" + s);
            
	    dtde.dropComplete (true);
	    return;
	  }
	} catch (Exception ex) {
	  dtde.dropComplete (false);
	  return;
	}
      }
      
      // if we made it here, we were not able to process
      // any of the data flavors, so treat this as a 
      // failed operation
      dtde.dropComplete (false);
    } else {
      // we only support ACTION_COPY
      dtde.rejectDrop ();
    }
  }
}
