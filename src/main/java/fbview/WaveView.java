/*
 * Draws one audio wave as a polyline inside a panel and lets the user select, zoom, edit, label
 * and play it. Screen layout is recomputed in paint from the panel size, and the mappings between
 * sample indices and pixels (xMap, xMapInv, yMap) read those computed bounds, so they give
 * meaningful results only after a first paint. Mouse drags set a selection in sample indices. The
 * popup menu and the keyboard shortcuts both go through actionPerformed, which edits the shared
 * Wave, resets the selection, reapplies the last zoom and notifies registered listeners. Static
 * settings such as the extra module list and the stretch factor are shared by every view.
 */
package fbview;

import grammar.MlfEntry;
import grammar.fullMlfLine;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import utils.Vis;

/**
 * Plotting of Wavedata
 */
public class WaveView extends JPanel implements ActionListener, ClipboardOwner, KeyListener {

    /**
     * Menu labels double as action commands: actionPerformed compares the event's command string
     * against these, so changing a label changes which branch handles it.
     */
    final static String clearSelection  = "clear selection";
    final static String setAllSelection = "select all";
    final static String zoomSelection   = "zoom in (down)";
    final static String zoomFullOut     = "zoom out (up)";
    final static String cutSelection    = "cut selection";
    final static String copySelection   = "copy selection";
    final static String paste           = "paste here";
    final static String append          = "append";
    final static String keepSelection   = "keep selection";
    final static String infoSelection   = "info on selection";
    final static String stretchSelection= "stretch selection";
    final static String clone           = "clone";
    final static String undoCut 	      = "undo";
						
    final static String  showSamplesOn   = "show samples";
    final static String  spectralDisplay = "spectrum";

    /**
     * Values above zero turn on extra console tracing in paint, popup handling and key events.
     */
    static int verbose = 0;

    /**
     * Lower bound on the number of visible samples after a zoom factor or time window is applied;
     * e.g. a 48000-sample wave at zoom 1000 would give 48 and is raised to 256.
     */
    static int minPlotRegionLength = 256;

    /**
     * When true, finishing a drag selection plays the selected samples at once.
     */
    static boolean autoSelectionPlay = false;
    /**
     * Shared by all views and remembered across calls; it prefills the stretch dialog with the
     * last factor entered.
     */
    static double  stretchFactor     = 2.0;
    static String[] xModuls          = null;
    static SpdcShow spdcShow = null;

    static  void setSpdcShow(SpdcShow s) { spdcShow = s;}

    /**
     * Splits a colon-separated list into module class names. The constructor reads this list, so
     * it must be set before a view is built for that view's "x:" menu items to appear. A null
     * argument leaves any earlier list in place.
     */
    static  void setXModuls(String moduls) {
	if (moduls != null) xModuls = moduls.split(":");
    }

    public  Wave getWave() { return wave; }

    void addWaveViewListener(WaveViewListener w) {
        waveViewListener.add(w);
    }

    /**
     * Overlay lines are stored in sample/value coordinates and mapped through xMap and yMap at
     * paint time, so they follow zoom and scroll.
     */
    void addLine(int x1, int y1, int x2, int y2){
	lines.add(new FLine(x1,y1,x2,y2));
    }

    void clearLines(){
	lines.clear();
    }

    
    void setSampleColor(Color c){
	sampleColor = c;
    }

    /**
     * In graph mode paint draws only the frame and the overlay lines and skips the wave entirely.
     */
    void setGraphMode(boolean g) { graphMode = g;}
    boolean getGraphMode(){return graphMode;}
    /**
     * Draws a tick every t samples, counted from the start of the visible region; zero or less
     * disables the ticks.
     */
    void setAutoXGrid(int t) {
	System.out.println("New xtic: "+t+" samples");
	autoXgrid = t;
    }
	

    public WaveView() { this("WaveView");}

    /**
     * The last two arguments are stored as width and height, not as a second corner.
     */
    public WaveView(String name, int x1, int y1, int x2, int y2) {
        this(name);
        this.name = name;
        xsize = x2;
        ysize = y2;
        xpos  = x1;
        ypos  = y1;

        setLocation(xpos,ypos);
        setSize(xsize,ysize);
    }

    public WaveView(int x1, int y1, int x2, int y2) {
        this("WaveView");
        xsize = x2;
        ysize = y2;
        xpos  = x1;
        ypos  = y1;

        setLocation(xpos,ypos);
        setSize(xsize,ysize);
    }

