package unnamed;

/**
 * A score table row: a score and the name that made it. Higher scores sort first.
 */
public final class ScoreEntry {
    public int score;
    public String name;

    public ScoreEntry(int score) {
        this.score = score;
    }

    /** Above 0 when this entry ranks below o, so ascending order puts the highest score first. */
    public final int compareTo(ScoreEntry o) {
        // Example: scores 10 and 30 give 20 for this, so 30 sorts first.
        return o.score - this.score;
    }
}
