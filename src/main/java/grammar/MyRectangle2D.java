/*
 * Rectangle that keeps four edge-midpoint anchors (east, west, south, north), recomputed from its
 * int bounds on each setRect call; getAnchorPoints returns that same array.
 */
package grammar;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

class MyRectangle2D extends Rectangle {

    /**
     * Entries stay null until setRect is first called.
     */
    Point2D.Double[] points=new Point2D.Double[4];

@Override
public void setRect(double x, double y, double w, double h) {
    super.setRect(x, y, w, h);
    points[0]=new Point2D.Double(getMaxX(), getCenterY());//east
    points[1]=new Point2D.Double(getMinX(), getCenterY());//west
    points[2]=new Point2D.Double(getCenterX(),getMaxY());//south
    points[3]=new Point2D.Double(getCenterX(),getMinY());//north
}        
    
Point2D.Double[] getAnchorPoints(){
    return points;
}

}