    /**
     * Builds the popup menu in a fixed order and adds one extra item per configured module name,
     * prefixed with "x:". It then registers the mouse and key handlers; key events arrive only
     * once the panel has focus, which mousePressed requests.
     */
    public WaveView(String name) {
        setName(name);
        this.name = name;
        popup  = new JPopupMenu();

        addMenuItem(setAllSelection,"ctrl A");
        addMenuItem(clearSelection);
        addMenuItem(zoomSelection);
        addMenuItem(zoomFullOut);
        addMenuItem(cutSelection,"ctrl X");
	addMenuItem(keepSelection);
        addMenuItem(copySelection,"ctrl C");
        addMenuItem(paste,"ctrl V");
	addMenuItem(append);
	addMenuItem(infoSelection,"ctrl I");
	addMenuItem(stretchSelection);
	addMenuItem(clone);
	addMenuItem(undoCut,"ctrl U");
	addMenuItem(showSamplesOn);
	addMenuItem(spectralDisplay);
	if (xModuls != null) {
	    for (String m:xModuls) {
		addMenuItem("x:"+m);
	    }
	}

        addMouseListener(new WaveMouseListener());
        addKeyListener(this);
    }

    /**
     * With no selection, the whole wave from 0 to length-1 becomes the selection and the window
     * repaints to show it. The statistic then covers every sample, and that selection remains
     * afterwards.
     */
    Statistic getStatisticSelection() {
	if (xSelectionStart == -1) {
	    xSelectionStart = 0;
	    xSelectionEnd   = wave.getLength() - 1;	    
	    System.out.println("selection: "+ xSelectionStart + " to " + xSelectionEnd);
	    getTopLevelAncestor().repaint();
	}
	return wave.getStatistic(xSelectionStart,xSelectionEnd);
    }
    
    /**
     * Call after the wave has changed elsewhere: old selection indices may no longer fit, and
     * reapplying the last zoom recomputes the visible length from the new sample count.
     */
    public void updateView() {
        resetXSelection();
        activateZoomFactor(lastZoom);
        getTopLevelAncestor().repaint();
    }

    /**
     * Converts the sample index to time by dividing by the wave's sample rate; -1 signals that
     * there is no selection.
     */
    public float getSelectionStartTime() {
        if (xSelectionStart == -1) return -1.0f;
        return xSelectionStart / wave.sampleRate;
    }

    public float getSelectionEndTime() {
        if (xSelectionEnd == -1) return -1.0f;
        return xSelectionEnd / wave.sampleRate;
    }

    /**
     * A negative bound leaves that end of the selection as it was. Times are truncated to sample
     * indices, e.g. 0.25 at 16000 samples per second gives 4000. Nothing is repainted here.
     */
    public void setSelectionTime(float start, float end) {
        if (start >= 0) xSelectionStart = (int) (start*wave.sampleRate);
        if (end >= 0) xSelectionEnd   = (int) (end*wave.sampleRate);
    }

    public void setSelectionTime(double start, double end) {
        if (start >= 0) xSelectionStart = (int) (start*wave.sampleRate);
        if (end >= 0) xSelectionEnd   = (int) (end*wave.sampleRate);
    }

    void addMenuSeparator() {
        popup.addSeparator();
    }

    void addMenuItem(String itemName){
        addMenuItem(itemName,"");
    }

    /**
     * The keys string is parsed by KeyStroke.getKeyStroke, so a menu accelerator and the matching
     * case in keyTyped can both trigger the same command. Tooltips are looked up under the item
     * name with a "WV_" prefix and left unset when none is found.
     */
    void addMenuItem(String itemName, String keys){
	JMenuItem menuItem;

	menuItem = new JMenuItem(itemName);
	if (!keys.equals("")) menuItem.setAccelerator(KeyStroke.getKeyStroke(keys));

	menuItem.addActionListener(this);
	String t = ToolTipText.get("WV_"+itemName);
	if (t != null)
	    menuItem.setToolTipText(t);
	popup.add(menuItem);
    }

    /**
     * Items added this way go to the given listener instead of actionPerformed, and they get no
     * accelerator or tooltip.
     */
    void addMenuItem(String itemName, ActionListener aL){
        JMenuItem menuItem;

        menuItem = new JMenuItem(itemName);
        menuItem.addActionListener(aL);
        popup.add(menuItem);
    }


    /**
     * Shows the new wave from its first sample across its whole length; without samples the
     * previous visible length is kept. The selection and grids are not touched.
     */
    public void setWave(Wave w) {
        wave = w;
        plotRegionStart = 0;
        if (wave.samples != null)
            plotRegionLength = wave.samples.length;
    }

