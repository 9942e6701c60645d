package grammar;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Contains the history, etc. of a searched NodeGraph, shall be the Node in
 * a SearchGraph expansion.
 */
public class
SearchNode {
	Node node = null;
	SearchNode exit = null;
	int SGid = 0;
	ArrayList<SearchNode> history = null;
	/**
	 * Label of the subgraph exited by this node.
	 * Initialized to -1, if no subgraph inbetween.
	 */
	int subLabel = -1;

	SearchNode( Node n ) { node = n; history = new ArrayList<SearchNode>(); }
	SearchNode( Node n, Node ne ) { node = n; exit=new SearchNode(ne); }
	SearchNode( Node n, SearchNode ne ) { node = n; exit=ne; }
	Node getNode() { return node; }
	SearchNode getExitNode() { return exit; }
	int getID() { return SGid; }
	void setSubLabel( int l ) { subLabel=l; }
	ArrayList<SearchNode> getHistory() { return history; }
	public Vector getSuccessors() { return node.getSuccessors(); }
	void initHistory() { history = new ArrayList<SearchNode>(); }
	/**
	 * Copies the history of <code>ne</code> and appends <code>ne</code>,
	 * if <code>ne</code> has a history.
	 */
	void setHistory( SearchNode ne ) {
		if ( ne.history != null ) {
			history = new ArrayList<SearchNode>( ne.history );
			history.add( ne );
		}
	}
	void printHistory() {
		if ( history==null ) {
			System.out.println( "No History!" );
			return;
		}
		System.out.println( "History:" );
		int i;
		for ( i=0; i<history.size(); ++i ) {
			Node n = history.get(i).getNode();
			System.out.println( ""+i+": "+n.getName()+" s: "+n.getSemTag() );
		}
		System.out.println( ""+i+": "+node.getName()+" s: "+node.getSemTag() );
	}
}
