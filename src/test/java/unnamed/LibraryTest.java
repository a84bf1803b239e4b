package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The game-2 library rules the game code rests on. */
public class LibraryTest {
    @Test
    public void scoreTablesKeepTheHighestScoreFirst() {
        HighScores scores = new HighScores();
        // A new table holds default entries, 500 first and 50 tenth.
        assertEquals(500, ((ScoreEntry) scores.entries.elementAt(0)).score);
        assertEquals(50, ((ScoreEntry) scores.entries.elementAt(9)).score);
        // Ranks start at 1. 0 means no place, as for a score that only ties the lowest.
        assertEquals(6, scores.rankOf(new ScoreEntry(275)));
        assertEquals(0, scores.rankOf(new ScoreEntry(50)));
    }

    @Test
    public void fixedPointValuesMatchTheGameCode() {
        FixedMath.init();
        // CricketGame scales each camera's field of view by parse("1.28"): 1.0 becomes 83886
        assertEquals(83886, FixedMath.parse("1.28"));
        assertEquals(-32768, FixedMath.parse("-0.5"));
        // A full turn is 256 in 16.16: 64 is a quarter turn and 192 three quarters.
        assertEquals(65536, FixedMath.sin(64 << 16));
        assertEquals(-65536, FixedMath.sin(192 << 16));
        assertEquals(0, FixedMath.sin(256 << 16));
        assertEquals(3 << 16, FixedMath.sqrt(9 << 16));
        // StatTableWidget keeps one digit after the '.'
        String s = FixedMath.format(98304 + 65536);
        assertEquals("2.5", s.substring(0, s.indexOf('.') + 2));
        int[] v = {3 << 16, 4 << 16};
        // The source may also be the destination. The returned length of (3, 4) is 5, and v[0]
        // becomes 0.6 × 65536 = 39321.6, truncated.
        assertEquals(5 << 16, VectorMath.normalize(v, v));
        assertEquals(39321, v[0]);
        // MatchState takes the ground-plane direction of the ball position into a 2-element array
        int[] flat = new int[2];
        // Only as many elements as the destination holds are read: the 12 is left out, giving
        // length 5 and 4 / 5 = 52428.8, truncated.
        assertEquals(5 << 16, VectorMath.normalize(flat, new int[] {3 << 16, 4 << 16, 12 << 16}));
        assertEquals(52428, flat[1]);
    }

    @Test
    public void blendMovesEachChannelByTheFactor() {
        // Factor 0x8000 is 0.5: blue moves halfway from 0 to 255, 127.5, truncated to 0x7F. Factor
        // 0 keeps the first colour.
        assertEquals(0x00007F, ColorUtil.blend(0x8000, 0x000000, 0x0000FF));
        assertEquals(0xFF0000, ColorUtil.blend(0, 0xFF0000, 0x00FF00));
    }
}