    public void setYRange(double wMin, double wMax) {
        ymin = wMin;
        ymax = wMax;
    }

    /**
     * Fits the y range to the wave and widens it by 5% of the span on each side, e.g. samples from
     * -1000 to 1000 give -1100 to 1100.
     */
    public void calcLocalYRange() {
        if (wave != null && wave.samples != null) {
            ymin = Vis.vmin(wave.samples);
            ymax = Vis.vmax(wave.samples);
          double d=ymax-ymin;
	  ymin-=0.05*d;
	  ymax+=0.05*d;
        }
            
    }

    /**
     * Turns a duration into a sample count using the sample rate, e.g. 0.5 at 16000 per second
     * shows 8000 samples. A shorter result is raised to the minimum region length.
     */
    public void setXWindow(double t) {
        plotRegionLength = (int) (t*wave.sampleRate);
        if (plotRegionLength < minPlotRegionLength) plotRegionLength = minPlotRegionLength;
        System.out.println("setXWindow:plotRegionLength: "+plotRegionLength);
    }


    /**
     * Each marker is labelled with its own sample index as text.
     */
    public void setXGrid(int[] x) {
        xgrid  = new int[x.length];
        xlabel = new String[x.length];
        for (int i=0;i<x.length;i++) {
            xgrid[i] = x[i];
            xlabel[i] = ""+x[i];
        }
    }

    /**
     * Labels are matched by position, so label must have at least as many entries as x.
     */
    public void setXGrid(int[] x, String[] label) {
        xgrid  = new int[x.length];
        xlabel = new String[x.length];
        for (int i=0;i<x.length;i++) {
            System.out.println("xgrid["+i+"]: "+label[i]+" at "+x[i]);
            xgrid[i] = x[i];
            xlabel[i] = label[i];
        }
    }

    public void reset() {
        resetXSelection();
        resetXGrid();
    }

    public void resetXSelection() {
        xSelectionStart = -1;
        xSelectionEnd   = -1;
    }

    public void resetXGrid() {
        xgrid   = null;
        xlabel  = null;
    }

    /**
     * Copies the values so later changes to the caller's array do not move the lines; null removes
     * the horizontal grid.
     */
    public void setYGrid(double[] y) {
        if (y == null) { ygrid = null; return; }
        ygrid = new double[y.length];
        for (int i=0;i<y.length;i++) {
            ygrid[i] = y[i];
        }
    }

    /**
     * Scales the visible region linearly onto the plot width. E.g. with plotLeft 0, plotWidth 500,
     * region start 1000 and length 501, sample 1250 lands at pixel 250.
     */
    int xMap(int x) {
        return plotLeft + ((x - plotRegionStart) * plotWidth / (plotRegionLength - 1));
    }

    /**
     * Puts ymin at the bottom edge and ymax at the top; with the default range of -30000 to 30000
     * and a plot height of 196, a value of 0 lands 98 pixels above plotLow.
     */
    int yMap(int y) {
        double yfactor = plotHeight / (ymax - ymin);
        return plotLow -  (int) ((y - ymin) * yfactor);
    }

    /**
     * Inverse of xMap with integer division, so it gives the sample at or before a pixel; pixel
     * 250 in the xMap example maps back to 1250.
     */
    int xMapInv(int x) {
        return plotRegionStart + x * (plotRegionLength-1) / plotWidth;
    }

    /**
     * Shows 1/zoom of the whole wave, e.g. 48000 samples at zoom 4 gives 12000. The factor is kept
     * so edits can reapply it to the changed wave. Nothing happens without samples, and the region
     * start is left as it is.
     */
    public void activateZoomFactor(int zoom) {
        if (wave.samples != null) {
            lastZoom = zoom;
            plotRegionLength = wave.samples.length / zoom;
            if (plotRegionLength < minPlotRegionLength) plotRegionLength = minPlotRegionLength;
            System.out.println("activateZoomFactor:plotRegionLength: "+plotRegionLength);
        }
    }

    /**
     * Scrolls so that relPosition 0 shows the start and 1 the end; e.g. 48000 samples with 12000
     * visible at 0.5 starts at sample 18000.
     */
    public void movePosition(double relPosition) {
        if (wave.samples != null) 
            plotRegionStart = (int) ((wave.samples.length - plotRegionLength) * relPosition);
    }




