/*
 * Wraps an array of Nodes so it can be placed on an AWT Clipboard. Two flavors are offered: the
 * node flavor returns the array itself, and the string flavor returns each node's toString
 * followed by a space. nodeFlavor is static and is rebuilt by every constructor. Because
 * supportedFlavors is initialized before the constructor body runs, the constructor patches slot 0
 * afterwards.
 */
package grammar;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class
NodeSelection implements Transferable, ClipboardOwner {

    /**
     * Shared by all instances, so the most recently constructed selection decides what
     * getTransferData compares against.
     */
    public static DataFlavor nodeFlavor;
    private DataFlavor[] supportedFlavors = { nodeFlavor, DataFlavor.stringFlavor };
    private Node[] nodes;

    public
	NodeSelection( Node[] n ) {
        nodes = n;
		// A flavor whose representation class is Node[].
		nodeFlavor = new DataFlavor( nodes.getClass(), "Node" );
		// the field initializer ran before nodeFlavor was set
		supportedFlavors[0] = nodeFlavor;
    }

    // 
    // data output
    // 

    public synchronized DataFlavor[]
	getTransferDataFlavors() {
        // Returns the internal array, not a copy.
        return supportedFlavors;
    }
    public boolean
	isDataFlavorSupported( DataFlavor reqFlavor ) {
        for ( int i=0; i<supportedFlavors.length; ++i ) {
            if ( reqFlavor.equals( supportedFlavors[i] ) ) {
            	return true;
            }
        }
        return false;
    }
    public synchronized Object
    getTransferData( DataFlavor parFlavor )
	throws UnsupportedFlavorException {
        if ( parFlavor.equals(nodeFlavor) ) {
            return nodes;
        } else
			if ( parFlavor.equals(DataFlavor.stringFlavor) ) {
				String r = new String("");
				for ( int i=0; i<nodes.length; ++i ) {
					// For two nodes the result is "<first> <second> ", with a trailing space.
					r += nodes[i] + " ";
				}
				return r;
			} else {
				// Any flavor other than the two supported ones is rejected.
				throw new UnsupportedFlavorException( parFlavor );
			}
    }
    public void
	lostOwnership( Clipboard parClipboard,
				   Transferable parTransferable ) {
        System.out.println( "Lost ownership" );
    }

	//-------------------------------------------------------------------------------------
	/**
	 * Round trip of two Nodes through a local clipboard.
	 */
    public static void
	main( String args[] ) throws Exception {
		Node[] w = new Node[2];
		w[0] = new Node("1");
		w[1] = new Node("2");
		NodeSelection a = new NodeSelection( w );
		Clipboard clip = new Clipboard("Example2");
		// The selection acts as both contents and owner, so lostOwnership prints once other
		// contents replace it.
		clip.setContents( a, a );
		Transferable t = clip.getContents( a );
		try {
			// A freshly built flavor still matches, because DataFlavor.equals compares MIME type
			// and representation class rather than identity.
			Node[] z = (Node[])( t.getTransferData(new DataFlavor( w.getClass(), "Node" )) );
			for ( int i=0; i<z.length; ++i) {
				System.out.println( ""+z[i] + " " );
				z[i].print();
			}
			System.out.println( t.getTransferData( DataFlavor.stringFlavor ) );
		}
		catch( Exception e ) { e.printStackTrace(); }
    }
}
