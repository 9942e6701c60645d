/*
 * Drives the ShowGraph editor as a user would, mostly by passing action command strings to its
 * actionPerformed and by sending synthetic mouse events to the canvas sn, always on the Swing
 * event thread through invokeAndWait so that the assertions see the finished result. Modal boxes
 * are opened with invokeLater instead, then found by polling Window.getWindows through waitFor.
 * Each test records the windows that already exist before it starts, and afterwards disposes of
 * every window it opened and clears the static Host.hostArea. The packet test also shortens the
 * static Paket.sleepTime and restores it when done.
 */
package grammar;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The graph editor ShowGraph: start, menus, canvas, packet simulation. */
class ShowGraphTest {
	/**
	 * Each node names its action class with a=, and every link appears in both directions, giving
	 * the chain A–Hub–LB–B, the pair R1–R2 and a link from Hub to R1.
	 */
	static final String HOSTS = "N=6 L=10\nI=0 W=A x=20 y=60 a=grammar.Host\nI=1 W=H x=100 y=60 a=grammar.Hub\n"
		+ "I=2 W=L x=180 y=60 a=grammar.LB\nI=3 W=B x=260 y=60 a=grammar.Host\n"
		+ "I=4 W=R1 x=100 y=140 a=grammar.DVRouter\nI=5 W=R2 x=180 y=140 a=grammar.DVRouter\n"
		+ "J=0 S=0 E=1\nJ=1 S=1 E=0\nJ=2 S=1 E=2\nJ=3 S=2 E=1\nJ=4 S=2 E=3\nJ=5 S=3 E=2\n"
		+ "J=6 S=4 E=5\nJ=7 S=5 E=4\nJ=8 S=1 E=4\nJ=9 S=4 E=1\n";

	@TempDir Path dir;
	/**
	 * Set by each test; the helpers below all act on it.
	 */
	ShowGraph sg;

	String write(String name, String text) throws Exception {
		Path p = dir.resolve(name);
		Files.writeString(p, text);
		return p.toString();
	}

	void cmd(String c) throws Exception {
		// invokeAndWait returns only after the handler has run, and it wraps any exception from
		// the handler, so that exception fails the test.
		SwingUtilities.invokeAndWait(() -> sg.actionPerformed(new ActionEvent(sg, 0, c)));
	}

	void mouse(int id, int x, int y, int button) throws Exception {
		// The popup-trigger flag is set only when the right button is pressed, matching how a
		// right-click reaches the canvas.
		MouseEvent e = new MouseEvent(sg.sn, id, 0, 0, x, y, 1, button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, button);
		SwingUtilities.invokeAndWait(() -> {
			// The event goes straight to the canvas listener methods rather than through the event
			// queue.
			if (id == MouseEvent.MOUSE_PRESSED) sg.sn.mousePressed(e);
			else sg.sn.mouseReleased(e);
		});
	}

	void canvas(String c) throws Exception {
		SwingUtilities.invokeAndWait(() -> sg.sn.actionPerformed(new ActionEvent(sg.sn, 0, c)));
	}

