package grammar;

import java.awt.Rectangle;
import java.awt.Shape;

import utils.SEUtils;

/**
 * The drawn form of a node: shape and hit box
 */
class VNode {
    Node node;
    Shape shape;
    Rectangle rectangle;

    VNode(Node n) {
	node = n;
	// until the first drawing: a box guessed from the name
	rectangle = new Rectangle(n.getXPos() - ShowNodes.xRectBorder, n.getYPos() - 15,
	    7 * SEUtils.noNull(n.getName()).length() + 2 * ShowNodes.xRectBorder, 15 + 2 * ShowNodes.yRectBorder);
	shape = rectangle;
    }

    Node getNode() { return node; }

    Rectangle getRectangle() { return rectangle; }

    double getXCenter() { return rectangle.getCenterX(); }

    void setShape(Shape s) {
	shape = s;
	rectangle = s.getBounds();
    }
}
