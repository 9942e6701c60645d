/*
 * Runs the command line tools CheckMlfSeq, Node, Mlf and Graph on the small lattice and MLF texts
 * below, which are written into a JUnit temporary folder, and then checks the files or standard
 * output the tools produce. The write and read helpers resolve names against that per-test folder,
 * so no test sees another test's files. The Node counters are static, so the tree test clears them
 * before it runs the tool. The zoom test runs the zoom on its own thread, because the notice it
 * raises would block until that notice is closed.
 */
package grammar;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line tools CheckMlfSeq, Node, Mlf and Graph. */
class GrammarToolsTest {
	/**
	 * A subgraph named drink, with the paths coffee and tea, ends at the "." line; the main net
	 * after it accepts one or two followed by node 3, whose L=drink refers to that subgraph.
	 */
	static final String LAT = "SUBLAT=drink\nN=4 L=4\nI=0 W=!NULL\nI=1 W=coffee s=drink\nI=2 W=tea\nI=3 W=!NULL\n"
		+ "J=0 S=0 E=1\nJ=1 S=0 E=2\nJ=2 S=1 E=3\nJ=3 S=2 E=3\n.\n\n"
		+ "N=5 L=5\nI=0 W=!NULL\nI=1 W=one\nI=2 W=two\nI=3 L=drink\nI=4 W=!NULL\n"
		+ "J=0 S=0 E=1\nJ=1 S=0 E=2 a=0.5\nJ=2 S=1 E=3\nJ=3 S=2 E=3\nJ=4 S=3 E=4\n";
	/**
	 * Entry a is "one coffee", b carries times and a score for "two tea", c is "one milk" with the
	 * alternative "one tea" after ///, and d is "two coffee".
	 */
	static final String MLF = "#!MLF!#\n\"*/a.lab\"\none\ncoffee\n.\n\"*/b.lab\"\n0 100 two\n100 900 tea -3.5\n.\n"
		+ "\"*/c.lab\"\none\nmilk\n///\none\ntea\n.\n\"*/d.lab\"\ntwo\ncoffee\n.\n";

	@TempDir Path dir;

	/**
	 * Returns the full path, so the result can be passed straight to a tool as an argument.
	 */
	String write(String name, String text) throws Exception {
		Path p = dir.resolve(name);
		Files.writeString(p, text);
		return p.toString();
	}

	List<String> read(String name) throws Exception {
		return Files.readAllLines(dir.resolve(name));
	}

	@Test
	void checkMlfSeqListsCoveredAndFailedEntries() throws Exception {
		String net = write("net.lat", LAT), mlf = write("t.mlf", MLF);
		// The four -o options name the output files for accepted entries, failed entries, covered
		// sentences and sentences not covered; the net and the MLF follow them.
		CheckMlfSeq.main(new String[] {"-oh", dir + "/hits", "-of", dir + "/fails", "-oc", dir + "/cov",
			"-on", dir + "/notcov", net, mlf});
		assertEquals(List.of("*/a.lab", "*/b.lab", "*/d.lab"), read("hits"));
		// only the first transcription of an entry counts
		assertEquals(List.of("*/c.lab"), read("fails"));
		// The covered file also holds the two and tea sentences, so only one line is checked: the
		// sentence, a tab, and its count of 1.
		assertTrue(read("cov").contains("one coffee \t1"));
		assertEquals(List.of("one milk \t1"), read("notcov"));
	}

	@Test
	void nodeBuildsPrefixTreeLattice() throws Exception {
		// the tool counts the nodes of its own run, as in a fresh JVM
		Node.count = 0; Node.nArc = 0;
		String list = write("list.txt", "one coffee\none tea\n\ntwo tea\n");
		// With -p the written lattice carries node positions, as hasPositions confirms below.
		Node.main(new String[] {"-p", list, dir + "/tree.lat"});
		Graph g = new Graph(dir + "/tree.lat");
		assertTrue(g.hasPositions());
		// The check frames the sentence with pau at both ends.
		assertTrue(g.entryInNet(new String[] {"pau", "one", "tea", "pau"}));
		assertFalse(g.entryInNet(new String[] {"pau", "two", "coffee", "pau"}));
		// common prefixes share their node
		int ones = 0;
		// "one coffee" and "one tea" begin with the same word, so exactly one node named one
		// should exist.
		for (Node n : g.getNodes()) if (n.getName().equals("one")) ones++;
		assertEquals(1, ones);
	}

	@Test
	void mlfWritesVocabulary() throws Exception {
		// Mlf writes dict.txt into the working directory rather than the temp folder, so the
		// finally block deletes it.
		File dict = new File("dict.txt");
		try {
			Mlf.main(new String[] {write("t.mlf", MLF)});
			List<String> words = Files.readAllLines(dict.toPath());
			assertTrue(words.containsAll(List.of("coffee", "milk", "one", "tea", "two")));
			// Comparing the list with a sorted copy of itself shows that the words are written in
			// sorted order.
			assertEquals(words.stream().sorted().toList(), words);
		} finally {
			dict.delete();
		}
	}

	@Test
	void graphPrintsNetworkAndLevels() throws Exception {
		// Graph.main prints to System.out, so the stream is swapped for a buffer and restored in
		// finally, even if the tool throws.
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		try {
			Graph.main(new String[] {write("net.lat", LAT)});
		} finally {
			System.setOut(old);
		}
		String out = b.toString();
		assertTrue(out.contains("SUBLAT=drink"));
		assertTrue(out.contains("Node: drink  3  SUBGRAPH"));
		// The main net's longest path, 0→1→3→4, has three arcs.
		assertTrue(out.contains("Maxlevel = 3"));
	}

	@Test
	void checkMlfReportsUnreadableFile() throws Exception {
		// The MLF file does not exist; checkMlf reports this in its returned text instead of
		// throwing.
		String result = new Graph(write("net.lat", LAT)).checkMlf(dir + "/none.mlf");
		assertTrue(result.startsWith("Error, MlfReader failed for"));
	}

	@Test
	void zoomMovesAllNodesOrNone() throws Exception {
		// Zooming by 1.2 would put node 1 at 840 and node 2 at 900, both past 800, while node 0
		// would reach 120.
		Graph g = new Graph(write("pos.lat", "N=3 L=2\nI=0 W=!NULL x=100 y=100\nI=1 W=one x=700 y=100\n"
			+ "I=2 W=!NULL x=750 y=100\nJ=0 S=0 E=1\nJ=1 S=1 E=2\n"));
		Set<Window> dialogs = new HashSet<>();
		// zoom runs off the test thread, because the notice it shows would block the caller until
		// it is closed.
		Thread t = new Thread(() -> g.zoom(1.2));
		t.start();
		while (t.isAlive()) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && dialogs.add(w)) SwingUtilities.invokeLater(w::dispose);
			Thread.sleep(50);
		}
		// two nodes would pass 800: one notice, no node moved
		assertEquals(1, dialogs.size());
		assertEquals(100, g.getNodes()[0].getXPos());
		assertEquals(700, g.getNodes()[1].getXPos());
		// Shrinking needs no notice, so it runs directly: 100/1.2 gives 83 and 750/1.2 gives 625
		// after truncation.
		g.zoom(1 / 1.2);
		assertEquals(83, g.getNodes()[0].getXPos());
		assertEquals(625, g.getNodes()[2].getXPos());
	}
}
