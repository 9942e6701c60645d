/*
 * Shows an utterance's waveform in an AWT window as a blue outline, with its length in
 * milliseconds and its peak absolute amplitude written above it. Every constructor first calls the
 * no-argument one to set up window closing and the background. Each then places and sizes the
 * window, from fixed values, a WinInfo or the GlobalParams entry "UttPlot", and hands a wave to
 * ref through InsertWave. paint reads ref on every repaint, so setUtt changes what the next
 * repaint shows.
 */
package lormetix;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

public class UttPlot extends Frame
  {

  Utterance ref = new Utterance( "Test" );

  int xsize = 350;
  int ysize = 200;

  int verbose = 0;
  int sampRate = 8000;

  GlobalParams GloPa;

  public static void main( String [] argv )
  {
    String name1 = "samples/in.voc";

    Utterance in = new Utterance( "Test" );
    // If reading fails, only a message is printed and the window still opens with whatever in
    // holds.
    try {in.ReadWave( name1 );}
    catch( IOException e )
      {
      System.out.println( "No such file: "+name1 );
      }


    UttPlot p = new UttPlot( in );
    p.setVisible( true );

  } // main()


  public UttPlot()
  {
    super( "Utterance" );
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent event )
      {
        setVisible( false );
        dispose();
      } // windowClosing
    } // inner class
    ); // addWindowListener()
    setBackground( Color.lightGray );
  } // UttPlot()

  public UttPlot( Utterance utt, WinInfo WI )
  {
    this();
    setLocation( WI.xloc, WI.yloc );
    setSize( WI.xsize , WI.ysize );
    ref.InsertWave( utt.retrieveWave() );
  }

  public UttPlot( Utterance utt )
  {
    this();
    setLocation( 600, 0 );
    setSize( xsize, ysize );
    ref.InsertWave( utt.retrieveWave() );
  } // UttPlot( utt )

  public UttPlot( GlobalParams GP, Utterance utt )
  {
    this();
    addComponentListener( new MyComponentAdapter( GP, "UttPlot" ) );
    GloPa = GP;
    // Without GlobalParams, sampRate keeps its default of 8000, which sets the duration shown.
    sampRate = GloPa.SampFreq();
    WinInfo WI = GloPa.getWinInfo( "UttPlot" );
    setLocation( WI.xloc, WI.yloc );
    setSize( WI.xsize , WI.ysize );

    ref.InsertWave( utt.retrieveWave() );
  }

  public UttPlot( GlobalParams GP )
  {
    this();
    addComponentListener( new MyComponentAdapter( GP, "UttPlot" ) );
    GloPa = GP;
    sampRate = GloPa.SampFreq();
    WinInfo WI = GloPa.getWinInfo( "UttPlot" );
    setLocation( WI.xloc, WI.yloc );
    setSize( WI.xsize , WI.ysize );
  }

  public void setUtt( Utterance utt )
  {
    ref.InsertWave( utt.retrieveWave() );
  }


  public void paint( Graphics g )
  {
    int rectWidth = getSize().width;
    int rectHeight = getSize().height;

    double ymax = 0;

    g.setColor( Color.blue );

    Polygon polygon = new Polygon();
    int x = 0;
    int y = rectHeight/2;
    polygon.addPoint( x, y );

    int nsam = ref.getWave().length;
    if (verbose>0 ) System.out.println( "nsam = "+nsam );
    for (int i=0; i<nsam; i++)
    {
      // ymax ends as the largest absolute sample value, starting from 0.
      if ( ref.getWave()[i] > ymax ) ymax = ref.getWave()[i];
      if ( ref.getWave()[i] < -ymax ) ymax = -ref.getWave()[i];
    }

    // Integer arithmetic truncates: 4000 samples at 8000 Hz gives 500 msec.
    int dur = nsam*1000/sampRate;
    String info = "len: "+dur+"msec";
    info += "    max: "+(int)ymax;
    g.drawString( info, 15,getInsets().top+15 );
    if (verbose>0 ) System.out.println( info );


    if (verbose>0 ) System.out.println( "ymax = "+ymax );


    // scale the peak amplitude to 75% of half the window height
    double factor = rectHeight/ymax  /2 *0.75;

    for (int i=0; i<nsam; i++)
    {
      // Spreads the samples evenly over the window width, multiplying before dividing.
      x = i*rectWidth/nsam;
      y = (rectHeight/2)  -  (int)(ref.getWave()[i]*factor);
      polygon.addPoint( x, y );
    }

    // Ends on the midline at the right edge, so the edge drawPolygon adds back to the first point
    // runs along the midline.
    polygon.addPoint( rectWidth, rectHeight/2 );
    g.drawPolygon( polygon );

  }


} // class