    /**
     * Layout is recomputed on every paint from the current size and insets, using the relative
     * fractions; e.g. a 350 by 200 panel without insets gives a plot from x 0 to 350 and y 2 to
     * 198. The selection is filled before the polyline so the wave is drawn on top of it, and the
     * grids and the change marker are drawn last.
     */
    public void paint(Graphics g) {
        int symbolSize;
	FontMetrics fm;
	
        if (verbose > 0) System.out.println("PAINT");
        rectWidth = getSize().width - getInsets().left - getInsets().right;
        plotLeft  = (int) (rectWidth * xl) + getInsets().left;
        plotRight = (int) (rectWidth * xr) + getInsets().left;
        plotWidth = plotRight - plotLeft;

        rectHeight = getSize().height - getInsets().top - getInsets().bottom;
        plotUp  = (int) (rectHeight * yu) + getInsets().top;
        plotLow = (int) (rectHeight * yl) + getInsets().top;
        plotHeight = plotLow - plotUp;

        g.setColor(Color.blue);
        g.drawRect(plotLeft,plotUp,plotWidth,plotHeight);

	for (FLine line:lines) {
	    g.drawLine(xMap(line.x1),yMap(line.y1),xMap(line.x2),yMap(line.y2));
	}
	
	// Overlay lines are drawn before this check so that they appear in graph mode as well.
	if (graphMode) return;

        // A wave without samples named "LEER" is shown as a crossed box to mark it as empty.
        if (wave.samples == null) {
            if (wave.fileName.equals("LEER")) {
                g.drawLine(plotLeft,plotLow,plotRight,plotUp);
                g.drawLine(plotLeft,plotUp,plotRight,plotLow);
            }
            return;
        }

        // special case handling
        if (plotRegionLength < 0) {
            // A value of -1 here comes from zoomFullOut and means the whole wave. It is resolved
            // at paint time, when the current sample count is known.
            plotRegionLength = wave.samples.length;
            System.out.println("paint:plotRegionLength: "+plotRegionLength);
        }

        // Shortens the region so the indexing below stays inside the sample array, e.g. start
        // 40000 and length 12000 on a 48000-sample wave is cut to 8000.
        if (plotRegionStart + plotRegionLength > wave.samples.length) {
            plotRegionLength = wave.samples.length - plotRegionStart;
        }


        if (xSelectionStart >= 0) {
            int xs = xMap(xSelectionStart);
            int xe = xMap(xSelectionEnd);
            if (verbose > 0) System.out.println("fill selection: "+xs+" "+(xe-xs) + " "+plotUp
                         + " "+(plotLow-plotUp));
            g.setColor(Color.yellow);
            g.fillRect(xs,plotUp,xe-xs,plotLow-plotUp);
            g.setColor(Color.blue);
        }


        System.out.print("plotting from "+plotRegionStart);
        System.out.print(" to "+plotRegionLength + " points");
        System.out.println(" Size: "+wave.samples.length);

        // These locals hide the relative layout fields of the same names; those fields were
        // already used above.
        int xl, yl;

        int[]  xPoints = new int[plotRegionLength];
        int[]  yPoints = new int[plotRegionLength];

        double yw = ymax-ymin;
        double yfactor = plotHeight / yw;


        for (int i=0;i<plotRegionLength;i++) {

            xl = plotLeft + (i*plotWidth / (plotRegionLength - 1));
            yl = plotLow -  (int) ((wave.samples[plotRegionStart+i] - ymin) * yfactor);
            xPoints[i] = xl;
            yPoints[i] = yl;
        }

        g.setColor(sampleColor);
        g.drawPolyline(xPoints,yPoints,plotRegionLength);
        g.setColor(Color.blue);

        if (showSamples) {
            // Circles are half the spacing between neighbouring samples, so they stay apart when
            // zoomed in and shrink to nothing when many samples share a pixel.
            symbolSize = (int) (0.5*plotWidth / (plotRegionLength - 1));
	    System.out.println("SymbolSize : " + symbolSize);
            for (int i=0;i<plotRegionLength;i++) {
                g.drawOval(xPoints[i]-symbolSize/2,yPoints[i] - symbolSize/2,
			   symbolSize,symbolSize);
            }
        }

        if (autoXgrid > 0) {
            for (int i = 0; i<plotRegionLength; i+= autoXgrid) {
                int xg = plotLeft + (i*plotWidth / (plotRegionLength - 1));
                g.drawLine(xg,plotLow,xg,plotLow-(int) (ticRelHeight * plotHeight));
            }
        }



        if (ygrid != null) {
            for (int i=0;i<ygrid.length;i++) {
                int yg=plotLow -  (int) ((ygrid[i] - ymin) * yfactor);
                g.drawLine(plotLeft,yg,plotRight,yg);

            }
        }

        if (xgrid != null) {
            fm = g.getFontMetrics();
            for (int i=0;i<xgrid.length;i++) {

                // Markers outside the visible region are skipped. Labels start at the marker line,
                // one font height below the top edge.
                if (xgrid[i] < plotRegionStart ||
                    xgrid[i] > plotRegionStart + plotRegionLength) continue;
                int xg=xMap(xgrid[i]);
                g.setColor(Color.green);
                g.drawLine(xg,plotLow,xg,plotUp);

                if (xlabel[i] != null) {
                    int xlabpos = xg;
                    int ylabpos = plotUp + fm.getHeight();
                    g.setColor(Color.black);
                    System.out.println(xlabel[i]+" at "+xlabpos);
                    g.drawString(xlabel[i],xlabpos, ylabpos);
                }

            }
        }



        // Marks an edited wave with a red star near the panel's upper left corner.
        if (wave.getSamplesHaveChanged()) {
            g.setFont(new Font("SansSerif",Font.PLAIN,24));
            g.setColor(Color.red);
            g.drawString("*",xChangedPos,yChangedPos);
        }


    }

