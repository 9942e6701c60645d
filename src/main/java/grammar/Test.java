/*
 * Gives ActionClass empty handlers for subclasses to override; start only prints a message.
 */
package grammar;

public abstract class Test implements ActionClass
{
    public void setNode(Node n) {}
    public void start() {System.out.println("Start in class Test");}
    public void receiveMessage(Node node, String text) {}
    public void setShowNode(ShowNodes sn) {}

}
