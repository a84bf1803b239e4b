package unnamed;

/**
 * Statistics of the match per side (index 0 the player, 1 the opponent), shown by
 * StatTableWidget: an instance gives the table its row height and mode (0 batting, else bowling).
 */
public final class MatchStats {
    /**
     * Index 0 is the player and 1 the opponent in every array; reset clears all ten arrays
     * together.
     */
    public static int[] totalRuns = new int[2];
    public static int[] fours = new int[2];
    public static int[] sixes = new int[2];
    /** Bonus objects hit. */
    public static int[] objectHits = new int[2];
    /** Boundaries per 100 balls faced. */
    public static int[] boundaryPercent = new int[2];
    public static int[] bowledWickets = new int[2];
    public static int[] catches = new int[2];
    public static int[] ballsFaced = new int[2];
    /** Balls per wicket, 16.16. */
    public static int[] ballsPerWicket = new int[2];
    /** Runs per six balls, 16.16. */
    public static int[] runRate = new int[2];
    /**
     * Only rowHeight and mode belong to an instance; the statistics themselves are shared statics.
     */
    public int rowHeight;
    public int mode;

    /**
     * Clears both sides of every statistic and leaves rowHeight and mode as they are.
     */
    public static void reset() {
        for (int i = 0; i < 2; ++i) {
            totalRuns[i] = fours[i] = sixes[i] = objectHits[i] = boundaryPercent[i] = 0;
            bowledWickets[i] = catches[i] = ballsFaced[i] = ballsPerWicket[i] = runRate[i] = 0;
        }
    }
}
