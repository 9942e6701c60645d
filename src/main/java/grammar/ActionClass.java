package grammar;

/**
 * This interface defines actions for a node
 */
public interface ActionClass {
    /** The start of the action of the node */
    public void start();
    /** Receives messages per node */
    public void receiveMessage(Node sendNode, String text);
    /** Termination of action */
    public void finishMessage();
    /** set the node */
    public void setNode(Node startNode);
    /** set the node display */
    public void setShowNode(ShowNodes s);

    
}
