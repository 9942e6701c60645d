package lormetix;

/**
 * Result of the comparison of an utterance with one word of a user.
 * The sort order of all results is set with setSortMode.
 */
public class RecResult implements Comparable<RecResult> {

	// Sortierung: 0 nach Benutzer, 1 nach Wort, 2 nach Score (kleinster Abstand zuerst)
	static int sortMode = 0;

	public String user;
	public String word;
	public double score;

	public RecResult(String user, String word, double score) {
		this.user = user;
		this.word = word;
		this.score = score;
	}

	public static void setSortMode(int mode) {
		sortMode = mode;
	}

	public int compareTo(RecResult r) {
		if (sortMode == 1)
			return word.compareTo(r.word);
		else if (sortMode == 2)
			return Double.compare(score, r.score);
		return user.compareTo(r.user);
	}
}