	String output(String c) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		try {
			cmd(c);
		} finally {
			System.setOut(old);
		}
		return b.toString();
	}

	static Node node(Graph g, String name) {
		for (Node n : g.getNodes()) if (name.equals(n.getName())) return n;
		return null;
	}

	List<String> words() {
		// Returns the entries of the word list panel as strings, in display order.
		return Arrays.stream(sg.wordListPanel.model.toArray()).map(String::valueOf).toList();
	}

	JMenuItem menuItem(String command) {
		// Searches every menu for an item with this action command and returns null if none
		// matches.
		for (Component m : sg.getJMenuBar().getComponents())
			for (Component i : ((JMenu) m).getMenuComponents())
				if (i instanceof JMenuItem && command.equals(((JMenuItem) i).getActionCommand())) return (JMenuItem) i;
		return null;
	}

	static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
		// Polls for up to 200 × 50 ms, which is 10 s, and then asserts once more, so a timeout
		// fails the test.
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(c.getAsBoolean());
	}

	List<Window> before;

	@BeforeEach
	void windows() {
		before = Arrays.asList(Window.getWindows());
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Only windows opened during the test are disposed of, so windows created elsewhere
			// are left alone.
			for (Window w : Window.getWindows()) if (!before.contains(w)) w.dispose();
		});
		Host.hostArea = null;
	}

	@Test
	void startsWithGrammarFile() throws Exception {
		ShowGraph.main(new String[] {write("g.grm", XMLIOTest.GRM)});
		// main does not return the frame, so it is looked up among the ShowGraph frames that are
		// still displayable.
		for (Frame f : Frame.getFrames()) if (f instanceof ShowGraph && f.isDisplayable()) sg = (ShowGraph) f;
		assertTrue(sg.isVisible());
		assertEquals(9, sg.graph.getNodeCount());
		// the grammar has no positions: the tree layout places it
		assertTrue(node(sg.graph, "please").getXPos() > node(sg.graph, Graph.NULLNODE).getXPos());
		assertEquals(List.of("black", "coffee", "one", "please", "tea", "two"), words().stream().sorted().toList());
		assertTrue(sg.infoLabel.getText().contains("1 subgraphs"));
		assertTrue(sg.fbm.saveMenuItem.isEnabled());
	}

	@Test
	void menusSaveStateAndShowActions() throws Exception {
		String lat = write("net.lat", "N=4 L=4\nI=0 W=!NULL\nI=1 W=x\nI=2 W=pau\nI=3 W=!NULL\n"
			+ "J=0 S=0 E=1\nJ=1 S=1 E=2\nJ=2 S=1 E=3\nJ=3 S=2 E=3\n");
		Graph g = new Graph();
		g.add(new Node(Graph.NULLNODE));
		g.add(new Node(Graph.NULLNODE));
		sg = new ShowGraph(g, new Properties());
		// no file name: Save is off until a file is loaded, and off again after New
		assertFalse(sg.fbm.saveMenuItem.isEnabled());
		// The RF_ command carries the file path after its prefix and loads that lattice.
		cmd("RF_" + lat);
		assertTrue(sg.fbm.saveMenuItem.isEnabled());
		assertEquals(4, sg.graph.getNodeCount());
		// a lattice without positions is laid out as at start
		assertNotEquals(0, node(sg.graph, "x").getXPos());

		for (String c : List.of("Info", "Branch", "Prune")) assertNotNull(menuItem(c), c);
		assertTrue(output("Branch").contains("average branching:  1.0"));
		SwingUtilities.invokeAndWait(() -> menuItem("Prune").doClick());
		// x had two successors, pau and the end node; after Prune only one is left.
		assertEquals(1, node(sg.graph, "x").successorsCount());

		cmd("D_New");
		assertFalse(sg.fbm.saveMenuItem.isEnabled());
		assertEquals(2, sg.graph.getNodeCount());
		assertTrue(words().isEmpty());
	}

	@Test
	void editorCanvasAndWordList() throws Exception {
		sg = new ShowGraph(new Graph(write("net.lat", "N=2 L=1\nI=0 W=!NULL x=10 y=50\nI=1 W=!NULL x=300 y=50\nJ=0 S=0 E=1\n")),
			new Properties());
		// hit boxes are there before the first painting
		Node start = sg.graph.getNode(0);
		// The start node sits at (10,50), so (12,45) hits it even though nothing has been painted
		// yet.
		assertSame(start, sg.sn.selectedNode(12, 45));
		// left-click the end node, right-click the start node: linked, and the end node stays
		Node end = sg.graph.getNode(1);
		// A left click selects the end node; the right click on the start node then links the two
		// without moving the end node.
		mouse(MouseEvent.MOUSE_PRESSED, 302, 45, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, 302, 45, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_PRESSED, 12, 45, MouseEvent.BUTTON3);
		mouse(MouseEvent.MOUSE_RELEASED, 12, 45, MouseEvent.BUTTON3);
		assertTrue(end.hasSuccessor(start));
		assertEquals(300, end.getXPos());
		// The test link is removed so that it does not affect the counts that follow.
		end.getSuccessors().clear();

		// The brackets mark big as optional, $drink refers to a subgraph, and each line is one
		// sentence.
		sg.sn.nodeInput.inputArea.setText("zwei [ big ] $drink\neins");
		SwingUtilities.invokeAndWait(() -> sg.sn.nodeInput.actionPerformed(new ActionEvent(this, 0, "generate")));
		Graph g = sg.graph;
		assertEquals(8, g.getNodeCount());
		assertTrue(node(g, "drink").isSubGraph());
		Node big = node(g, "big"), open = g.getNode(3);
		assertTrue(open.hasSuccessor(big));
		assertEquals(2, open.successorsCount()); // bypass of [ big ]
		// The list shows only plain words, not the subgraph reference drink.
		assertEquals(List.of("zwei", "big", "eins"), words());

		// nodes added in the editor are seen by Info
		String info = output("Info");
		assertTrue(info.contains("Node: eins"));

		sg.sn.currNode = big;
		// Splicing adds one node after big that is also named big, so the node count goes from 8
		// to 9 and the word count for big becomes 2.
		canvas(ShowNodes.spliceNode);
		assertEquals(9, g.getNodeCount());
		assertEquals("big", ((Link) big.getSuccessors().get(0)).getNode().getName());
		assertEquals(2, sg.wordListPanel.map.get("big").intValue());
		sg.sn.currNode = node(g, "zwei");
		canvas(ShowNodes.deleteNode);
		assertNull(node(g, "zwei"));
		assertFalse(words().contains("zwei"));

		cmd("W_Sort");
		assertEquals(List.of("big", "eins"), words());
		// The scroll pane around the canvas starts at x 0 while the word list is hidden, and at
		// the panel's width while it is shown.
		JScrollPane center = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, sg.sn);
		cmd("W_Show/Hide");
		assertNotSame(sg.getContentPane(), sg.wordListPanel.getParent());
		assertEquals(0, center.getX());
		cmd("W_Show/Hide");
		assertSame(sg.getContentPane(), sg.wordListPanel.getParent());
		assertTrue(center.getX() > 0);
		assertEquals(sg.wordListPanel.getWidth(), center.getX());

		// Zoom + scales by 1.2, moving the start node from x 10 to x 12.
		cmd("O_Zoom +");
		assertEquals(12, start.getXPos());
		cmd("O_Circle");
		assertNotEquals(12, start.getXPos());
	}

	@Test
	void saveWritesGrammarAsLattice() throws Exception {
		String grm = write("g.grm", XMLIOTest.GRM);
		sg = new ShowGraph(new Graph(grm), new Properties());
		// SG_ followed by a name enters that subgraph, and S_Up returns to the top graph.
		cmd("SG_drink");
		assertEquals("drink", sg.graph.getName());
		cmd("S_Up");
		assertSame(sg.topGraph, sg.graph);
		// The lattice is written next to the grammar as g.lat, and the checks that follow read it
		// back.
		cmd("D_Save");
		Graph lat = new Graph(dir.resolve("g.lat").toString());
		assertEquals("drink", lat.getSubGraphs().get(0).getName());
		assertTrue(lat.entryInNetS("please two tea".split(" ")));
		assertFalse(lat.entryInNetS("two coffee".split(" ")));
		assertEquals("count:2", node(lat, "two").getSemTag());
	}

	@Test
	void testerChecksRandomSentences() throws Exception {
		sg = new ShowGraph(new Graph(write("g.grm", XMLIOTest.GRM)), new Properties());
		GraphTester t = sg.sn.graphTester;
		SwingUtilities.invokeAndWait(() -> {
			// random fills the input with ten sentences from the grammar, and check marks each of
			// them okay.
			t.actionPerformed(new ActionEvent(t, 0, "random"));
			t.actionPerformed(new ActionEvent(t, 0, "check"));
		});
		assertEquals("okay\n".repeat(10), t.okayArea.getText());
		t.inputArea.setText("one coffee\ntwo black coffee");
		SwingUtilities.invokeAndWait(() -> t.actionPerformed(new ActionEvent(t, 0, "check")));
		// check writes one result per input line: "one coffee" fails and "two black coffee"
		// passes.
		assertEquals("FAIL\nokay\n", t.okayArea.getText());
	}

	@Test
	void aboutShowsInfoBoxClosedByOk() throws Exception {
		sg = new ShowGraph(new Graph(write("net.lat", "N=1 L=0\nI=0 W=!NULL\n")), new Properties());
		// The About box is modal, so invokeAndWait would block here; invokeLater lets the test
		// find and close the box.
		SwingUtilities.invokeLater(() -> sg.actionPerformed(new ActionEvent(sg, 0, "H_About")));
		InfoBox[] box = new InfoBox[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) if (w instanceof InfoBox && w.isShowing()) box[0] = (InfoBox) w;
			return box[0] != null;
		});
		List<Component> all = new ArrayList<>();
		collect(box[0], all);
		assertTrue(all.stream().anyMatch(c -> c instanceof javax.swing.JTextArea
			&& ((javax.swing.JTextArea) c).getText().contains("FH-FB graph editor")));
		// The first button found in the box is taken to be OK.
		JButton ok = (JButton) all.stream().filter(c -> c instanceof JButton).findFirst().get();
		SwingUtilities.invokeAndWait(ok::doClick);
		waitFor(() -> !box[0].isShowing());
	}

	static void collect(Component c, List<Component> all) {
		all.add(c);
		if (c instanceof java.awt.Container)
			for (Component k : ((java.awt.Container) c).getComponents()) collect(k, all);
	}

	@Test
	void startPassesPacketsAlongLinks() throws Exception {
		sg = new ShowGraph(new Graph(write("hosts.lat", HOSTS)), new Properties());
		int sleep = Paket.sleepTime;
		// A short pause per packet step keeps the simulation quick; the old value is restored in
		// finally.
		Paket.sleepTime = 5;
		try {
			// a node added in the editor with one of the offered actions
			Node c = new Node("C");
			// getActions()[1] is one of the action class names the editor offers; after Start, C
			// is expected to hold a Host.
			c.setActionClassName(sg.getActions()[1]);
			SwingUtilities.invokeAndWait(() -> sg.sn.add(c));
			cmd("D_Start");
			Graph g = sg.graph;
			assertTrue(node(g, "C").getActionClass() instanceof Host);
			Host a = (Host) node(g, "A").getActionClass(), b = (Host) node(g, "B").getActionClass();
			assertTrue(node(g, "L").getActionClass() instanceof LB);

			// A -> Hub -> LB -> B
			a.textField.setText("hello");
			a.destField.setText("B");
			SwingUtilities.invokeAndWait(() -> a.actionPerformed(new ActionEvent(a, 0, "Send")));
			waitFor(() -> b.textField.getText().equals("hello") && b.receivedField.getText().startsWith("L->"));
			// The received text starts with the last hop, L, followed by
			// source:destination:message.
			assertEquals("L-> A:B:hello", b.receivedField.getText());

			// distance vector routers exchange their tables
			DVRouter r1 = (DVRouter) node(g, "R1").getActionClass(), r2 = (DVRouter) node(g, "R2").getActionClass();
			SwingUtilities.invokeAndWait(() -> r1.actionPerformed(new ActionEvent(r1, 0, "Send")));
			waitFor(() -> r2.table.containsKey("R1"));
			// R1 is a direct neighbour of R2, so the route has distance 1 and next hop R1.
			assertEquals(1, r2.table.get("R1").getDistance());
			assertEquals("R1", r2.table.get("R1").getNextHop());

			// Start, Stop, Start: a new sending thread once the old one has ended
			SwingUtilities.invokeAndWait(() -> r1.actionPerformed(new ActionEvent(r1, 0, "Start")));
			SwingUtilities.invokeAndWait(() -> r1.actionPerformed(new ActionEvent(r1, 0, "Stop")));
			// The old sending thread is interrupted and joined for up to 5 s so that it has ended
			// before the restart, and the table is cleared so that a new R1 entry can only come
			// from the second thread.
			r1.thread.interrupt();
			r1.thread.join(5000);
			r2.table.clear();
			SwingUtilities.invokeAndWait(() -> r1.actionPerformed(new ActionEvent(r1, 0, "Start")));
			waitFor(() -> r2.table.containsKey("R1"));
			SwingUtilities.invokeAndWait(() -> r1.actionPerformed(new ActionEvent(r1, 0, "Stop")));
			r1.thread.interrupt();
		} finally {
			Paket.sleepTime = sleep;
		}
	}

	@Test
	void verticalArrowsAndRepaints() throws Exception {
		// the head of a vertical arrow sits before its tip, not beyond it
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(100, 100, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		new Arrow2D(img.createGraphics(), java.awt.Color.blue, 50, 10, 50, 60);
		// The arrow runs vertically from (50,10) to (50,60); a pixel at y 53 must be drawn, while
		// y 66, past the tip, must stay transparent.
		assertNotEquals(0, img.getRGB(49, 53));
		assertEquals(0, img.getRGB(49, 66));
		// each painting keeps one arrow per link
		sg = new ShowGraph(new Graph(write("net.lat", "N=3 L=2\nI=0 W=a x=10 y=50\nI=1 W=b x=10 y=150\nI=2 W=c x=100 y=150\n"
			+ "J=0 S=0 E=1\nJ=1 S=1 E=2\n")), new Properties());
		SwingUtilities.invokeAndWait(() -> {
			// Painting twice must still leave exactly two arrows, one for each link, rather than
			// an accumulating list.
			sg.sn.paint(img.createGraphics());
			sg.sn.paint(img.createGraphics());
		});
		assertEquals(2, sg.sn.arrows.size());
	}

	@Test
	void switchingNodesLeavesGraphUnchanged() throws Exception {
		sg = new ShowGraph(new Graph(write("net.lat", "N=2 L=1\nI=0 W=a x=10 y=50\nI=1 W=b x=100 y=50\nJ=0 S=0 E=1\n")),
			new Properties());
		Node a = node(sg.graph, "a"), b = node(sg.graph, "b");
		int changes = sg.getTopGraph().unsavedChanges;
		SwingUtilities.invokeAndWait(() -> {
			// Showing nodes in the info panel must not count as an edit; only the combo change
			// below counts, and it applies to the node shown last, a.
			sg.setInfoNode(a);
			sg.setInfoNode(b);
			sg.setInfoNode(a);
		});
		assertEquals(changes, sg.getTopGraph().unsavedChanges);
		SwingUtilities.invokeAndWait(() -> sg.nodeViewPanel.actionCombo.setSelectedItem("grammar.Host"));
		assertEquals("grammar.Host", a.getActionClassName());
		assertNull(b.getActionClassName());
		assertEquals(changes + 1, sg.getTopGraph().unsavedChanges);
	}

	@Test
	void testerShowsEveryCheckedLine() throws Exception {
		sg = new ShowGraph(new Graph(write("g.grm", XMLIOTest.GRM)), new Properties());
		GraphTester t = sg.sn.graphTester;
		// With 30 checked lines, both text areas must be tall enough for 30 rows, so that no
		// result is cut off.
		t.inputArea.setText("one tea\n".repeat(30));
		SwingUtilities.invokeAndWait(() -> t.actionPerformed(new ActionEvent(t, 0, "check")));
		int row = t.okayArea.getFontMetrics(t.okayArea.getFont()).getHeight();
		assertTrue(t.inputArea.getPreferredSize().height >= 30 * row);
		assertTrue(t.okayArea.getPreferredSize().height >= 30 * row);
	}

	@Test
	void exitGoesOnWhenRecentFilesCannotBeWritten() throws Exception {
		sg = new ShowGraph(new Graph(write("net.lat", "N=1 L=0\nI=0 W=!NULL\n")), new Properties());
		// An unsaved change makes cleanup ask before it exits.
		sg.getTopGraph().newChange();
		String file = ShowGraph.fileFile;
		// The recent-files list cannot be written to a folder, yet cleanup must still go on to ask
		// its question.
		ShowGraph.fileFile = dir.toString(); // a folder: the list cannot be written
		try {
			// cleanup opens a modal dialog, so it is started with invokeLater.
			SwingUtilities.invokeLater(sg::cleanup);
			GeneralDialog[] gd = new GeneralDialog[1];
			waitFor(() -> {
				for (Window w : Window.getWindows()) if (w instanceof GeneralDialog && w.isShowing()) gd[0] = (GeneralDialog) w;
				return gd[0] != null;
			});
			// "Unsaved changes. Exit anyway?" No: the editor stays
			SwingUtilities.invokeAndWait(() -> gd[0].actionPerformed(new ActionEvent(gd[0], 0, "No")));
			assertTrue(sg.isDisplayable());
		} finally {
			ShowGraph.fileFile = file;
		}
	}
}
