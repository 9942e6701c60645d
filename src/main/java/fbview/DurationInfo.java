/*
 * Computes statistics of a short array of durations with Statistic and shows them in a window.
 * Labels give the minimum, maximum, mean and standard deviation, and a SigPlot shows a histogram
 * of how often each duration occurs. All work happens in the constructor, since svCreateComponents
 * reads s and dur.
 */
package fbview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import utils.SEUtils;
import utils.SigPlot;

/*

    displays duration of features 

*/

public class DurationInfo extends JFrame {
    
    private static String minString = "  min  : ";
    private static String maxString = "  max  : ";
    private static String avString = "  av   : ";
    private static String varString = "  stdv : ";

    static int verbose = 0;   // debug purpose
 
    static int xsize = 800;
    static int ysize = 550;

    JLabel minLabel;
    JLabel maxLabel;
    JLabel avLabel;
    JLabel varLabel;
    
    /**
     * Each value serves directly as a histogram index, so all must lie between 0 and the maximum.
     */
    short[] dur;
    Statistic s;
    
    SigPlot histoPlot = null;    // histogram



    public DurationInfo(short[] dur) {
        super();
        
        this.dur = dur;

        s = new Statistic();
        s.calc(dur);
        
        System.out.println("creating  DurationInfo ");
        setName("DurationInfo");
        setTitle("DurationInfo ");

        Component contents = svCreateComponents();
        getContentPane().add(contents, BorderLayout.CENTER);
        System.out.println("DurationInfo completed ");
    }

    /**
     * Builds no components and sets no data.
     */
    public DurationInfo(){
    }

    public Component svCreateComponents(){

        minLabel = new JLabel(minString +s.getMin());
        maxLabel = new JLabel(maxString +s.getMax() );
        avLabel = new JLabel(avString + SEUtils.pretty(s.getAv()));
        // Standard deviation as the square root of the variance.
        double stdv = Math.sqrt(s.getVar());
        varLabel = new JLabel(varString + SEUtils.pretty(stdv));

        JPanel fixLabelPane = new JPanel();
        fixLabelPane.setLayout(new GridLayout(1, 0)); 
        fixLabelPane.add(minLabel);
        fixLabelPane.add(maxLabel);
        fixLabelPane.add(avLabel);
        fixLabelPane.add(varLabel);
        
        System.out.println("Get histogram");
        histoPlot = new SigPlot("Histogram"); histoPlot.setPreferredSize(new Dimension(200, 100));
        // One bin per value from 0 to the maximum. For durations {2, 3, 3}, the maximum 3 gives
        // four bins holding [0, 0, 1, 2].
        int[] histo = new int [Math.round(s.getMax()) + 1];
        for(int i = 0; i < dur.length; i++){
            histo[dur[i]]++;
        }
        histoPlot.setPlotVector(histo);


        JPanel basePane = new JPanel();
        basePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        basePane.setLayout(new BorderLayout());
        basePane.add(BorderLayout.SOUTH, fixLabelPane);
        basePane.add(BorderLayout.CENTER, histoPlot);

        return basePane;
    }
 
    void cleanup() {
        System.exit(0);
    }
   
}
