package grammar;

import java.io.Serializable;

/**
 * links between nodes (arcs in a graph) addressing the target
 * node.
 *
 */
public class Link implements Serializable {
    Node node; // addressed node
    double weight = Double.NaN;
    boolean hasWeight = false;

    Link() {
	}
    
    Link(Node n) {
    	node = n;
    }
    /**
     * Constructor with weight for a link.
     * @param node
     * @param weight
     */
    public Link(Node node, double weight) {
		this.node = node;
		this.weight = weight;
	}
    
    /**
     * return the node this link points to.
     * @return
     */
    Node getNode() {
    	return node;
    }
    
    /**
     * set the weight of this arc
     */
    void setWeight(double w) {
    	weight = w;
    	hasWeight = true;
    }
    
    /**
     * return the weight of the arc
     * @return
     */
    double getWeight() {
    	return weight;
    }
    
    /**
     * return true if a weight has been set with setWeight
     * @return
     */
    boolean hasWeight() {
    	return hasWeight;
    }
}