    /**
     * Strips the package from the runtime class name, e.g. javax.swing.JMenuItem gives JMenuItem.
     */
    protected String getClassName(Object o) {
        String classString = o.getClass().getName();
        int dotIndex = classString.lastIndexOf(".");
        return classString.substring(dotIndex + 1);
    }


    public void actionPerformed(ActionEvent e) {
        String command = "";

        // This block only serves tracing. Events built by the key handlers have the panel as their
        // source, so the cast fails and is ignored. The command is then taken from the event
        // itself, which for a menu item defaults to its label.
        try {
            JMenuItem source = (JMenuItem) (e.getSource());
            String s
            = "Action event detected:   "
            + "Event source: " + source.getText()
            + " (an instance of " + getClassName(source) + ")";
            if (verbose > 0) System.out.println(s);
            command = source.getText();
        } catch (Exception ex) { }

        command = e.getActionCommand();

        if (command.equals(clearSelection)) {
            resetXSelection();
            getTopLevelAncestor().repaint();
        } else if (command.equals(setAllSelection)) {
            xSelectionStart = 0;
            xSelectionEnd   = wave.getLength();
            System.out.println("selection: "+ xSelectionStart + " to " + xSelectionEnd);
            getTopLevelAncestor().repaint();
        } else if (command.equals(zoomSelection)) {
            // Without a selection there is nothing to zoom to.
            if (xSelectionStart == -1) return;
            plotRegionStart = xSelectionStart;
            plotRegionLength = xSelectionEnd - xSelectionStart;
            // At least two samples keep the divisor plotRegionLength - 1, used by the mappings and
            // the polyline, from becoming zero.
            if (plotRegionLength < 2) plotRegionLength = 2;
            getTopLevelAncestor().repaint();
        } else if (command.equals(zoomFullOut)) {
            plotRegionStart = 0;
            // paint turns -1 into the whole wave length.
            plotRegionLength = -1;
            getTopLevelAncestor().repaint();
        } else if (command.equals(copySelection)) {
            copySelection();
        } else if (command.equals(showSamplesOn)) {
            showSamples = !showSamples;
            getTopLevelAncestor().repaint();
        } else if (command.equals(paste) | command.equals(append)) {
            System.out.println("paste");
            // Pasting into the empty placeholder wave is refused with a message.
            if (wave.fileName.equals("LEER")) {
                JOptionPane.showMessageDialog(this,
		   "Can't paste into empty wave. Please create new wave first (file menu)");
                return;
            }
            Clipboard clip = getToolkit().getSystemClipboard();
            Transferable t = clip.getContents(this);
            try {
                // The array contents are never used; it only supplies the short[] class for the
                // data flavor, and the transferred samples replace it.
                short[] z = new short[2];
                z[0] = 1;
                z[1] = 2;
                z = (short[]) t.getTransferData(new DataFlavor(z.getClass(),"Audio"));
                // Paste inserts at the sample under the cursor when the popup opened, while append
                // passes -1. Listeners are informed even when the transfer throws.
                if (command.equals(paste))
                    wave.insert(z, xPosAtPopup);
		else
		    wave.insert(z, -1);
            	
                getTopLevelAncestor().repaint();
            } catch (Exception ex) {
                System.out.println("Exception: "+ex);
            }
            informWaveViewListeners();
        } else if (command.equals(cutSelection)) {
            // The cut samples go to the clipboard before they are removed, so they can be pasted
            // back. The selection is dropped because its indices refer to the old sample layout,
            // and the zoom is reapplied to the new length.
            copySelection();
            wave.cut(xSelectionStart,xSelectionEnd);
            resetXSelection();
            activateZoomFactor(lastZoom);
            informWaveViewListeners();
            getTopLevelAncestor().repaint();
        } else if (command.equals(keepSelection)) {
            // The selected range stays in the wave, but unlike cut nothing is put on the
            // clipboard.
            wave.keep(xSelectionStart,xSelectionEnd);
            resetXSelection();
            activateZoomFactor(lastZoom);
            informWaveViewListeners();
            getTopLevelAncestor().repaint();
        } else if (command.equals(clone)) {
            // Follows the same post-edit sequence as cut: reset the selection, reapply the zoom,
            // notify listeners and repaint.
            wave.clone(2);
            resetXSelection();
            activateZoomFactor(lastZoom);
            informWaveViewListeners();
            getTopLevelAncestor().repaint();
        } else if (command.equals(undoCut)) {
            // undo returns false when nothing is left to undo; the view is refreshed either way.
            if (!wave.undo()) System.out.println("no further undo available");
            resetXSelection();
            activateZoomFactor(lastZoom);
	    informWaveViewListeners();
            getTopLevelAncestor().repaint();
        } else if (command.equals(spectralDisplay)) {
            // The spectrum window is created once per view and reused on later requests.
            if (sv == null) {
                sv = new SpectralView(name,wave.sampleRate);
                sv.setSize(550,250);
            }
            sv.setVisible(true);
	    sv.pack();

	    // With no selection the whole wave is analysed, and it stays selected afterwards.
	    if (xSelectionStart == -1) {
		xSelectionStart = 0;
		xSelectionEnd   = wave.getLength() - 1;
		System.out.println("selection: "+ xSelectionStart + " to " + xSelectionEnd);
		getTopLevelAncestor().repaint();
	    }
	    
	    // The buffer holds end minus start samples, so the sample at xSelectionEnd is left out;
	    // e.g. a selection from 0 to 1023 gives 1023 values.
	    double [] buff=new double[xSelectionEnd-xSelectionStart];
	    for (int i=0; i<buff.length;i++) {
		buff[i]=wave.samples[xSelectionStart+i];
	    }

            sv.processWave(buff);
        } else if (command.equals(stretchSelection)) {
	    // The stretch uses the current selection as it is. Input that does not parse returns
	    // quietly and keeps the old factor.
	    String sf = JOptionPane.showInputDialog("Factor:",""+stretchFactor);
	    // dialog cancelled
	    if (sf == null) return;
	    try {
		stretchFactor = Double.parseDouble(sf);
	    } catch (NumberFormatException ex) { return; }
	    wave.stretch(xSelectionStart,xSelectionEnd,stretchFactor);
	    resetXSelection();
	    activateZoomFactor(lastZoom);
	    informWaveViewListeners();
            getTopLevelAncestor().repaint();
	} else if (command.equals(infoSelection)) {
	  // The first request builds the info window from this view; later requests ask the existing
	  // window to reprocess before it is shown again.
	  if (si == null) {
	    si = new SelectionInfo(this);
	  } else {
	    si.processWave();
	  }
	  si.setVisible(true);
	  si.pack();
	} else if (command.startsWith("x:")) {
	    // The text after "x:" is a fully qualified class name, loaded through the class loader of
	    // SpdcShow. The class needs a no-argument constructor, must implement XModul, and receives
	    // this view before process runs. A missing class is reported in a dialog; other failures
	    // only reach the console.
	    String xModulName = command.substring(2);
	    try {
	      System.out.println(xModulName);
	      System.out.println(getClassName(this));
	      ClassLoader cl = SpdcShow.class.getClassLoader();
	      Class c = cl.loadClass(xModulName);
	      
	      XModul xModul = (XModul) c.newInstance();
	      System.out.println(xModulName + ": " + xModul.toString());
	      xModul.setWaveView(this);
	      xModul.process();
	    } catch (ClassNotFoundException ex) {
	      String message = "****  Error: Class " + xModulName + " not found!";
	      System.out.println(message);
	      JOptionPane.showMessageDialog(null,message);
	    } catch (Exception ex) {
	      ex.printStackTrace();
	    }
	} else {
	    System.out.println("unsupported command <"+command+">");
	}

    }

