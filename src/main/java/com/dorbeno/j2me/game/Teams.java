package com.dorbeno.j2me.game;

import java.util.Random;

/**
 * Plain data of game 1: the ten teams with their ranks (team index is also the frame of the
 * "flag" sprite), the six England challenges, and the shared random numbers.
 */
final class Teams {
	/**
	 * An index into teamNames and a flag frame; every challenge is played as England.
	 */
	public static final int ENGLAND = 1;

	public static String[] teamNames = { "AUSTRALIA", "ENGLAND", "INDIA", "PAKISTAN", "SOUTH AFRICA",
			"NEW ZEALAND", "SRI LANKA", "WEST INDIES", "BANGLADESH", "ZIMBABWE" };

	public static int[] teamRanks = { 1, 5, 3, 4, 2, 6, 7, 8, 9, 10 };

	/**
	 * Indexed by challenge number 0 to 5, like challengeSetups and Progress's six flags.
	 */
	public static String[] challengeNames = { "LAST OVER", "DEFEND THE LAST OVER", "LAST MAN IN",
			"STOP THE COLLAPSE", "HOLD YOUR NERVE", "THE BIG CHASE" };

	/**
	 * Must agree with challengeSetups row by row: row 0 is 12 runs, 6 balls, 3 wickets.
	 */
	public static String[] challengeDescriptions = {
			"England need 12 runs off the last over against Australia with 3 wickets left.",
			"India need 10 runs off the last over with 2 wickets left. Bowl England to victory.",
			"England need 25 runs off 18 balls against South Africa with the last man in.",
			"England have 4 wickets left and need 60 runs off 8 overs against Pakistan.",
			"Sri Lanka need 20 runs off 2 overs with 5 wickets left. Keep them out.",
			"England need 90 runs off 10 overs against Australia with 6 wickets left." };

	/**
	 * One scenario per challenge: opponent, 1 if England bat (chase) or 0 if they bowl (defend),
	 * runs needed, balls left and wickets left of the side batting second.
	 */
	public static int[][] challengeSetups = { { 0, 1, 12, 6, 3 }, { 2, 0, 10, 6, 2 }, { 4, 1, 25, 18, 1 },
			{ 3, 1, 60, 48, 4 }, { 6, 0, 20, 12, 5 }, { 0, 1, 90, 60, 6 } };

	private static Random random = new Random();

	/** Inclusive of both ends: randomInt(0, 2) gives 0, 1 or 2. */
	public static int randomInt(int lo, int hi) {
		// Gives hi - lo + 1 values. Math.abs folds negative remainders into range, so
		// randomInt(-1, 1) gives -1, 0 or 1.
		return Math.abs(random.nextInt() % (hi - lo + 1)) + lo;
	}
}
