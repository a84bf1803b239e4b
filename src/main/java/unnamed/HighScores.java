package unnamed;

import com.dorbeno.j2me.game.GameApp2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/** HighScores — Top-10 leaderboard. Stores 10 ScoreEntry records,
 *  kept sorted. Pre-seeded with placeholder entries so the table is
 *  never empty on first launch. Saved and loaded as a score int and
 *  a UTF name per entry. */
public final class HighScores {

  /** Live leaderboard. */
  public Vector entries = new Vector();

  private static final int[] SCORE_VALUES = { 500, 450, 400, 350, 300, 250, 200, 150, 100, 50 };
  private static final String[] NAME_VALUES = { "ACE", "BOLT", "COMET", "DASH", "ECHO", "FLINT", "GHOST", "HAWK", "ONYX", "JAZZ" };

  /** Shell sort with a gap that is halved each round. */
  private static void sortEntries(Vector vec) {
    int gap = vec.size() / 2;
    while (gap > 0) {
      for (int i = 0; i < gap; i++) insertionPass(vec, gap, i);
      gap /= 2;
    }
  }

  private static void insertionPass(Vector vec, int gap, int k) {
    for (int i = k + gap; i < vec.size(); i += gap) {
      int j = i;
      while (j >= gap) {
        ScoreEntry left = (ScoreEntry) vec.elementAt(j);
        ScoreEntry right = (ScoreEntry) vec.elementAt(j - gap);
        // An element stops moving once it compares greater than its left neighbour; equal entries
        // still swap.
        if (left.compareTo(right) > 0) break;
        swap(vec, j, j - gap);
        j -= gap;
      }
    }
  }

  private static void swap(Vector vec, int a, int b) {
    Object t = vec.elementAt(a);
    vec.setElementAt(vec.elementAt(b), a);
    vec.setElementAt(t, b);
  }

  public HighScores() {
    reset();
  }

  /** Seed the table with the placeholder list and sort. */
  public final void reset() {
    entries.removeAllElements();
    for (int i = 0; i < 10; i++) {
      ScoreEntry e = new ScoreEntry(SCORE_VALUES[i]);
      e.name = NAME_VALUES[i];
      entries.addElement(e);
    }
    sortEntries(entries);
  }

  /** Newline-joined score column for rendering. */
  public final String scoresText() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < entries.size(); i++) {
      ScoreEntry e = (ScoreEntry) entries.elementAt(i);
      sb.append("" + e.score + "\n");
    }
    return sb.toString();
  }

  /** Newline-joined names column for rendering. */
  public final String namesText() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < entries.size(); i++) {
      ScoreEntry e = (ScoreEntry) entries.elementAt(i);
      sb.append(e.name + "\n");
    }
    return sb.toString();
  }

  /** Returns the 1-based rank for hypothetical entry e, or 0 if
   *  it wouldn't rank in the table. */
  public final int rankOf(ScoreEntry e) {
    ScoreEntry lowest = (ScoreEntry) entries.elementAt(entries.size() - 1);
    // If the last entry does not compare greater than e, e cannot enter, so 0 is returned; this
    // assumes the table is never empty.
    if (lowest.compareTo(e) <= 0) return 0;
    for (int i = 0, n = entries.size(); i < n; i++) {
      ScoreEntry cur = (ScoreEntry) entries.elementAt(i);
      if (cur.compareTo(e) > 0) return i + 1;
    }
    return 0;
  }

  /** Add the entry unless the same score+name pair is already
   *  listed. Drop the last entry after sort, then save. */
  public final void submit(ScoreEntry e) {
    for (int i = 0, n = entries.size(); i < n; i++) {
      ScoreEntry cur = (ScoreEntry) entries.elementAt(i);
      // Only an exact score-and-name match counts as a duplicate; the same score under another
      // name is still added.
      if (cur.score == e.score && e.name.equals(cur.name)) return;
    }
    // The table briefly grows to 11 entries; sorting and then removing the last entry keeps
    // exactly 10.
    entries.addElement(e);
    sortEntries(entries);
    entries.removeElementAt(entries.size() - 1);
    GameApp2.saveAll();
  }

  /** Save: write each entry's score-int and name-UTF. */
  public final void write(DataOutputStream out) {
    try {
      for (int i = 0; i < entries.size(); i++) {
        ScoreEntry e = (ScoreEntry) entries.elementAt(i);
        out.writeInt(e.score);
        out.writeUTF(e.name);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /** Load + final sort. */
  public final void read(DataInputStream in) {
    try {
      // Reading overwrites the existing 10 entries in place, so the stream must have the layout
      // that save writes. A read that fails partway leaves the rest as they were, and the sort
      // still runs.
      for (int i = 0; i < entries.size(); i++) {
        ScoreEntry e = (ScoreEntry) entries.elementAt(i);
        e.score = in.readInt();
        e.name = in.readUTF();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    sortEntries(entries);
  }
}
