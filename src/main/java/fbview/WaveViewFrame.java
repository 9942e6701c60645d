/*
 * Wraps a WaveView component in a plain JPanel inside a frame titled "WaveView". Its main only
 * prints a banner and sets the cross-platform look and feel, creating no window. Action events are
 * only logged, and the inner document listener just logs edits when verbose is above zero.
 */
package fbview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WaveViewFrame extends JFrame
	implements ActionListener
{
	static int verbose = 0;
	static int xsize   = 800;
	static int ysize   = 550;
	
     
	
	public WaveViewFrame(WaveView wv) {
		super("WaveView");
		System.out.println("creating  WaveViewFrame ");
		
		JPanel basePane = new JPanel();
		basePane.add(wv);
		
		getContentPane().add(basePane);
	}
	
	/**
	 * Ends the whole JVM, not just this frame.
	 */
	void cleanup() {
		System.exit(0);
	}
 
	
	 
	
	
	public static void main(String[] args)
	   throws Exception
	{
		System.out.println("RB spectrum viewer  Version 0.0");
		
      // A failed look-and-feel change is ignored, leaving the default in place.
      try { UIManager.setLookAndFeel (UIManager.getCrossPlatformLookAndFeelClassName ()); }
      catch (Exception e) {}
	}
	
	   class MyDocumentListener implements DocumentListener{
		
		   public void insertUpdate(DocumentEvent e) {
			   if(verbose>0) System.out.println("change occured");
			   calculateValue(e);}
		
		   public void removeUpdate(DocumentEvent e) {
			   if(verbose>0) System.out.println("change occured");
			   calculateValue(e);	
		   }
		
		   public void changedUpdate(DocumentEvent e) {}
		
		   private void calculateValue(DocumentEvent e){
			// Fetches the document but computes nothing from it.
			e.getDocument();
		   }
	   }
	
	   public void actionPerformed(ActionEvent event)
	   {   String cmd;
		   if(verbose>0)
		   System.out.println("Event at " + event.getSource());
	   try {
		   cmd = event.getActionCommand();
		   System.out.println("command: " +cmd);
	   } catch (Exception exept) {System.out.println("Exception occured"+exept+" in SpectralView->actionPerformed");
	   }
	   }
}
