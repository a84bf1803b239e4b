package unnamed;

/**
 * Statistics of the match per side (index 0 the player, 1 the opponent), shown by
 * StatTableWidget: an instance gives the table its row height and mode (0 batting, else bowling).
 */
public final class MatchStats {
    public static int[] runs = new int[2];
    public static int[] fours = new int[2];
    public static int[] sixes = new int[2];
    public static int[] targets = new int[2];
    /** Boundaries per 100 balls faced. */
    public static int[] strikeRate = new int[2];
    public static int[] wickets = new int[2];
    public static int[] catches = new int[2];
    public static int[] bowls = new int[2];
    /** Balls per wicket, 16.16. */
    public static int[] bowlsOut = new int[2];
    /** Runs per six balls, 16.16. */
    public static int[] economy = new int[2];
    public int rowHeight;
    public int mode;

    public static void reset() {
        for (int i = 0; i < 2; ++i) {
            runs[i] = fours[i] = sixes[i] = targets[i] = strikeRate[i] = 0;
            wickets[i] = catches[i] = bowls[i] = bowlsOut[i] = economy[i] = 0;
        }
    }
}
