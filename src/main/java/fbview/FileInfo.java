package fbview;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list of files with selection of (one) element
 */

public class FileInfo extends JFrame implements ListSelectionListener {

	private JList list;
	private DefaultListModel listModel = new DefaultListModel();

	/** create list of file names and display.
		
		@param info list of file names
	 
	*/

	public FileInfo(Vector info) {
		super("FileInfo");

    
		for (int i = 0; i < info.size(); i++) {
		      listModel.addElement(info.get(i));
		}
    
		list = new JList(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(0);
		list.addListSelectionListener(this);

    
		JScrollPane listScrollPane = new JScrollPane(list);
    

		Container contentPane = getContentPane();
		contentPane.add(listScrollPane, BorderLayout.CENTER);
	}

	/** update file info display.
	 *
	 @param info list of file names 
	 * 
	 */
    
	public void updateInfo(Vector info) {
		listModel.clear();
		for (int i = 0; i < info.size(); i++) {
		      listModel.addElement(info.get(i));
		}
	}
    

	/** listener for list selection.
	 
	    @param e the selection event
	*/
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting() == false) {
        
			int index = list.getSelectedIndex();
			System.out.println("index = " + index);
		}
	}

    
	/** Main routine for testing purposes.
	 
	*/
	static public void main(String[] s) {
    
		Vector test = new Vector();

		test.add("test");

	      
		JFrame frame = new FileInfo(test);
		frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});

		frame.pack();
		frame.setVisible(true);
	}
}