    /**
     * The clipboard content is built from the wave's signal and the current selection bounds. This
     * view registers as owner, so lostOwnership runs when other content replaces it.
     */
    public void copySelection() {
        System.out.println("Copy Selection");
        Clipboard clip = getToolkit().getSystemClipboard();
        AudioSelection a = new AudioSelection(wave.getSignal(),xSelectionStart,xSelectionEnd);
        System.out.println("set clip");
        try {
            clip.setContents(a,this);
        } catch (java.lang.IllegalStateException ex) {
            JOptionPane.showMessageDialog(this,"Exception "+ex);
        }
        System.out.println("set clip done");
    }

    public void lostOwnership(Clipboard c, Transferable t) {
        System.out.println("new content in clipboard");
    }

    /**
     * Called after every edit so dependent views can reload; listeners run in the order they were
     * added.
     */
    void informWaveViewListeners() {
	for (WaveViewListener w:waveViewListener) {
	    w.waveHasChanged();
	}	    
    }


//----INNER CLASS ----------------------------------------------------------------

class WaveMouseListener extends MouseAdapter {

    /**
     * Pixel column of the last press, swapped with end on release so that start is always the left
     * edge.
     */
    int start;
    int end;

    /**
     * Label whose start was set by a double click and whose end is still open; null between label
     * operations.
     */
    fullMlfLine ml           = null;

