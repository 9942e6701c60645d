/*
 * Swing panel that draws one or more stored double series as polylines inside a frame, with
 * optional X and Y grids, a horizontal reference line and a text label. The setters only store
 * state; all positions are computed in paint from the current panel size, so changes show on the
 * next repaint. Each series is spread over the full plot width by sample index, and xmin/xmax only
 * place the X grid lines.
 */
package utils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Plotting support -- class to make plots of one or several signals plotted into a JPanel<ul>
 * <li>plot the signal</li>
 * <li>Scaling for x and y axes can be set by setXrange() or setYrange(). Unless setYrange() is invoked, the Y-range
is computed dynamically from the minimum and maximum values of the signals</li>
 * <li>grids for the two axes are plotted if setXGrid() and/or setYGrid() are invoked</li>
 * <li> additional text can be plotted</li>
 * <li>plot color can be set by setPlotColor()</li></ul>
 */
public class SigPlot extends JPanel {
    static int verbose=0;
    /**
     * Shared by every instance, so setPlotColor changes the colors of all plots.
     */
    static Color[] plotColor={Color.red,Color.yellow,Color.green,Color.orange};

    /**
     * Holds double[] series in a raw Vector; entries are cast back to double[] when read.
     */
    Vector XVector=new Vector();
    double xmin=-1.0;
    double xmax=1.0;
    double ymin=-1.0;
    double ymax=1.0;
    double[] xgrid=null;
    double[] ygrid=null;
    String[] xlabel=null;

	String text=null;
	int xText=0;
	int yText=0;
    boolean dynYscale=true;
    boolean dynXscale=true;

	int xsize=350, ysize=200;
    int xpos=0;
    int ypos=0;

// size definition for plot region as fraction of total window size
    double xl=0.05;  // space on left side
    double xr=0.95;  // space on right side
    double yu=0.05;  // space on top
    double yl=0.95;  // space on bottom

    double yLine=0;
    boolean plotYLine=false;
    
	public SigPlot() {
		this("SigPlot");
	}

	/**
	 * x2 and y2 are the width and height, not a second corner.
	 */
	public SigPlot(String name,
	               int x1, int y1,
	               int x2, int y2) {
		this(name);
		xsize = x2;
		ysize = y2;
		xpos=x1;
		ypos=y1;
		setLocation(xpos,ypos);
        setSize(xsize,ysize);
	}
	
	public SigPlot(int x1, int y1,
	               int x2, int y2) {
		this("SigPlot");
		xsize = x2;
		ysize = y2;
		xpos=x1;
		ypos=y1;
		setLocation(xpos,ypos);
        setSize(xsize,ysize);
	}


	public SigPlot(String name) {
	    setName(name);
	    setBackground(Color.lightGray);
	}

	public void clearPlotVector(){
	    XVector.clear();
	}
	/**
	 * Returns the stored arrays themselves, so editing them changes what the next paint draws.
	 */
	public double[][] getPlotSignals(){
	    double[][] s=new double[XVector.size()][];
	    for (int i=0; i<XVector.size(); i++)
	        s[i]=(double[])XVector.get(i);
	    return(s);
	}
	/**
	 * Keeps the caller's array itself, so later changes to it show on the next paint.
	 */
	public void setPlotVector(double[] pv){ XVector.clear(); XVector.add(pv); }
	public void setPlotVector(int[] iv){ 
	    XVector.clear();
	    double[] pv=new double[iv.length];
	    for (int i=0; i<iv.length; i++ ) pv[i]=iv[i];
	    XVector.add(pv);
    }
	/**
	 * Unlike the one-argument form, appends without clearing, copying the first count values; a
	 * count larger than pv.length throws.
	 */
	public void setPlotVector(double[] pv,int count){ 
	    double[] tmp=new double[count];
	    for (int i=0; i<count; i++ ) tmp[i]=pv[i];
	    XVector.add(tmp);
	}
	public void addPlotVector(double[] pv){ XVector.add(pv); }
	
	public void setText(String t, int x, int y) {
	    text=t; xText=x; yText=y;
	}
	public void setYLine(double y) {
	   yLine=y;
	   plotYLine =true;
	}
	/**
	 * Replaces xlabel with the positions as text, so setXLabel takes effect only if called
	 * afterwards; only xmax is set here.
	 */
	public void setXGrid(double[] x, double xmax) {
		xgrid=new double[x.length];
		xlabel=new String[x.length];
		for (int i=0;i<x.length;i++) {
			xgrid[i]=x[i];
			xlabel[i]=(new Double(x[i]).toString());
		}
		this.xmax=xmax;
		yl=0.9;
	}
	/**
	 * Must supply at least as many labels as grid lines, because paint reads xlabel[i] for each
	 * grid line.
	 */
	public void setXLabel(String[] label) {
		xlabel=new String[label.length];
		for (int i=0;i<label.length;i++) {
		    xlabel[i]=label[i];
		}
	}
	public void setYGrid(double[] y) {
		ygrid=new double[y.length];
		for (int i=0;i<y.length;i++) {
			ygrid[i]=y[i];
		}
		xl=0.1;
		yu=0.1;
	}
  public void setXrange(double min, double max) {
    xmin=min;
    xmax=max;
  }
  /**
   * Switches off dynamic scaling; nothing shown switches it back on.
   */
  public void setYrange(double min, double max) {
      ymin=min;
      ymax=max;
      dynYscale=false;
  }
  
