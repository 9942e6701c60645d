package grammar;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * All the information to send a string from one action to another 
 */
public class
Paket implements Runnable {

	static int animationCount = 20;
	static int sleepTime = 100;
	VNode from;
	VNode to;
	ShowNodes showNodes;
	private double x;
	private double y;
	private double startX;
	private double startY;
	private double dx;
	private double dy;
	Thread th;
	String text;

	public double getX() { return x; }
	public double getY() { return y; }

	public Paket( VNode from, VNode to, String text, ShowNodes showNodes ) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.showNodes = showNodes;
	}

	public Thread
	start() {
		Rectangle2D rfrom = from.getRectangle();
		Rectangle2D rto = to.getRectangle();
		Point2D p1 = showNodes.getClosest( rfrom, rto );
		Point2D p2 = showNodes.getClosest( rto, rfrom );
		startX = p1.getX();
		startY = p1.getY();
		dx = (p2.getX()-startX) / animationCount;
		dy = (p2.getY()-startY) / animationCount;
		th = new Thread(this);
		th.start();
		return th;
	}

	/**
	 * The active run method will first create a sequence of repaints
	 * and make it disappear at the end.
	 * Then the message is delivered to the receiving action.
	 */
	public void
	run() {
		for ( int i=0; i<animationCount; ++i ) {
			x = startX + i*dx;
			y = startY + i*dy;
			showNodes.repaint();
			// ____________________
			try {
				Thread.sleep(sleepTime);
			} catch( InterruptedException e ) {
			}
		}
		// ============================================
		Node startNode = from.getNode();
		Node endNode = to.getNode();
		showNodes.removePaket( this );
		endNode.getActionClass().receiveMessage( startNode, text );
		startNode.getActionClass().finishMessage();
	}

}  // end of Paket