    boolean disableDoubleClick = false;

    /**
     * Press and release both check for the popup because platforms differ on which of the two
     * events is the popup trigger.
     */
    public void mousePressed(MouseEvent event) {
        if (maybeShowPopup(event)) return;
        int xp = event.getX();
        start = xp;
	requestFocus();
    }

    public void mouseReleased(MouseEvent event) {
        MlfEntry me=null;

        if (maybeShowPopup(event)) return;
	if (SwingUtilities.isRightMouseButton(event)) return;

        // Double clicks build a label in two steps: the first creates a label "L" starting at the
        // clicked time and keeps it in ml, and the second sets its end there, orders it and closes
        // it. The x grid is then rebuilt from the wave's label borders so the markers and names
        // appear.
        if (event.getClickCount()==2) {
            System.out.println("Double click");
	    if (disableDoubleClick) return;
            int    xp=event.getX();
            double time=xMapInv(xp) / wave.getSampleRate();
            if (ml == null) {
                me=wave.getMlfEntry();
                // A wave without a label entry gets a new one named after its file, which is also
                // added to SpdcShow.mlf when that is set.
                if (me == null) {
                  me = new MlfEntry();
                  wave.setMlfEntry(me);
                  me.setName(wave.getFileName());
                  if (SpdcShow.mlf != null) SpdcShow.mlf.add(me);
                }
                ml=me.add("L",time);
            } else {
                ml.setEnd(time);
                ml.order();
                ml=null;
                if (SpdcShow.mlf != null) SpdcShow.mlf.newChange();
            }
            int  borders[]=wave.getLabelBorders();
            String labels[]=wave.getLabelsForBorders();
            setXGrid(borders,labels);
            getTopLevelAncestor().repaint();
            return;
        }
        int xr = event.getX();
        end = xr;
        if (start > end) {
            int t = start;
            start = end;
            end   = t;
        }
        // A move of more than one pixel counts as a drag selection. The start is clamped at sample
        // 0, and the end is passed through wave.confirmEnd before use.
        if (Math.abs((end-start)) > 1) {
            xSelectionStart = xMapInv(start);
            if (xSelectionStart < 0) xSelectionStart = 0;
            xSelectionEnd = xMapInv(end);
            xSelectionEnd = wave.confirmEnd(xSelectionEnd);

            System.out.println("selection: "+ xSelectionStart + " to " + xSelectionEnd);
            getTopLevelAncestor().repaint();
	    if (autoSelectionPlay)
	      wave.play(xSelectionStart, xSelectionEnd);
        } else {

	// A plain click strictly inside the selection plays it. Otherwise, if the wave has segment
	// data, the clicked sample index is scaled by duration over sample count to find a segment,
	// and a valid segment id plays that segment.
	if (xSelectionStart < xMapInv(end) && xSelectionEnd > xMapInv(end)) {
	  System.out.println ("playing Selection");
	  wave.play(xSelectionStart,xSelectionEnd);	  
	}
        else if (wave.mE != null) {
	      int segId = wave.mE.GetSegment
		((xMapInv(end) * wave.duration())/wave.samples.length);
              if (segId > -1) {
		System.out.println("playing segment " + segId + "  " + wave.mE.words(segId));
		wave.playSeg(segId);
	    }
	}
      }
    }

