/*
 * Draws an arrow from start to end on the given Graphics2D: the shaft and a filled triangular head
 * in colour c. The polygon itself receives four points lying 10 pixels around the start and end
 * points.
 */
package grammar;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;

/**
 * Arrow in 2D from a start point to an end point
 */
public class Arrow2D extends Polygon {
    public Arrow2D(Graphics2D g2, Color c, int startX, int startY, int endX, int endY) {
	Color nixColor = new Color(0,0,0,0);
	double dy = endY - startY;
	double dx = endX - startX;
	double len = Math.sqrt((startY-endY)*(startY-endY)+(startX-endX)*(startX-endX));	
	// The head side is a fifth of the line length, clamped to 8..15; e.g. a 100-pixel line gives
	// 20, clamped to 15.
	len /= 5;
	if(len < 8) len = 8;
	else if(len > 15) len = 15;
	double gr = Math.atan(dy/dx);
	double gr1 = gr + Math.PI/12.,
	    gr2 = gr - Math.PI/12.;
	int deltaX1 = (int)(len * Math.cos(gr1)),
	    deltaX2 =  (int)(len * Math.cos(gr2));
	int deltaY1 = (int)(len * Math.sin(gr1)),
	    deltaY2 =  (int)(len * Math.sin(gr2));
	
	int [] starX = new int [3];
	int [] starY = new int [3];
	
	// atan only yields angles between -90 and 90 degrees, so for arrows pointing left the offsets
	// are added rather than subtracted to keep the head at the end point.
	if (endX >= startX) {
	    starX[0]= endX;
	    starX[1]= endX-deltaX1;
	    starX[2]= endX-deltaX2;
	    
	    starY[0]= endY;
	    starY[1]= endY-deltaY1;
	    starY[2]= endY-deltaY2;
	    
	} else {
	    starX[1]= endX;
	    starX[0]= endX+deltaX1;
	    starX[2]= endX+deltaX2;
	    
	    starY[1]= endY;
	    starY[0]= endY+deltaY1;
	    starY[2]= endY+deltaY2;
	}
	
	
	g2.setColor(c);
	g2.drawLine(startX, startY, endX, endY);
	g2.fillPolygon(starX, starY, 3);	  
	// Leaves the graphics context set to a fully transparent colour.
	g2.setColor(nixColor);
	// Polygonumriss um die Pfeillinie
	
	if(endY > startY)  {
	    addPoint(startX,startY-10);
	    addPoint(startX-10,startY);
	    addPoint(endX,endY+10);
	    addPoint(endX+10,endY);
	    
	} else {
	    addPoint(startX,startY+10);
	    addPoint(startX-10,startY);
	    addPoint(endX,endY-10);
	    addPoint(endX+10,endY);
	}
	
    }
}
