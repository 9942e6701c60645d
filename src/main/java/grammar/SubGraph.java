/*
 * A graph nested inside a top graph, delegating every subgraph lookup and registration to that top
 * graph so all nested graphs share one registry.
 */
package grammar;

import java.util.ArrayList;

public class SubGraph extends Graph 
{
    Graph
	topGraph;

    /**
     * Leaves topGraph null, so setTopGraph must be called before any subgraph method here.
     */
    public SubGraph(Node[] n) 
    {
	super(n);
    }

    public SubGraph(Graph t) 
    {
	topGraph = t;
    }

    ArrayList<Graph> getSubGraphs() {return topGraph.getSubGraphs();}
    int getSubgraphCount() {return topGraph.getSubgraphCount();}
    void addSubGraph(Graph g) {topGraph.addSubGraph(g);}
    Graph getSubGraph(String name) {return topGraph.getSubGraph(name);}
    Graph getTopGraph() {return topGraph;}
    void setTopGraph(Graph g) {topGraph = g;}
}