    private boolean maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            if (verbose > 0) System.out.println("POPUP");
	  // Remembers the sample under the cursor so a later paste inserts there. Keyboard paste
	  // reuses the last value, or -1 if no popup has opened yet, which then acts like append.
	  xPosAtPopup = xMapInv(e.getX());
	  System.out.println("POPUP:xPos: "+xPosAtPopup);
	  popup.show(e.getComponent(),e.getX(),e.getY());
	  return true;
        }
        return false;
    }
} // END: inner class



       //Implement KeyListener interface
    public void keyPressed(KeyEvent ke) {
        char kp = ke.getKeyChar();
        if (verbose > 0) System.out.println("KEYEVENT pressed "+kp);
    }

    /**
     * Typed control characters become menu commands through a synthetic event passed to
     * actionPerformed, so each shortcut runs the same code as its menu item.
     */
    public void keyTyped(KeyEvent ke) {
        char c= ke.getKeyChar();
        int i=c;
        System.out.println("KEYEVENT typed: "+c+" ("+i+")");

	if (i==3) {
	    actionPerformed(new ActionEvent(this,0,copySelection));
	} else if (i==21) {
	    actionPerformed(new ActionEvent(this,0,undoCut));
	} else if (i==22) {
	    actionPerformed(new ActionEvent(this,0,paste));
	} else if (i==1) {
	    actionPerformed(new ActionEvent(this,0,setAllSelection));
	} else if (i==24) {
	    actionPerformed(new ActionEvent(this,0,cutSelection));
	} else if (i==9) {
	    actionPerformed(new ActionEvent(this,0,infoSelection));
	}

    }

    /**
     * Arrow keys produce no typed character, so they are handled here through key codes: up zooms
     * to the selection and down shows the whole wave.
     */
    public void keyReleased(KeyEvent ke) {
        if (verbose > 0) System.out.println("KEYEVENT released");
        int keyCode = ke.getKeyCode();
        System.out.println("key code = "+keyCode+" ("+KeyEvent.getKeyText( keyCode )+")");
	if (keyCode == KeyEvent.VK_UP) {
	    actionPerformed(new ActionEvent(this,0,zoomSelection));
	} else if (keyCode == KeyEvent.VK_DOWN) {
	    actionPerformed(new ActionEvent(this,0,zoomFullOut));
	}
    }



    Color sampleColor = Color.blue;



        /**
         * Location and size used by the positioned constructors.
         */
        int xsize=350,ysize=200,xpos=0,ypos=0;
        String name=null;

        // RELATIVE SIZE DIAGRAM
        double xl=0.0,xr=1.0, yu=0.01, yl=0.99;
        double ticRelHeight = 0.1; // relative height of xtics
        /**
         * Baseline position of the change star, in pixels from the panel's top left.
         */
        int xChangedPos = 8, yChangedPos = 25;

        /**
         * ABSOLUT SIZE, COMPUTED AT EVERY paint
         */
        int rectWidth=-1, plotLeft=-1, plotRight=-1, plotWidth=-1;
        /**
         * The computed layout stays at -1 until the first paint, so the mapping methods are only
         * meaningful after it.
         */
        int rectHeight=-1, plotUp=-1,   plotLow=-1, plotHeight=-1;
        int xPosAtPopup=-1;

        boolean graphMode   = false;
	boolean showSamples = false;
	

        // specify size of signed short value (on the y-axis !)
        double  xmin=0.0, xmax=5000.0;
        /**
         * The default y range covers most of the signed 16-bit value range; calcLocalYRange or
         * setYRange replace it.
         */
        double  ymin=-30000.0, ymax=30000.0;

        /**
         * Selection bounds in sample indices; -1 means nothing is selected.
         */
        int  xSelectionStart = -1;
        int  xSelectionEnd   = -1;

        int  plotRegionStart  = 0;
        /**
         * -1 means the whole wave and is resolved in paint.
         */
        int  plotRegionLength = -1;
        /**
         * Reapplied after each edit so the visible share of the wave stays the same as its length
         * changes.
         */
        int  lastZoom = 1;

        int    autoXgrid = 0; // set to nonzero value to get autoXGrid
        /**
         * xgrid and xlabel are parallel arrays of marker positions and their texts.
         */
        int    xgrid[]   = null;
        double ygrid[]   = null;
        String xlabel[]  = null;

        Wave   wave = null;

	ArrayList<FLine> lines = new ArrayList<FLine>();

        /**
         * Created on first use by the spectrum and info commands and reused afterwards.
         */
        SpectralView sv          = null;
        SelectionInfo si         = null;
        JPopupMenu popup;
        ArrayList<WaveViewListener> waveViewListener = new ArrayList<WaveViewListener>();
    } // END class
