/*
 * Builds a Swing window that shows lists of text entries in tabs, with one scrollable
 * single-selection list per tab. One constructor fills a single tab from a Vector. The other
 * builds one tab per channel of a MultiWaveObject through filePanes, which
 * updateInfo(MultiWaveObject) reuses after clearing the tabs. The list and listModel fields are
 * overwritten for each tab built, so updateInfo(Vector) refills whichever model was created last.
 * Every list reports settled selections to valueChanged, which prints the selected index.
 */
package fbview;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TabbedFileInfo extends JFrame
				implements ListSelectionListener{
	private JList list;
	private DefaultListModel listModel;
	private JTabbedPane tabbedPane;
	/**
	 * Preferred width and height of the tab area in pixels. Only the MultiWaveObject constructor
	 * applies them, and being static they are shared by every instance.
	 */
	private static int fileInfoXsize = 500;
	private static int fileInfoYsize = 400;
	
	public TabbedFileInfo(Vector info){
		super("FileInfo");
		JTabbedPane tabbedPane = new JTabbedPane();
		
		listModel= new DefaultListModel();
		for (int i=0; i<info.size(); i++){
			listModel.addElement(info.get(i));
		}
		list = new JList(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The listener is added after index 0 is selected, so this initial selection is never
		// printed.
		list.setSelectedIndex(0);
		list.addListSelectionListener(this);
		
		JScrollPane listScrollPane = new JScrollPane(list);
		
		tabbedPane.addTab("one",listScrollPane);
		Container contentPane = getContentPane();
		contentPane.add(tabbedPane,BorderLayout.CENTER);
	}
	
	public TabbedFileInfo(MultiWaveObject spdc) {
		super("TabbedFileInfo");
		tabbedPane = new JTabbedPane();
		tabbedPane.setPreferredSize(new Dimension(fileInfoXsize, fileInfoYsize));
		filePanes(spdc);
		Container contentPane = getContentPane();
		contentPane.add(tabbedPane, BorderLayout.CENTER);
	}
	
	void filePanes(MultiWaveObject spdc){
		for (int iChannel = 0; iChannel < spdc.numChannel; iChannel++) {
			
			// Each channel gets a fresh model and list. The first entry is the channel's file name
			// in angle brackets, followed by each waveInfo item. For example, channel 2 becomes
			// tab CH2, with its file name as the tab tooltip.
			listModel = new DefaultListModel();
			listModel.addElement("<" + spdc.wave[iChannel].fileName + ">");
			for (int j = 0; j < spdc.wave[iChannel].waveInfo.size(); j++) {
				listModel.addElement(spdc.wave[iChannel].waveInfo.get(j));
			}
			list = new JList(listModel);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setSelectedIndex(0);
			list.addListSelectionListener(this);
			
			JScrollPane listScrollPane = new JScrollPane(list);
			tabbedPane.addTab("CH" + iChannel, null, listScrollPane,
					spdc.wave[iChannel].fileName);
		}
	}
	
	public void updateInfo(MultiWaveObject spdc){
		// Removing every tab first stops the rebuilt tabs from being appended after the old ones.
		tabbedPane.removeAll();
		filePanes(spdc);
	}
	
	public void updateInfo(Vector info) {
		// Only the model of the most recently built tab is refilled; any other tabs keep their
		// content.
		listModel.clear();
		for (int i = 0; i < info.size(); i++) {
			listModel.addElement(info.get(i));
		}
	}
	
	public void valueChanged(ListSelectionEvent e){
		// Skips the intermediate events fired while a selection is still changing, so each settled
		// choice prints once. The index is -1 if the selection was cleared.
		if (e.getValueIsAdjusting() == false){
			int index = ((JList) e.getSource()).getSelectedIndex();
			System.out.println("index = " + index);
		}
	}
	
	/**
	 * Demo entry point that shows a one-tab window with two sample strings and exits the JVM when
	 * the window closes.
	 */
	public static void main(String args[]){
		Vector test = new Vector();
		test.add("test");
		test.add("test2");
		JFrame f = new TabbedFileInfo(test);
		f.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				System.exit(0);
			}
		});
		f.pack();
		f.setVisible(true);
	}
}
