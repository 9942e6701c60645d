package lormetix;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
   Simple display of an audio level meter using 16 LEDs.
*/
public class JMeter extends JPanel implements WGDListener {
  int verbose = 0;
  int nSeg = 16;         // number of segments of the LED Meter
  int statusTextHeight = 0;
  double level = 0;      // indicated level
  /**
   * 16 segments over 30..80 gives delta 3.125. Segment i lights when level > 30 + i*3.125, so the
   * bottom segment needs above 30 and the top above 76.875.
   */
  double minLevel = 30;  // range of levels
  double maxLevel = 80;
  boolean[] on = new boolean[nSeg]; // determines whether segment is on or off  
  boolean allnew = false;  // indicates an empty meter  
  boolean recording = false;
  /** Standard constructor. Sets all display parameters. */
  public JMeter() {
    setOpaque( true );
    setBackground( Color.lightGray );
    setSize( 100, 280 );
    setLocation( 500, 0 );
    allnew = true;
    setVisible( true );
    // segment 0 is always on!
    on[0] = true;
    for( int i = 1; i < nSeg; i++ )
      on[i] = false;
  }
  /** Set the current level to be displayed.*/
  public void setLevel( double l ) { 
    level = l;
    repaint();
  }
  /** Request an empty meter on the next drawing. */
  public void resetDisplay() {
    allnew = true;
  }
  /** flag: recording active. */
  public void setRecordingOn() {
    recording = true;
    repaint();
  }
  /** flag: recording not active. */
  public void setRecordingOff() {
    recording = false;
    repaint();
  }
  /** Actual drawing of the meter . */
  public void paintComponent( Graphics g ) {
    int maxX = getSize().width - getInsets().left - getInsets().right;
    double xBorder = 0.125;
    int xpos  =  getInsets().left+(int)(xBorder*maxX);
    int xSize =  (int)((1.0-2.0*xBorder)*maxX );
    int yExtraTop = 5;
    // A segment on/off depending on level
    double delta = (maxLevel-minLevel)/nSeg;
    // The whole panel is cleared on every paint, so each lit segment must be filled again.
    g.clearRect( 0, 0, getSize().width, getSize().height );
    // check size of text string
    FontMetrics fm = g.getFontMetrics();
    statusTextHeight = fm.getHeight();
    // indicate recording or not
    int xrPos = getInsets().left;
    int yrPos = getSize().height - getInsets().bottom;
    g.clearRect( xrPos, yrPos-statusTextHeight, maxX, statusTextHeight );
    if( recording )
      g.drawString( "Recording", xrPos, yrPos );
    else
      g.drawString( "Paused", xrPos, yrPos );
    int maxY = getSize().height - getInsets().top - getInsets().bottom - statusTextHeight;
    maxY -= yExtraTop;
    // Integer division. Each block takes 70% of its slot, leaving a gap between blocks.
    int segheight = maxY/nSeg;
    int ySize = (int)(0.7*segheight);
    // An empty display only used in the beginning
    if( allnew ) {
      // on[0] is always on! 
      for( int i = 1; i < nSeg; i++ )
	on[i] = false;
    }
    // border of meter
    int ypos = getInsets().top+yExtraTop;
    g.drawRect( xpos-1, ypos-1, xSize+2, maxY+2 );
    // block at lowest position (shifted from bottom due to border)
    ypos = (int)(maxY - 0.3*segheight) + getInsets().top+yExtraTop;
    g.setColor( Color.green );
    for( int i = 0; i < nSeg; i++ ) {
      // nSeg*2/3 is 10 in integer arithmetic, so segments 11 to 15 are red.
      if( i > nSeg*2/3 )
	g.setColor( Color.red );
      if( level > minLevel + i*delta ) {
	// block is on
	if( ! on[i] ) {
	  // changed: from off to on!
	  on[i] = true;
	}
	// the panel was cleared: draw every block that is on
	g.fillRect( xpos, ypos, xSize, ySize );
      } else {
	// level below current value, switch off
	if( on[i] ) {
	  // changed from on to off
	  g.clearRect( xpos, ypos, xSize, ySize );
	  on[i] = false;
	}
      }
      ypos -= segheight;
    }
  }
}
