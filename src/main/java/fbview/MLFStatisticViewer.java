/*
 * Shows a FILE button and one button per label of an Mlf, captioned with its count. Pressing a
 * label button gathers the start-to-end durations of that label's timed entries, scales them by
 * 1/0.01 into shorts, opens a DurationInfo window and prints min, max, average and a histogram.
 * FILE writes the same statistics and histogram for every label into destFile. The constructor
 * must run createComponents before any click, because it fills map, which the FILE branch
 * iterates.
 */
package fbview;

import grammar.Mlf;
import grammar.MlfLine;
import grammar.fullMlfLine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*****************************************************************
 * should be a simple Button view of all symbols in MLF object
 * display information of selected one
 * distribution of length
 
*****************************************************************/

public class MLFStatisticViewer extends JFrame implements  ActionListener {
    int verbose = 1;

    // mlf to look at
    Mlf mlf;
    /**
     * Label-to-count map from mlf.getLabelCounts, filled by createComponents and reused by the
     * FILE branch to visit every label.
     */
    Map<String, Integer> map;
    
    /**
     * A relative name, so the file lands in the process working directory and is overwritten on
     * each save.
     */
    String destFile = "duration.dat";

    public MLFStatisticViewer(Mlf mlf){
	super("MLFStatisticViewer");
	
	this.mlf = mlf;

	Component contents = createComponents();
	getContentPane().add(contents, BorderLayout.CENTER);
	pack();
    }

    public Component createComponents(){
	JButton b1;
	JPanel basePane = new JPanel();
	// Zero rows lets the grid grow to as many rows as needed with four buttons per row.
	basePane.setLayout(new GridLayout(0, 4));
	b1 = new JButton("FILE");
	b1.addActionListener(this);
	b1.setToolTipText( "Save durations into file "+destFile);
	basePane.add(b1);
	map = mlf.getLabelCounts();
	for (Map.Entry<String, Integer> e : map.entrySet()) { 
	    System.out.println(e.getKey() + ": " + e.getValue());
	    JButton b = new JButton(e.getKey() + " ("+e.getValue() + ")");
	    // The bare label is the command, so actionPerformed can pass it straight to mlf.getLabels.
	    b.setActionCommand(e.getKey());
	    b.addActionListener(this);
	    basePane.add(b);
	}
	
	return new JScrollPane(basePane);
    }
    
    
    public void actionPerformed(ActionEvent event){
	    
	if ((verbose>1))
	    System.out.println("Event at " + event.getSource());
	
	String cmd = event.getActionCommand();
		System.out.println("command: "+cmd);
		// write all statistics in file
		if (cmd.equals("FILE")){
		    PrintWriter dout;
		    // If the file cannot be opened, nothing is written and no dialog is shown.
		    try {
			dout = 
			    new PrintWriter(
					    new FileOutputStream(new File(destFile)));
		    }
		    catch (Exception ex){
			System.out.println ("Can not open file <"+destFile+">");
			ex.printStackTrace();
			return;
		    }

		    for (Map.Entry<String, Integer> e : map.entrySet()) {
			String lab =e.getKey();
			System.out.println(e.getKey() + ": " + e.getValue());
			List<MlfLine> a = mlf.getLabels(lab);
			
			ArrayList<Double> dur = new ArrayList<Double>();
			
			for (MlfLine ml : a){
			    try {
				// Entries that are not fullMlfLine throw here and are skipped, so only entries
				// with start and end times count.
				fullMlfLine fml = (fullMlfLine)ml;
				dur.add( new Double(fml.getEnd()-fml.getStart()));
			    }
			    catch (ClassCastException ex){}
			}
			
			short idur[] = new short[dur.size()];
			int ii=0;
			
			for (Double d : dur){
			    // Dividing by 0.01 and rounding gives whole hundredths, e.g. a duration of 0.237
			    // becomes 24.
			    idur[ii] = (short)Math.round(d.doubleValue()/0.01);
			    ii++;
			}
			// A label with no timed entries writes no section at all.
			if (idur.length == 0) continue;
			
			Statistic s = new Statistic();
			s.calc(idur);
			dout.println("# "+lab);
			dout.println("# min: "+ Math.round(s.getMin()));
			dout.println("# max: "+ Math.round(s.getMax()));
			dout.println("# av:  "+ s.getAv());
			
			// One bin per value from 0 to max, so the largest duration has an index; durations 3,
			// 5, 5 give six bins with bin 3 = 1 and bin 5 = 2.
			short histo[] = new short[Math.round(s.getMax())+1];
			for (int i = 0; i < idur.length; i++) {
			    histo[idur[i]]++;
			}
			for (int i = 0; i < histo.length; i++) {
			    dout.println(i+" "+histo[i]);
			}
			// Two blank lines separate one label's block from the next.
			dout.println();
			dout.println();
		    }
		    dout.close();
		    JOptionPane.showMessageDialog(this, "Saved information in file "+ destFile); 
		    return;
		}
	// Any command other than FILE is taken as a label name.
	List<MlfLine> a = mlf.getLabels(cmd);
	
	ArrayList<Double> dur = new ArrayList<Double>();
	
	for (MlfLine ml : a){
	    System.out.println(ml.getName());
	    try {
		fullMlfLine fml = (fullMlfLine)ml;
		System.out.println("Start: "+ fml.getStart()+ " End: " + fml.getEnd());
		dur.add( new Double(fml.getEnd()-fml.getStart()));
		
	    }
	    catch (ClassCastException e){
		
	    }
	}

	short idur[] = new short[dur.size()];
	int ii=0;
	for (Double d : dur){
	    idur[ii] = (short)Math.round(d.doubleValue()/0.01);
	    System.out.println(d + " " +idur[ii]);
	    ii++;
	}
	// Nothing is shown when the label has no timed entries.
	if (idur.length == 0) return;
	
	DurationInfo di = new DurationInfo(idur);
	di.setTitle("DurationInfo: " + cmd);
	di.pack();
	di.setVisible(true);
	
	
	Statistic s = new Statistic();
	
	s.calc(idur);
	System.out.println("min: "+ s.getMin());
	System.out.println("max: "+ s.getMax());
	System.out.println("av:  "+ s.getAv());
	short histo[] = new short[Math.round(s.getMax())+1];
	for (int i = 0; i < idur.length; i++) {
	    histo[idur[i]]++;
	}
	for (int i = 0; i < histo.length; i++) {
	    System.out.println(i+": "+histo[i]);
	}
	
    }
   
}
