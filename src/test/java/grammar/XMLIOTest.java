/*
 * Writes an SRGS grammar to a temporary file, loads it through the Graph constructor, and checks
 * the network built from it. The root rule becomes the graph and the other rule becomes a subgraph
 * that points back to it. Each rule starts at a null node at index 0 and ends at an end node. The
 * test then checks which word sequences the network accepts and the order of the semantic tags.
 */
package grammar;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading SRGS grammars (*.grm) through Graph(String). */
class XMLIOTest {
	/**
	 * The root rule is an optional "please", then "one" or "two", then the drink rule, then a tag;
	 * drink accepts "black coffee" as one two-word item or the token "tea".
	 */
	static final String GRM = "<?xml version=\"1.0\"?>\n"
		+ "<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" root=\"order\">\n"
		+ "<rule id=\"drink\"><one-of><item>black coffee</item><item><token>tea</token></item></one-of></rule>\n"
		+ "<rule id=\"order\"><item repeat=\"0-1\">please</item>\n"
		+ " <one-of><item>one</item><item>two <tag>count:2</tag></item></one-of>\n"
		+ " <ruleref uri=\"#drink\"/><tag>order</tag></rule>\n"
		+ "</grammar>\n";

	@TempDir Path dir;

	static boolean covers(Graph g, String s) {
		// The sentence is split on single spaces, so the words must be separated by exactly one
		// space.
		return g.entryInNetS(s.split(" "));
	}

	@Test
	void rulesBecomeGraphAndSubgraphs() throws Exception {
		Path p = dir.resolve("g.grm");
		Files.writeString(p, GRM);
		Graph g = new Graph(p.toString());
		assertEquals(p.toString(), g.getFileName());
		assertFalse(g.hasPositions());
		assertEquals(1, g.getSubgraphCount());
		Graph drink = g.getSubGraph("drink");
		assertSame(g, ((SubGraph) drink).getTopGraph());
		// every rule runs from a !NULL start node at index 0 to a !NULL end node
		for (Graph r : List.of(g, drink)) {
			Node[] n = r.getNodes();
			assertEquals(0, r.startNode);
			assertEquals(Graph.NULLNODE, n[0].getName());
			for (Node m : n) assertFalse(m.hasSuccessor(n[0]));
			assertTrue(r.getNode(r.endNode).isEndNode());
		}
		// The rule reference's id is not entered as a word of the vocabulary.
		assertFalse(g.getWords().contains("drink"));

		assertTrue(covers(g, "one black coffee"));
		assertTrue(covers(g, "please two tea"));
		// The repeat of 0-1 lets "please" appear at most once.
		assertFalse(covers(g, "please please one tea"));
		// "coffee" alone fails because the drink item is the whole sequence "black coffee".
		assertFalse(covers(g, "one coffee"));
		assertFalse(covers(g, "one two tea"));
		assertFalse(covers(g, "one"));

		// tags belong to the node before them: a word and the rule reference
		assertTrue(covers(g, "two tea"));
		assertEquals(List.of("count:2", "two", "order", "tea"), g.getSemanticTags());
	}
}