  public static void setPlotColor(Color[] newColor){
      plotColor=newColor;
  }
	@Override
	public void paint(Graphics g) {
	    super.paint(g);
	    if (verbose>0) System.out.println("PAINT");
        // Size inside the insets; the plot frame is then placed at the xl/xr and yu/yl fractions
        // of it.
        int rectWidth=getSize().width-getInsets().left-getInsets().right;
        int rectHeight=getSize().height-getInsets().top-getInsets().bottom;
        int plotLeft=(int)(rectWidth*xl)+getInsets().left;
        int plotRight=(int)(rectWidth*xr)+getInsets().left;
        int plotWidth=plotRight-plotLeft;
        int plotUp=(int)(rectHeight*yu)+getInsets().top;
        int plotLow=(int)(rectHeight*yl)+getInsets().top;
        int plotHeight=plotLow - plotUp;

// Dynamic scaling, i.e. 1.3*range is displayed
        double yw;
        // Finds the minimum and maximum over all series and widens the range by 15% below and
        // above, showing 1.3 times the range; data spanning 0..10 gives ymin -1.5 and ymax 11.5,
        // and these overwrite the fields.
        if (dynYscale && XVector.size()>0) {
            ymax=-Double.MAX_VALUE;
            ymin=Double.MAX_VALUE;
            for (int i=0;i<XVector.size();i++) {
                ymax=Vis.vmax(ymax,(double[])XVector.get(i));
                ymin=Vis.vmin(ymin,(double[])XVector.get(i));
            }
            yw=ymax-ymin;  
            ymin-=0.15*yw;
            yw*=1.3;
            ymax=ymin+yw;
        } else {
            yw=ymax-ymin;
        }
        // Pixels per data unit; since screen y grows downward, values map to plotLow minus their
        // scaled offset.
        double yfactor=plotHeight/yw;
        double xw=xmax-xmin;
        double xfactor=plotWidth/xw;
        
        g.setColor(Color.yellow); 
        if (plotYLine) {
            // With plotLow 190, ymin -1.5 and yfactor 10, y=0 lands at pixel 175.
            int yg=plotLow-(int)((yLine-ymin)*yfactor);
            g.drawLine(plotLeft,yg,plotRight,yg);
        }
        g.setColor(Color.blue);
        g.drawRect(plotLeft,plotUp,plotWidth,plotHeight);
		if (text!=null)
			g.drawString(text,getInsets().left+xText,getInsets().top+yText);

// X- grid
        if (xgrid!=null) {
            int xg;
            FontMetrics fm=g.getFontMetrics();
            for (int i=0;i<xgrid.length;i++) {
			    // Grid lines are placed by xmin and xfactor, each label centered under its line at
			    // the bottom inset.
			    xg=plotLeft+(int)((xgrid[i]-xmin)*xfactor);
			    g.drawLine(xg,plotLow,xg,plotUp);
			    int xlabpos=xg-(fm.stringWidth(xlabel[i]))/2;
			    g.drawString(xlabel[i],xlabpos,getSize().height-getInsets().bottom);
		    }
		}
// Y- grid
	    if (ygrid!=null) {
		    int yg;
		    for (int i=0;i<ygrid.length;i++)  {
			    // Grid values outside the current y range are skipped; each label is drawn at the
			    // left inset.
			    if (ygrid[i]>=ymin && ygrid[i]<=ymax) {
				    yg=plotLow-(int)((ygrid[i]-ymin)*yfactor);
				    g.drawLine(plotLeft,yg,plotRight,yg);
				    g.drawString(new Double(ygrid[i]).toString(),getInsets().left,yg);
			    }
		    }
	    }
	    
// plot the signals
		if (XVector.size()>0) {
		    for (int xcol=0; xcol<XVector.size(); xcol++) {
		        double[] tmpXVector=(double[])XVector.get(xcol);
                int nsam=tmpXVector.length;
                if (verbose>0) System.out.println("plotting "+nsam+" points");
           		int[] xPoints=new int[nsam];
    		    int[] yPoints=new int[nsam];

    			for (int i=0;i<nsam;i++)  {
	    			// Point i sits at plotLeft+i*plotWidth/(nsam-1), integer math; 5 points over
	    			// width 300 land at 0, 75, 150, 225 and 300, and Math.max avoids dividing by
	    			// zero for a single point.
	    			xPoints[i]=plotLeft+i*plotWidth/Math.max(nsam-1,1);
		    		yPoints[i]=plotLow-(int)((tmpXVector[i]-ymin)*yfactor);
			    }
			    // Colors repeat by series index modulo the palette length.
			    g.setColor(plotColor[xcol%plotColor.length]);
                g.drawPolyline(xPoints,yPoints,nsam);
		    }
		    return;
		}
	}
}
