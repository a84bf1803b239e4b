/*
 * Runs one cricket match as a state machine whose positions, velocities, times and ratios are
 * 16.16 fixed-point numbers, where 65536 is 1.0. setState changes the state and runs that state's
 * entry action, and updateFrame advances the current state once per frame; state changes must go
 * through setState so stateTicks restarts at zero. During play updatePlayers moves the ball,
 * records its trail and bounces it off scenery objects. When the ball crosses the batter's or the
 * stumps' line, it also decides a shot, bowled ball, near miss or wide. handleResult then scores
 * the ball and may end the innings, and startDelivery resets everything for the next ball. Many
 * tuning values and scratch vectors are static, so every instance shares them.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp2;
import com.dorbeno.j2me.lib.sys.Application2;

import java.util.Vector;

/**
 * Angles passed to FixedMath.sin use 16777216 for a full turn. The wrap loops keep them in that
 * range, and adding 4194304, a quarter turn, turns a sine into a cosine.
 */
public final class MatchState {

	/**
	 * Current state constant. It stays -1 from the constructor until startMatch or another caller
	 * runs setState.
	 */
	public int state;
	/**
	 * Time spent in the current state. setState resets it to 0 and updateFrame adds
	 * GameApp2.frameTime each frame; initBallFlight also resets it without changing state.
	 */
	public int stateTicks;
	/**
	 * Length of the current state, in the same units as stateTicks, set by each entry action.
	 * timeRatio divides by it, and so does the run-up in updateFrame without a zero check, so
	 * startApproach must leave it non-zero.
	 */
	public int stateDuration;
	/**
	 * State ids used by setState and updateFrame. Entering a tutorial state only sets its
	 * duration, and updateFrame has no case for states 9 to 15, so nothing in updateFrame leaves
	 * them.
	 */
	public static final int STATE_PRE_DELIVERY = 0;
	public static final int STATE_CHOOSE_BALL = 2;
	public static final int STATE_RUN_UP = 3;
	public static final int STATE_BAT = 4;
	public static final int STATE_BALL_HIT = 5;
	public static final int STATE_FLY = 6;
	public static final int STATE_FIELD = 7;
	public static final int STATE_RESULT = 8;
	public static final int STATE_REPLAY = 9;
	public static final int STATE_TUTORIAL_WELCOME = 10;
	public static final int STATE_TUTORIAL_SCORE = 11;
	public static final int STATE_TUTORIAL_WICKETS = 12;
	public static final int STATE_TUTORIAL_SUPER_SHOT = 13;
	public static final int STATE_TUTORIAL_SUPER_BALL = 14;
	public static final int STATE_TUTORIAL_SHOT_AIM = 15;
	/**
	 * Shared generator behind randomInRange; each new MatchState reseeds it from the clock.
	 */
	public static RandomGenerator random = new RandomGenerator();
	/**
	 * Ball limit per innings, indexed by MenuScreen.gameMode. handleResult ends the innings once
	 * ballsThisInnings reaches it, and updateDrift uses it to project a full-innings score.
	 */
	public static final int[] maxBallsByMode = { 24, 24, 3 };
	/**
	 * Points are x, y, z. The two stumps points sit 8.5 units either side of y = 0 on x = 0, and
	 * updatePlayers treats the stumps' y as the line the delivered ball must cross.
	 */
	public static final int[] stumpsPosition = { 0, 557056, 0 };
	public static final int[] bowlerStumpsPosition = { 0, -557056, 0 };
	/**
	 * resetBall places the ball here before each delivery, and aimBall and computeReleaseZ start
	 * the flight from this height.
	 */
	public static final int[] releasePoint = { -32768, -557056, 98304 };
	/**
	 * The batter's starting point, restored by startMatch and startDelivery; aimBall measures the
	 * ball's travel time to its y.
	 */
	public static final int[] homePosition = { 22937, 517734, 0 };
	/**
	 * During STATE_RUN_UP the bowler moves in a straight line from bowlerRunStart to bowlerRunEnd.
	 * Fielder slot 1 is placed at umpirePosition.
	 */
	public static final int[] bowlerRunStart = { -98304, -819200, -16384 };
	public static final int[] bowlerRunEnd = { -98304, -557056, -16384 };
	public static final int[] umpirePosition = { 32768, -819200, -16384 };
	/**
	 * Per-level tables indexed by CricketGame.currentLevel clamped to 0..2. bounceFactors
	 * multiplies the upward speed after a bounce (30427 keeps about 46 percent), and bounceScatter
	 * is the half-width of the random kick added to horizontal speed on the first four bounces.
	 */
	public static final int[] bounceFactors = { 30427, 37449, 32768 };
	public static final int[] bounceScatter = { 13104, 26208, 39312 };
	/**
	 * Fielder slots. Slot 0 is the bowler, slot 1 starts at the umpire position and is never
	 * picked by findNearestFielder, and slots 2 to 4 are placed on a circle by initFielders. The
	 * arrays are sized once from fielderCount, so a later change would not resize them.
	 */
	public int fielderCount = 5;
	/**
	 * Slot of the fielder going for the ball, or -1 when none has been chosen.
	 */
	public int fielderIndex = 0;
	public int[] batterPos = new int[3];
	public int[][] fielderPositions = new int[fielderCount][3];
	/**
	 * Copies of the starting slots, made by initFielders.
	 */
	public int[][] fielderHomePositions = new int[fielderCount][3];
	/**
	 * The same array object as fielderPositions[0], so moving the bowler moves fielder slot 0 and
	 * the reverse.
	 */
	public int[] bowlerPos = fielderPositions[0];
	public int[] ballPos = new int[3];
	public int[] ballVelocity = new int[3];
	/**
	 * Side spin for the delivery. STATE_BAT sets it to (2 * spinLevel - 1) * 6, and it is added to
	 * the x speed on the first bounce when pitchZone is 0.
	 */
	public int spinAmount;
	/**
	 * Point a fielder runs toward: the predicted landing spot from fieldBall, or the ball's
	 * position when pickFielder ran.
	 */
	public int[] lastPickPos = new int[3];
	/**
	 * Velocity of the active fielder. updateFrame treats both axes within 16 of zero as standing
	 * still.
	 */
	public int[] dragOffset = new int[2];
	/**
	 * Ground point aimBall sends the delivery to. In power play with bowlerZone 2, aimBall halves
	 * it toward the origin each time it runs.
	 */
	public int[] bounceTarget = new int[3];
	/**
	 * ballAtLine and ballAtLineAlt hold the ball extrapolated by projectToLine to the batter's and
	 * the stumps' y. projectedBall and projectedBallAlt get their screen projections, reduced to
	 * whole numbers.
	 */
	public int[] ballAtLine = new int[3];
	public int[] ballAtLineAlt = new int[3];
	public static int[] projectedBall = new int[4];
	public static int[] projectedBallAlt = new int[4];
	/**
	 * Bat window bounds in x. checkBatLine sets leftEdge and rightEdge, where rightEdge is the
	 * lower bound, and handleStraight sets wideRightEdge.
	 */
	public int leftEdge = 0;
	public int rightEdge = 0;
	public int wideRightEdge = 0;
	/**
	 * Wickets in the current innings. addWicket ends the innings at 3 and then resets it to 0.
	 */
	public int wicketsLost = 0;
	/**
	 * Wickets from the HOWZAT result in this innings; finishInnings subtracts it from wicketsLost
	 * to get bowled wickets.
	 */
	public int catchCount = 0;
	/**
	 * Number of innings opened by startNextInnings. handleResult treats 1 as the chase innings.
	 */
	public int inningsCount = 0;
	/**
	 * Runs for each side, indexed by inningsIndex. Outside mode 2, inningsIndex swaps between 0
	 * and 1 at each new innings.
	 */
	public int[] runsPerInnings = new int[2];
	public int ballsThisInnings = 0;
	public int inningsIndex = 0;
	/**
	 * Runs off the bat for this ball: -1 until decided, then 0, 4 or 6, doubled by handleResult
	 * when pressureMaxed.
	 */
	public int lastDeliveryRuns = 0;
	/**
	 * Bonus runs from scenery objects and the mascot, cleared for wicket, near-miss and wide
	 * results.
	 */
	public int extraRuns = 0;
	/**
	 * Outcome code read by handleResult: -1 undecided, 0 runs, 1 HOWZAT, 2 bowled, 3 near miss, 4
	 * wide.
	 */
	public int resultType = 0;
	/**
	 * Zone 0..3 of the delivery, read from CricketGame.ballPowerBar at lineBias. It indexes
	 * dragFactors and dragFactorsVert and selects the speed in aimBall, the swing in applyPhysics
	 * and the spin on the first bounce.
	 */
	public int pitchZone = 0;
	/**
	 * pressure and momentum are both kept in 0..10. A pressure of 10 at the start of a ball sets
	 * pressureMaxed, which doubles the runs scored; a momentum of 10 sets powerPlay.
	 */
	public int pressure = 0;
	public int momentum = 0;
	/**
	 * Power-play variant chosen by updateDelivery: 2 for pitchZone 2 or 3, 3 for zone 0 with
	 * lineBias under 0.25, 1 for zone 1 with lineBias over 0.75, else 0.
	 */
	public int bowlerZone = 0;
	/**
	 * catchTaken is set by a mascot hit. It makes handleResult play the bonus sound, and it keeps
	 * a full pressure meter from being emptied.
	 */
	public boolean catchTaken = false;
	public boolean pressureMaxed = false;
	public boolean powerPlay = false;
	public boolean ballSwung = false;
	public boolean hitStumps = false;
	/**
	 * batHit means fieldBall found a fielder who can reach the landing point inside the ring;
	 * updateBall then settles a catch on the second bounce.
	 */
	public boolean batHit = false;
	public boolean batFailed = false;
	public boolean canRunFree = false;
	public boolean isFielding = false;
	public boolean isBowling = false;
	public boolean catchPossible = false;
	/**
	 * Run-up progress, between 0.5 and 0.75, after which a catchPossible delivery re-rolls the
	 * field marker once.
	 */
	public int catchZone = 0;
	/**
	 * Ground contacts this delivery, raised by updateBall on each bounce. releaseShot and hitBall
	 * lift 0 to 1, registerHit lifts it to at least 2, and finishShot sets 6 so recordTrail stops.
	 */
	public int ballTicks = 0;
	/**
	 * Trail length when the ball crossed a line or was caught.
	 */
	public int savedBallIndex = 0;
	/**
	 * Milliseconds left before a HOWZAT ball may finish. finishShot sets 2000, and updateFrame
	 * counts it down only while resultType is 1.
	 */
	public int timer = 0;
	/**
	 * Time a fielder has stood waiting with batHit set; isAccurate halves it and uses it to judge
	 * the catch.
	 */
	public int spinTimer = 0;
	/**
	 * Ball path of at most 196 points. trailLength is kept in 0..195, so once the array is full
	 * the last point keeps being overwritten.
	 */
	public int[][] trail = new int[196][3];
	public int trailLength = 0;
	/**
	 * Milliseconds left in attract mode before returnToMenu is called.
	 */
	public int timeLimit = 7000;
	/**
	 * These controls run from 0 to 65536 with 32768 as the centre; startMatch and startDelivery
	 * put most of them back to centre.
	 */
	public int batterShiftX = 32768;
	public int batterShiftY = 32768;
	public int bounceAimX = 32768;
	public int bounceAimY = 32768;
	public int spinLevel = 32768;
	public int lineBias = 32768;
	public int yawLevel = 32768;
	public int batterTargetX = 32768;
	public int batterTargetY = 32768;
	public int fieldMarkerX = 32768;
	public int fieldMarkerY = 32768;
	public boolean hitEdgeSide = false;
	public boolean edgeHit = false;
	public boolean pressedEarly = false;
	public boolean leftEdgeFlag = false;
	public boolean missedStumps = false;
	public boolean fieldFlag = false;
	/**
	 * Swing chosen for the opponent batter by scoreForSwing or startBatting; -999 means no swing
	 * was chosen.
	 */
	public int batSwing = -999;
	/**
	 * Tuning for the opponent side. Indices 0..2 weight the ball zones in pickBallZone, 4 is
	 * bowling skill, 5 the catch threshold in isAccurate, 6 the spin floor in randomSpin, 7 the
	 * aim steadiness in updateDrift, and 8 the percent chance of aiming at a bonus object.
	 */
	public static int[] opponentAttributes = { 80, 0, 20, 80, 80, 50, 90, 85, 50 };
	/**
	 * Weights of the 3x3 field-marker grid, with cell = row * 3 + column; only cells 3, 6 and 7
	 * carry weight by default.
	 */
	public static int[] fieldZoneWeights = { 0, 0, 0, 10, 0, 0, 50, 50, 0 };
	/**
	 * When set, canContinue allows play outside playMode 0; setupBowlerRun clears it at each ball.
	 */
	public static boolean mustAllowPlay = false;
	public boolean forceBall = false;
	/**
	 * Index into currentOverPattern, wrapped by modulo. startDelivery advances it after a special
	 * object is hit.
	 */
	public static int currentOver = 0;
	public static int[] currentOverPattern;
	/**
	 * Static scratch vectors, overwritten on each use and shared by all instances.
	 */
	private static int[] tmpVector = new int[2];
	public boolean inningsStarted = false;
	public boolean needsRestart = false;
	/**
	 * Ball y from the previous updatePlayers call, compared with the new y to detect line
	 * crossings. Because it is static, all instances share it.
	 */
	private static int previousY = 0;
	private static boolean aimSide;
	public int minY = 16777216;
	public int maxY = 0;
	/**
	 * Bit i marks object i; there are 45 objects, so a long holds them. hitMask lasts one ball.
	 * outMask lasts until the next over or innings, and outside gameMode 1 it zeroes the runs of
	 * objects already hit.
	 */
	public long hitMask = 0L;
	public long outMask = 0L;
	/**
	 * Last object hit. checkTargets skips it, so a ball still touching the same object is not
	 * counted again each frame.
	 */
	public int hitIndex = -1;
	public int hitCount = 0;
	/**
	 * Set when a mode-1 special object is hit. startDelivery then clears outMask and moves to the
	 * next over.
	 */
	public boolean pendingNextOver = false;
	/**
	 * Delivery speed, swing and spin multipliers. startDelivery resets them to 1.0, and
	 * computeDifficulty replaces them when isBowling.
	 */
	public static int bowlSpeedScale = 65536;
	public static int seamScale = 65536;
	public static int spinScale = 65536;
	/**
	 * Tutorial zone and marker for each of its three balls, indexed by ballsThisInnings - 1; the
	 * tutorial innings ends after three balls.
	 */
	private static final int[] tutorialAngles = new int[] { 0, 1, 2 };
	private static final int[][] tutorialPositions = new int[][] { { 57344, 49152 }, { 16384, 49152 }, { 32768, 49152 } };
	/**
	 * Scratch 3-vector that scoreForSwing uses for a target's centre relative to the batter.
	 */
	private int[] fielderSwapTmp = new int[3];
	/**
	 * sin of 0.28125 and 0.375 of a turn, about 0.98 and 0.71. scoreForSwing returns a straight
	 * swing when the target direction's dot with batDirection is above the first, and a double
	 * swing when it is below the second.
	 */
	private static int edgeThresholdLow = FixedMath.sin(4718592);
	private static int edgeThresholdHigh = FixedMath.sin(6291456);
	/**
	 * A bounce aim within 0.2 of centre lets scoreForSwing take targets on either side.
	 */
	private static int spinThreshold = FixedMath.parse("0.2");
	/**
	 * Unit vector along -y, used as the straight-ahead direction in scoreForSwing.
	 */
	private static int[] batDirection = new int[] { 0, -65536 };
	/**
	 * Combined object index that scoreForSwing last looked at, or -1 when it chose not to aim.
	 */
	public int targetObject = -1;
	/**
	 * Per-pitchZone factors for updateBatsmanAim. dragFactors scales the bounce aim's sideways
	 * offset (1.0, 1.2, 1.5, 1.0), and dragFactorsVert scales the spin offset (1.6, 1.3, then 0
	 * for zones 2 and 3).
	 */
	private static final int[] dragFactors = { 65536, 78643, 98304, 65536 };
	private static final int[] dragFactorsVert = { 104857, 85196, 0, 0 };
	/**
	 * Random sideways offset set by updateDrift and added to batterTargetX.
	 */
	public static int driftBias = 0;
	/**
	 * Extra drift by [MenuScreen.difficulty][wicketsLost], added when the chase projects ahead of
	 * zoneBias[wicketsLost], which is 1.0, 1.25 or 1.5.
	 */
	public static int[][] difficultyBiases = { { FixedMath.parse("0.4"), FixedMath.parse("0.2"), FixedMath.parse("0.1") }, { FixedMath.parse("0.3"), FixedMath.parse("0.15"), FixedMath.parse("0.1") }, { FixedMath.parse("0.2"), FixedMath.parse("0.1"), FixedMath.parse("0.05") } };
	public static int[] zoneBias = { 65536, FixedMath.parse("1.25"), FixedMath.parse("1.5") };
	private static int[] tmpVecA = new int[2];
	private static int[] tmpVecB = new int[2];
	private static int[] tmpVecC = new int[2];
	/**
	 * Collision outlines rebuilt by rebuildCollision, one int[][] per object in combined-index
	 * order.
	 */
	public Vector cachedBoxes = new Vector();
	/**
	 * Object names in combined-index order: the 18 entries of fielderBoxes come first, then the 27
	 * of boundaryBoxes, 45 in all. The same indexes are used by objectValues and by the bits of
	 * hitMask and outMask.
	 */
	public static final String[] objectNames = { "PAVILLION01", "PAVILLION02", "PAVILLION03", "BILLBOARD", "BILLBOARD", "SCOREBOARD", "SIGHT SCREEN", "PARKED CAR", "PARKED CAR", "PARKED CAR", "PARKED CAR", "PARKED CAR", "PARKED CAR", "PARKED CAR", "PARKED CAR", "TOUR BUS", "BUS STOP", "TOWNHALL", "FLOODLIGHT", "FLOODLIGHT", "FLOODLIGHT", "FLOODLIGHT", "CLOCK TOWER", "TV", "DRINKS CART", "BEER CAN", "BAT", "PHONEBOX", "TOWNHALL DOME", "BANDSTAND", "GALLERY", "HIRE SHOP", "COW CORNER", "FREDALO", "PEDALO", "FREDALO", "PEDALO", "FREDALO", "PEDALO", "FREDALO", "LEFTSTAND01", "LEFTSTAND02", "RIGHTSTAND01", "RIGHTSTAND02", "RIGHTSTAND03" };
	/**
	 * Axis-aligned boxes as {x0, x1, y0, y1, top}. isInsideBox tests x0..x1 and y0..y1 with a
	 * 3-unit margin, and the height below top.
	 */
	public static final int[][] fielderBoxes = { { 1623916, 2825191, -6572670, -5254414, 1973878 }, { -1793261, 1671102, -6579224, -5571936, 2232156 }, { -2825191, -1623916, -6572670, -5254414, 1973878 }, { 4688838, 4873453, -2250440, -641925, 1250033 }, { -4995809, -5180424, -1812594, -204144, 1250033 }, { -2601779, -1323827, -4813225, -4714921, 1399128 }, { -222822, 222822, -4801429, -4760797, 717160 }, { 5870125, 6348406, -12170493, -10204413, 204734 }, { 4271505, 4756471, -12551913, -10258153, 177471 }, { 4930535, 6405095, -12796100, -12501188, 230490 }, { 4300275, 4759027, -13177520, -12954697, 205848 }, { 3992977, 4215799, -13492420, -13053329, 135069 }, { 5836701, 6269239, -10064494, -9880993, 127074 }, { 5076221, 5598347, -11713642, -10543169, 196608 }, { 3509911, 5419368, -8001880, -7746879, 196608 }, { 3154968, 3597729, -10916790, -9618915, 396492 }, { 2912223, 3154051, -9773973, -9299558, 267649 }, { -313131, 2938306, -14253555, -10950934, 1341325 } };
	/**
	 * Cylinders as {x, y, radius, bottom, top}. isHittingBox widens the radius by 3 units and
	 * tests heights from bottom - 0.25 to top.
	 */
	public static final int[][] boundaryBoxes = { { -5852954, -4181983, 262144, 0, 2405302 }, { -4279894, -6574899, 262144, 0, 2405302 }, { 5811994, -4733075, 262144, 0, 2405302 }, { 7260340, -2718892, 262144, 0, 2405302 }, { -327, -6019219, 235929, 2221670, 3401318 }, { 4170776, -6272319, 647626, 0, 2522152 }, { 2740387, -4344578, 343670, 0, 540934 }, { -3475570, -2625568, 475922, 0, 865337 }, { 3526557, -2777677, 540672, 0, 857604 }, { 4864802, -8630697, 327680, 0, 266010 }, { 1308098, -12764774, 1310720, 1371996, 2303590 }, { -3720216, -9521463, 621215, 0, 537788 }, { -7306215, -9177006, 719847, 0, 468123 }, { -1208418, -9761128, 547815, 0, 410976 }, { 5893455, -9177792, 618332, 0, 1163853 }, { -1581645, -12161646, 327680, 0, 196608 }, { -6053101, -10085138, 327680, 0, 196608 }, { -4619042, -10762321, 327680, 0, 196608 }, { -5406326, -11283267, 327680, 0, 196608 }, { -6148915, -12003311, 327680, 0, 196608 }, { -2117468, -11151278, 327680, 0, 196608 }, { -3380150, -11580735, 327680, 0, 196608 }, { 5270011, -3273916, 873791, 0, 1470693 }, { 4084203, -4606328, 873791, 0, 1470693 }, { -5253431, -3106013, 764542, 0, 1275199 }, { -4526243, -3979411, 764542, 0, 1275199 }, { -3794665, -4822663, 764542, 0, 1275199 } };
	/**
	 * Circles as {x, y, radius}; updateBall stops a bouncing ball inside any of them.
	 */
	public static final int[][] wicketBoxes = { { -5742067, -11281956, 1703936 }, { -3288858, -11689787, 1179648 }, { -1455292, -11520901, 1114112 } };
	/**
	 * Twice the runs each object is worth, since runsFor halves them; 0 marks objects that give
	 * nothing.
	 */
	public static final int[] objectValues = { 0, 0, 0, 12, 12, 6, 10, 4, 4, 4, 4, 4, 4, 4, 4, 6, 4, 4, 12, 12, 12, 12, 10, 8, 4, 6, 6, 12, 8, 6, 4, 6, 2, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0, 0 };
	/**
	 * fieldRegions[0] holds the boxes and fieldRegions[1] the cylinders. A cylinder's combined
	 * index is its own index plus fieldRegions[0].length.
	 */
	public static int[][][] fieldRegions = { MatchState.fielderBoxes, MatchState.boundaryBoxes };
	/**
	 * Nine object sequences, one per difficulty * 3 + strategy. Each over's special object is the
	 * entry at currentOver modulo the sequence length.
	 */
	public static final int[][] specialObjectPatterns = new int[][] { { 5, 24, 26 }, { 24, 5, 25, 23 }, { 17, 26, 33, 7, 15 }, { 5, 7, 25, 6, 22 }, { 33, 24, 29, 7, 23, 15, 16 }, { 17, 5, 26, 7, 22, 25, 33 }, { 5, 24, 7, 32, 25, 6, 22 }, { 26, 33, 7, 3, 29, 15, 18 }, { 33, 23, 25, 29, 22, 4, 32 } };
	/**
	 * Per-difficulty step in the mode-1 special object's value, which grows by this much each
	 * over.
	 */
	public static final int[] levelFactors = new int[] { 2, 3, 4 };
	public static int strategy = 0;
	public static final int[][] rotations = { { 0, 1, 2 }, { 1, 2, 0 }, { 2, 0, 1 } };

	/**
	 * Leaves state at -1 and reseeds the shared generator; startMatch sets up the match and enters
	 * the first state.
	 */
	public MatchState() {
		this.state = -1;
		int seed = (int) System.currentTimeMillis();
		random.setSeed(seed);
	}

	/**
	 * Inclusive on both ends: randomInRange(0, 100) yields one of 101 values. max must not be
	 * below min.
	 */
	public static final int randomInRange(int min, int max) {
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	/**
	 * Progress through the current state as stateTicks / stateDuration in 16.16; e.g. 32768 ticks
	 * of a 65536 duration gives 0.5. A non-positive duration counts as finished (1.0), and the
	 * result is not capped at 1.0.
	 */
	public final int timeRatio() {
		if (this.stateDuration > 0)
			return (int) (((long) this.stateTicks << 16) / this.stateDuration);
		return 65536;
	}

	/**
	 * Turns state progress into an index from 0 to count - 1. With count 4, progress 0.5 gives 2,
	 * and progress at or past 1.0 stays on 3.
	 */
	public final int scaledIndex(int count) {
		int ratio = this.timeRatio();
		// Both branches of this pattern, used throughout, compute a * b / 65536 for 16.16 values.
		// The bit test only decides whether the result is rounded up or down.
		int product = ((count << 16 ^ ratio) & 0x8000000) != 0 ? -(int) ((long) -(count << 16) * ratio >> 16) : (int) ((long) (count << 16) * ratio >> 16);
		// Truncates toward zero before the clamp.
		int index = product < 0 ? -(-product >> 16) : product >> 16;
		if (index < 0)
			return 0;
		if (index > count - 1)
			return count - 1;
		return index;
	}

	/**
	 * False outside playMode 0 unless mustAllowPlay was set for this ball.
	 */
	public static boolean canContinue() {
		if (MenuScreen.playMode != 0 && !MatchState.mustAllowPlay)
			return false;
		return true;
	}

	/**
	 * In gameMode 1 only the current over's special object or its group counts; in other modes any
	 * object worth runs does.
	 */
	public final boolean isBonusObject(int ball) {
		if (MenuScreen.gameMode == 1) {
			if (MatchState.isSpecialObject(MatchState.currentPatternValue(), ball))
				return true;
		} else if (MatchState.objectValues[ball] > 0)
			return true;
		return false;
	}

	/**
	 * Needs currentOverPattern, which startMatch and startNextInnings assign only in gameMode 1.
	 */
	public static int currentPatternValue() {
		return MatchState.currentOverPattern[MatchState.currentOver % MatchState.currentOverPattern.length];
	}

	private String currentObjectName() {
		return MatchState.objectNames[MatchState.currentPatternValue()];
	}

	/**
	 * Runs for hitting object ball: half its objectValues entry, so 12 gives 6. In gameMode 1 the
	 * special object is worth 3 + (currentOver + 1) * levelFactors[difficulty], e.g. 6 on the
	 * first over at difficulty 1. In other modes an object already in outMask is worth 0.
	 * awardBonus asks before registerHit sets the bit, so a first hit still pays.
	 */
	public final int runsFor(int ball) {
		int runs = MatchState.objectValues[ball] / 2;
		if (MenuScreen.gameMode == 1) {
			if (MatchState.isSpecialObject(MatchState.currentPatternValue(), ball))
				runs = 3 + (MatchState.currentOver + 1) * MatchState.levelFactors[MenuScreen.difficulty];
		} else if ((this.outMask & (1L << ball)) != 0L)
			runs = 0;
		return runs;
	}

	/**
	 * Counts valued objects in outMask for this over or innings; gameMode 1 always reports 1.
	 */
	public final int countObjectsFound() {
		if (MenuScreen.gameMode == 1)
			return 1;
		int count = 0;
		for (int index = 0; index < MatchState.objectValues.length; index++) {
			if (((this.outMask & (1L << index)) != 0L) && (MatchState.objectValues[index] > 0))
				count += 1;
		}
		return count;
	}

	/**
	 * Resets scores, wickets, innings, controls and fielders for a new match, then enters the
	 * first state. It must run before updateFrame.
	 */
	public final void startMatch() {
		MatchStats.reset();
		// Mode 2 starts with wicketsLost at 2, so the next addWicket call reaches 3 and ends the
		// innings.
		this.wicketsLost = (MenuScreen.gameMode == 2 ? 2 : 0);
		this.catchCount = 0;
		MatchState.currentOver = 0;
		if (MenuScreen.gameMode == 1)
			MatchState.currentOverPattern = MatchState.specialObjectPatterns[MenuScreen.difficulty * 3 + MatchState.strategy];
		this.inningsCount = 0;
		this.runsPerInnings[0] = 0;
		this.runsPerInnings[1] = 0;
		this.ballsThisInnings = 0;
		this.outMask = 0L;
		this.hitCount = 0;
		// playMode 2 starts at inningsIndex 1, so the isBowling and isFielding tests in
		// startDelivery start from the other side.
		if (MenuScreen.playMode == 2)
			this.inningsIndex = 1;
		else
			this.inningsIndex = 0;
		this.timeLimit = 7000;
		this.inningsStarted = false;
		this.bounceAimX = 32768;
		this.bounceAimY = 32768;
		this.spinLevel = 32768;
		this.batterShiftX = 32768;
		this.batterShiftY = 32768;
		this.batterPos[0] = MatchState.homePosition[0];
		this.batterPos[1] = MatchState.homePosition[1];
		this.batterPos[2] = MatchState.homePosition[2];
		this.initFielders();
		this.canRunFree = MenuScreen.playMode == 0;
		this.pressure = 0;
		this.momentum = 0;
		// Tutorial skips the pre-delivery state and goes straight to the tutorial welcome timer.
		if (CricketGame.tutorialMode)
			this.setState(STATE_TUTORIAL_WELCOME);
		else
			this.setState(STATE_PRE_DELIVERY);
	}

	/**
	 * Puts the bowler at the run-up start and slot 1 at the umpire position. Slots 2..4 go fifty
	 * units from the origin at 7/8, 0 and 1/8 of a turn. All slots are then copied into
	 * fielderHomePositions.
	 */
	private void initFielders() {
		this.fielderPositions[0][0] = MatchState.bowlerRunStart[0];
		this.fielderPositions[0][1] = MatchState.bowlerRunStart[1];
		this.fielderPositions[0][2] = MatchState.bowlerRunStart[2];
		this.fielderPositions[1][0] = MatchState.umpirePosition[0];
		this.fielderPositions[1][1] = MatchState.umpirePosition[1];
		this.fielderPositions[1][2] = MatchState.umpirePosition[2];
		// Starts at 7/8 turn (14680064) and steps 1/8 turn (2097152). x = -50 sin and y = -50 cos
		// give a radius of 50 units.
		int angle = 14680064;
		int step = 2097152;
		for (int index = 2; index < this.fielderCount; index++) {
			this.fielderPositions[index][0] = -50 * FixedMath.sin(angle);
			this.fielderPositions[index][1] = -50 * FixedMath.sin(angle + 4194304);
			// keep the angle inside one full turn
			for (angle += step; angle < 0; angle += 16777217)
				;
			// E.g. 16777216 + 2097152 = 18874368 is over a turn and becomes 2097151, just under
			// 1/8 turn.
			while (angle > 16777216)
				angle -= 16777217;
		}
		for (int index = 0; index < this.fielderCount; index++) {
			this.fielderHomePositions[index][0] = this.fielderPositions[index][0];
			this.fielderHomePositions[index][1] = this.fielderPositions[index][1];
			this.fielderHomePositions[index][2] = this.fielderPositions[index][2];
		}
	}

	/**
	 * Puts the ball at the release point, at rest, with no spin and no bounces counted.
	 */
	public final void resetBall() {
		this.ballPos[0] = MatchState.releasePoint[0];
		this.ballPos[1] = MatchState.releasePoint[1];
		this.ballPos[2] = MatchState.releasePoint[2];
		this.ballVelocity[0] = 0;
		this.ballVelocity[1] = 0;
		this.ballVelocity[2] = 0;
		this.spinAmount = 0;
		this.ballTicks = 0;
	}

	/**
	 * Vertical launch speed for a flight of ratio time units that starts at the release height and
	 * reaches the ground exactly at that time. It returns vz = -(z0 / t + g * t / 2) with g =
	 * -642252 (about -9.8), so z0 + vz * t + g * t * t / 2 = 0. ratio must be non-zero.
	 */
	private static int computeReleaseZ(int ratio) {
		int releaseZ = MatchState.releasePoint[2];
		int gravity = -642252;
		int scaled = ((gravity ^ ratio) & 0x8000000) != 0 ? -(int) ((long) -gravity * ratio >> 16) : (int) ((long) gravity * ratio >> 16);
		return -((int) (((long) releaseZ << 16) / ratio) + (((scaled ^ 0x8000) & 0x8000000) != 0 ? -(int) (-scaled * 32768L >> 16) : (int) (scaled * 32768L >> 16)));
	}

	/**
	 * Time until the ball reaches z = 0 under the same gravity. It is the positive root t = (-vz -
	 * sqrt(vz * vz - 2 * g * z)) / g of z + vz * t + g * t * t / 2 = 0, which is positive because
	 * g is negative.
	 */
	private int computeLandingTime() {
		int z = this.ballPos[2];
		int gravity = -642252;
		int vz = this.ballVelocity[2];
		return (int) (((long) (-vz - FixedMath.sqrt((((vz ^ vz) & 0x8000000) != 0 ? -(int) ((long) -vz * vz >> 16) : (int) ((long) vz * vz >> 16))
				- 2 * (((gravity ^ z) & 0x8000000) != 0 ? -(int) ((long) -gravity * z >> 16) : (int) ((long) gravity * z >> 16)))) << 16) / gravity);
	}

	/**
	 * Sets the delivery's velocity toward bounceTarget. Base speed is 18 for pitchZone 2, 10 for
	 * zone 3, otherwise 12 + 4 * aim (aim 0.5 gives 14), or 20 in power play, all times
	 * bowlSpeedScale. Horizontal speed points at the target, computeReleaseZ makes the ball land
	 * there, and stateDuration becomes the time to reach the batter's y.
	 */
	private void aimBall(int aim) {
		int speedBase;
		if (this.pitchZone == 2)
			speedBase = 1179648;
		else if (this.pitchZone == 3)
			speedBase = 655360;
		else
			speedBase = 786432 + (((aim ^ 0x40000) & 0x8000000) != 0 ? -(int) (-aim * 262144L >> 16) : (int) (aim * 262144L >> 16));
		if (this.powerPlay) {
			speedBase = 1310720;
			if (this.bowlerZone == 2) {
				this.bounceTarget[0] /= 2;
				this.bounceTarget[1] /= 2;
			}
		}
		int speed = ((MatchState.bowlSpeedScale ^ speedBase) & 0x8000000) != 0 ? -(int) ((long) -MatchState.bowlSpeedScale * speedBase >> 16) : (int) ((long) MatchState.bowlSpeedScale * speedBase >> 16);
		MatchState.tmpVector[0] = this.bounceTarget[0] - MatchState.releasePoint[0];
		MatchState.tmpVector[1] = this.bounceTarget[1] - MatchState.releasePoint[1];
		int dist = VectorMath.normalize(MatchState.tmpVector, MatchState.tmpVector);
		// Flight time to the bounce point: distance / speed.
		int norm = (int) (((long) dist << 16) / speed);
		this.ballVelocity[0] = ((MatchState.tmpVector[0] ^ speed) & 0x8000000) != 0 ? -(int) ((long) -MatchState.tmpVector[0] * speed >> 16) : (int) ((long) MatchState.tmpVector[0] * speed >> 16);
		this.ballVelocity[1] = ((MatchState.tmpVector[1] ^ speed) & 0x8000000) != 0 ? -(int) ((long) -MatchState.tmpVector[1] * speed >> 16) : (int) ((long) MatchState.tmpVector[1] * speed >> 16);
		this.ballVelocity[2] = MatchState.computeReleaseZ(norm);
		// This divides by the y speed, so the target must not lie level with the release point in
		// y.
		this.stateDuration = (int) (((long) (MatchState.homePosition[1] - MatchState.releasePoint[1]) << 16) / this.ballVelocity[1]);
	}

	/**
	 * Sends the ball back toward the bowler's stumps at 28 units per unit time from height 2,
	 * timed to land there. The state gets that flight time plus 0.25 as its duration, but the
	 * state itself does not change.
	 */
	private void initBallFlight() {
		int speedScale = 1835008;
		this.ballPos[2] = 131072;
		MatchState.tmpVector[0] = MatchState.bowlerStumpsPosition[0] - this.ballPos[0];
		MatchState.tmpVector[1] = MatchState.bowlerStumpsPosition[1] - this.ballPos[1];
		int dist = VectorMath.normalize(MatchState.tmpVector, MatchState.tmpVector);
		int norm = (int) (((long) dist << 16) / speedScale);
		this.ballVelocity[0] = ((MatchState.tmpVector[0] ^ speedScale) & 0x8000000) != 0 ? -(int) ((long) -MatchState.tmpVector[0] * speedScale >> 16) : (int) ((long) MatchState.tmpVector[0] * speedScale >> 16);
		this.ballVelocity[1] = ((MatchState.tmpVector[1] ^ speedScale) & 0x8000000) != 0 ? -(int) ((long) -MatchState.tmpVector[1] * speedScale >> 16) : (int) ((long) MatchState.tmpVector[1] * speedScale >> 16);
		this.ballVelocity[2] = MatchState.computeReleaseZ(norm);
		this.stateTicks = 0;
		this.stateDuration = norm + 16384;
	}

	/**
	 * Aims the delivery from lineBias and stops the active fielder.
	 */
	private void resetSpin() {
		this.aimBall(this.lineBias);
		this.dragOffset[0] = 0;
		this.dragOffset[1] = 0;
	}

	private void updateDelivery() {
		// When the bowler's line is more than 1/8 off centre, spin opposes the bounce aim and is
		// pushed at least 1/8 away from neutral. Otherwise it takes full spin to the side opposite
		// the aim.
		if (this.isBowling && ((this.lineBias - 32768) < 0 ? -(this.lineBias - 32768) : this.lineBias - 32768) > 8192) {
			// E.g. while bowling with bounceAimX 16384, this gives 16384, and then 16384 * 7 / 8 +
			// 8192 = 22528.
			this.spinLevel = 65536 - this.bounceAimX - 32768;
			if (this.spinLevel < 0)
				this.spinLevel = this.spinLevel * 7 / 8 - 8192;
			else
				this.spinLevel = this.spinLevel * 7 / 8 + 8192;
		} else if (this.bounceAimX < 32768)
			this.spinLevel = 32768;
		else
			this.spinLevel = -32768;
		int ratio;
		// How far lineBias sits from centre, as 0..1, scales the spin around neutral. With
		// lineBias 49152 that is 0.5, so spinLevel 22528 becomes 11264 + 32768 = 44032.
		int clamped = ((ratio = (this.lineBias > 32768) ? (int) (((long) (this.lineBias - 32768) << 16) / 32768L) : (int) (((long) (32768 - this.lineBias) << 16) / 32768L)) < 0 ? 0 : (ratio > 65536) ? 65536 : ratio);
		this.spinLevel = (((clamped ^ this.spinLevel) & 0x8000000) != 0 ? -(int) ((long) -clamped * this.spinLevel >> 16) : (int) ((long) clamped * this.spinLevel >> 16)) + 32768;
		// Outside power play bowlerZone is not touched here and keeps its last value.
		this.pitchZone = CricketGame.ballPowerBar.zoneAt(this.lineBias);
		if (this.powerPlay) {
			if (this.pitchZone == 2 || this.pitchZone == 3) {
				this.bowlerZone = 2;
				return;
			}
			if (this.pitchZone == 0 && this.lineBias < 16384) {
				this.bowlerZone = 3;
				return;
			}
			if (this.pitchZone == 1 && this.lineBias > 49152) {
				this.bowlerZone = 1;
				return;
			}
			this.bowlerZone = 0;
		}
	}

	/**
	 * Measures distance in x and y only; the ball's height is ignored.
	 */
	private boolean isWithinHitRange() {
		if (this.fielderIndex != -1) {
			// Within four units (262144) of the chosen fielder, or of the bowler when no fielder
			// is assigned, counts as in reach.
			if ((FixedMath.sqrt((int) ((long) (this.ballPos[0] - this.fielderPositions[this.fielderIndex][0]) * (this.ballPos[0] - this.fielderPositions[this.fielderIndex][0]) >> 16) + (int) ((long) (this.ballPos[1] - this.fielderPositions[this.fielderIndex][1]) * (this.ballPos[1] - this.fielderPositions[this.fielderIndex][1]) >> 16))) < 262144)
				return true;
		} else {
			if ((FixedMath.sqrt((int) ((long) (this.ballPos[0] - this.bowlerPos[0]) * (this.ballPos[0] - this.bowlerPos[0]) >> 16) + (int) ((long) (this.ballPos[1] - this.bowlerPos[1]) * (this.ballPos[1] - this.bowlerPos[1]) >> 16))) < 262144)
				return true;
		}
		return false;
	}

	/**
	 * Sets hitStumps when the ball is in reach, otherwise missedStumps; startDelivery clears both.
	 */
	public final void checkHitResult() {
		if (this.isWithinHitRange())
			this.hitStumps = true;
		else
			this.missedStumps = true;
	}

	/**
	 * Settles a catch chance. A take stops the ball, scores resultType 1, holds the result for
	 * 2000 ms through timer, freezes the trail and counts a catch. A miss marks batFailed, scores
	 * no runs and drops momentum by 2. batHit is cleared either way, so the chance is offered
	 * once.
	 */
	private void finishShot(boolean hit) {
		if (hit) {
			this.resultType = 1;
			this.ballVelocity[0] = 0;
			this.ballVelocity[1] = 0;
			this.ballVelocity[2] = 0;
			this.timer = 2000;
			this.ballTicks = 6;
			this.savedBallIndex = this.trailLength;
			CricketGame.setFielderAnim(8, 0);
			CricketGame.umpireFrame = 2;
			this.catchCount += 1;
			SoundManager.queueTrack(1, 8, false);
		} else {
			this.batFailed = true;
			CricketGame.setFielderAnim(7, 0);
			this.resultType = 0;
			this.lastDeliveryRuns = 0;
			SoundManager.queueTrack(1, 6, false);
		}
		if (this.batFailed)
			this.momentum = this.momentum - 2 < 0 ? 0 : this.momentum - 2 > 10 ? 10 : this.momentum - 2;
		this.batHit = false;
	}

	/**
	 * Adds to pressure, clamped to 0..10, and plays a sound only on the call that reaches 10. E.g.
	 * 9 + 2 plays it and stores 10, while 10 + 1 is silent.
	 */
	private void addPressure(int amount) {
		if (this.pressure < 10 && this.pressure + amount >= 10)
			SoundManager.queueTrack(1, 5, false);
		this.pressure = (this.pressure + amount) < 0 ? 0 : this.pressure + amount > 10 ? 10 : this.pressure + amount;
	}

	/**
	 * Leaves the match. The tutorial goes back to the screen it came from, gameMode 2 shows a win
	 * or a loss, and other modes show MenuScreen.matchResult.
	 */
	public final void returnToMenu() {
		if (CricketGame.tutorialMode) {
			if (MenuScreen.returnToAltScreen) {
				MenuScreen.returnToAltScreen = false;
				GameApp2.showOverlay(MenuScreen.altScreen);
			} else
				GameApp2.showOverlay(MenuScreen.mainScreen);
			MenuScreen.finishTutorial();
			return;
		}
		if (MenuScreen.gameMode == 2) {
			// In mode 2 a win is signalled by wicketsLost having reached 2.
			GameApp2.menuScreen.showResult(this.wicketsLost == 2);
			if (this.wicketsLost == 2)
				SoundManager.queueTrack(0, 4, false);
			else
				SoundManager.queueTrack(0, 2, true);
		} else {
			GameApp2.menuScreen.showScore(MenuScreen.matchResult);
			SoundManager.queueTrack(0, 2, true);
		}
	}

	/**
	 * Keeps the active fielder within 66 units of the origin. Beyond that, the position is scaled
	 * back onto the 66-unit circle and the fielder stops.
	 */
	private void clampFielder() {
		int length;
		if ((length = VectorMath.length(this.fielderPositions[this.fielderIndex])) > 4325376) {
			this.fielderPositions[this.fielderIndex][0] = (int) (((long) this.fielderPositions[this.fielderIndex][0] << 16) / length);
			this.fielderPositions[this.fielderIndex][1] = (int) (((long) this.fielderPositions[this.fielderIndex][1] << 16) / length);
			this.fielderPositions[this.fielderIndex][0] = ((this.fielderPositions[this.fielderIndex][0] ^ 0x420000) & 0x8000000) != 0 ? -(int) (-this.fielderPositions[this.fielderIndex][0] * 4325376L >> 16) : (int) (this.fielderPositions[this.fielderIndex][0] * 4325376L >> 16);
			this.fielderPositions[this.fielderIndex][1] = ((this.fielderPositions[this.fielderIndex][1] ^ 0x420000) & 0x8000000) != 0 ? -(int) (-this.fielderPositions[this.fielderIndex][1] * 4325376L >> 16) : (int) (this.fielderPositions[this.fielderIndex][1] * 4325376L >> 16);
			CricketGame.setFielderAnim(1, 0);
			this.dragOffset[0] = 0;
			this.dragOffset[1] = 0;
		}
	}

	public final void updateFrame() {
		int frameStep = GameApp2.frameTime;
		// stateTicks advances before the state code runs, so the checks below see this frame's
		// time.
		this.stateTicks += frameStep;
		// Only a HOWZAT result runs the timer that delays the end of the ball.
		if (this.resultType == 1)
			this.timer -= GameApp2.frameMillis;
		// Attract mode only counts down timeLimit; the state machine does not run.
		if (CricketGame.attractMode) {
			this.timeLimit -= GameApp2.frameMillis;
			if (this.timeLimit < 0)
				this.returnToMenu();
		} else {
			switch (this.state) {
				case STATE_PRE_DELIVERY: {
					// Outside the tutorial, the pre-delivery state waits for another caller to
					// move on.
					if (CricketGame.tutorialMode && this.stateTicks > this.stateDuration)
						this.setState(STATE_CHOOSE_BALL);
					break;
				}
				case 1: {
					break;
				}
				case STATE_CHOOSE_BALL: {
					this.updateDelivery();
					// Only the bowling side moves on by itself. With stateDuration 0 from
					// setupBowlerRun, that happens on the next frame.
					if (this.isBowling && this.stateTicks > this.stateDuration)
						this.setState(STATE_RUN_UP);
					break;
				}
				case STATE_RUN_UP: {
					// Progress 0..1 moves the bowler linearly from bowlerRunStart to bowlerRunEnd over
					// the state's duration.
					int progress = (int) (((long) this.stateTicks << 16) / this.stateDuration);
					this.bowlerPos[0] = MatchState.bowlerRunStart[0] + (((progress ^ MatchState.bowlerRunEnd[0] - MatchState.bowlerRunStart[0]) & 0x8000000) != 0 ? -(int) ((long) -progress * (MatchState.bowlerRunEnd[0] - MatchState.bowlerRunStart[0]) >> 16) : (int) ((long) progress * (MatchState.bowlerRunEnd[0] - MatchState.bowlerRunStart[0]) >> 16));
					this.bowlerPos[1] = MatchState.bowlerRunStart[1] + (((progress ^ MatchState.bowlerRunEnd[1] - MatchState.bowlerRunStart[1]) & 0x8000000) != 0 ? -(int) ((long) -progress * (MatchState.bowlerRunEnd[1] - MatchState.bowlerRunStart[1]) >> 16) : (int) ((long) progress * (MatchState.bowlerRunEnd[1] - MatchState.bowlerRunStart[1]) >> 16));
					this.updateDelivery();
					this.updateBatsmanAim();
					// On a catchPossible ball the field marker is re-rolled once, when the run-up
					// passes catchZone.
					if (this.catchPossible && progress > this.catchZone) {
						this.updateFieldMarker();
						this.catchPossible = false;
					}
					if (this.stateTicks > this.stateDuration)
						this.setState(STATE_BAT);
					break;
				}
				case STATE_BAT: {
					// Maps spinLevel 0..1 to -6..6; e.g. 44032 gives 22528 and then 135168, about
					// 2.06.
					this.spinAmount = this.spinLevel * 2 - 65536;
					this.spinAmount = ((0x60000 ^ this.spinAmount) & 0x8000000) != 0 ? -(int) (-393216L * this.spinAmount >> 16) : (int) (393216L * this.spinAmount >> 16);
					if (MenuScreen.playMode == 0 || this.inningsIndex == 0) {
						this.updatePlayers();
						break;
					}
					break;
				}
				case STATE_BALL_HIT:
				case STATE_FLY: {
					if ((MenuScreen.playMode == 0) || ((this.inningsIndex == 0) && !this.forceBall) || ((this.inningsIndex == 1) && this.forceBall))
						this.updatePlayers();
					if (this.state < STATE_RESULT) {
						int inside;
						// The ball counts as stopped when every velocity component is within 0.25.
						// A HOWZAT ball also waits for timer to run out.
						if ((inside = ((this.ballVelocity[0] > -16384) && (this.ballVelocity[0] < 16384) && (this.ballVelocity[1] > -16384) && (this.ballVelocity[1] < 16384) && (this.ballVelocity[2] > -16384) && (this.ballVelocity[2] < 16384)) ? 1 : 0) != 0 && (this.resultType != 1 || this.timer < 0)) {
							// A stopped ball inside the boundary ring goes to fielding; otherwise
							// play goes straight to the result.
							if (this.resultType != 1 && this.isBallInZone())
								this.setState(STATE_FIELD);
							else
								this.setState(STATE_RESULT);
						}
						// A fielder standing still with a catch pending adds to spinTimer, which
						// later raises the chance that isAccurate takes the catch.
						if ((this.dragOffset[0] > -16) && (this.dragOffset[0] < 16) && (this.dragOffset[1] > -16) && (this.dragOffset[1] < 16)) {
							if (this.batHit && (this.fielderIndex != -1))
								this.spinTimer += frameStep;
						} else {
							// Otherwise the fielder runs toward lastPickPos. reach is 7 times the
							// frame step, the distance covered in one frame. While farther than
							// that the fielder keeps running and clampFielder keeps it inside the
							// limit. Within it, the fielder stops and either plays a waiting
							// animation while ballTicks is still 1, or fielding starts.
							this.fielderPositions[this.fielderIndex][0] = this.fielderPositions[this.fielderIndex][0] + (((this.dragOffset[0] ^ frameStep) & 0x8000000) != 0 ? -(int) ((long) -this.dragOffset[0] * frameStep >> 16) : (int) ((long) this.dragOffset[0] * frameStep >> 16));
							this.fielderPositions[this.fielderIndex][1] = this.fielderPositions[this.fielderIndex][1] + (((this.dragOffset[1] ^ frameStep) & 0x8000000) != 0 ? -(int) ((long) -this.dragOffset[1] * frameStep >> 16) : (int) ((long) this.dragOffset[1] * frameStep >> 16));
							int dx = this.fielderPositions[this.fielderIndex][0] - this.lastPickPos[0] < 0 ? -(this.fielderPositions[this.fielderIndex][0] - this.lastPickPos[0]) : this.fielderPositions[this.fielderIndex][0] - this.lastPickPos[0];
							int dy = this.fielderPositions[this.fielderIndex][1] - this.lastPickPos[1] < 0 ? -(this.fielderPositions[this.fielderIndex][1] - this.lastPickPos[1]) : this.fielderPositions[this.fielderIndex][1] - this.lastPickPos[1];
							int reach = ((0x70000 ^ frameStep) & 0x8000000) != 0 ? -(int) (-458752L * frameStep >> 16) : (int) (458752L * frameStep >> 16);
							if (dx >= reach || dy >= reach || FixedMath.sqrt((int) ((long) (this.fielderPositions[this.fielderIndex][0] - this.lastPickPos[0]) * (this.fielderPositions[this.fielderIndex][0] - this.lastPickPos[0]) >> 16) + (int) ((long) (this.fielderPositions[this.fielderIndex][1] - this.lastPickPos[1]) * (this.fielderPositions[this.fielderIndex][1] - this.lastPickPos[1]) >> 16)) >= reach) {
								this.clampFielder();
								break;
							}
							this.dragOffset[0] = 0;
							this.dragOffset[1] = 0;
							if (this.ballTicks == 1) {
								if (this.batHit)
									CricketGame.setFielderAnim(6, 0);
								else
									CricketGame.setFielderAnim(1, 0);
							} else
								this.setState(STATE_FIELD);
						}
						return;
					}
					break;
				}
				case STATE_FIELD: {
					// Without a fielder, the ball is still moved after 0.25 units of time, with
					// the same side gating as above.
					if (((this.fielderIndex != -1) || (this.stateTicks > 16384)) && ((MenuScreen.playMode == 0) || ((this.inningsIndex == 0) && !this.forceBall) || ((this.inningsIndex == 1) && this.forceBall)))
						this.updatePlayers();
					int inside;
					// A ball that stopped outside the boundary ring ends the play with no fielder.
					if ((this.state < STATE_RESULT) && (inside = ((this.ballVelocity[0] > -16384) && (this.ballVelocity[0] < 16384) && (this.ballVelocity[1] > -16384) && (this.ballVelocity[1] < 16384) && (this.ballVelocity[2] > -16384) && (this.ballVelocity[2] < 16384)) ? 1 : 0) != 0 && !this.isBallInZone()) {
						this.setState(STATE_RESULT);
						this.fielderIndex = -1;
					}
					if (this.fielderIndex != -1) {
						// Chase: the fielder heads straight for the ball at up to 7 units per unit
						// time. The speed is lower when the ball is less than one frame's run
						// away, so the fielder does not overshoot.
						this.dragOffset[0] = this.ballPos[0] - this.fielderPositions[this.fielderIndex][0];
						this.dragOffset[1] = this.ballPos[1] - this.fielderPositions[this.fielderIndex][1];
						int dist = VectorMath.normalize(this.dragOffset, this.dragOffset);
						int cap = 458752 < (int) (((long) dist << 16) / frameStep) ? 458752 : (int) (((long) dist << 16) / frameStep);
						this.dragOffset[0] = ((this.dragOffset[0] ^ cap) & 0x8000000) != 0 ? -(int) ((long) -this.dragOffset[0] * cap >> 16) : (int) ((long) this.dragOffset[0] * cap >> 16);
						this.dragOffset[1] = ((this.dragOffset[1] ^ cap) & 0x8000000) != 0 ? -(int) ((long) -this.dragOffset[1] * cap >> 16) : (int) ((long) this.dragOffset[1] * cap >> 16);
						// The ball's speed, measured before the fielder moves, decides below
						// whether it can be picked up.
						int norm = VectorMath.length(this.ballVelocity);
						this.fielderPositions[this.fielderIndex][0] = this.fielderPositions[this.fielderIndex][0] + (((this.dragOffset[0] ^ frameStep) & 0x8000000) != 0 ? -(int) ((long) -this.dragOffset[0] * frameStep >> 16) : (int) ((long) this.dragOffset[0] * frameStep >> 16));
						this.fielderPositions[this.fielderIndex][1] = this.fielderPositions[this.fielderIndex][1] + (((this.dragOffset[1] ^ frameStep) & 0x8000000) != 0 ? -(int) ((long) -this.dragOffset[1] * frameStep >> 16) : (int) ((long) this.dragOffset[1] * frameStep >> 16));
						this.clampFielder();
						int dx = this.fielderPositions[this.fielderIndex][0] - this.ballPos[0] < 0 ? -(this.fielderPositions[this.fielderIndex][0] - this.ballPos[0]) : this.fielderPositions[this.fielderIndex][0] - this.ballPos[0];
						int dy = this.fielderPositions[this.fielderIndex][1] - this.ballPos[1] < 0 ? -(this.fielderPositions[this.fielderIndex][1] - this.ballPos[1]) : this.fielderPositions[this.fielderIndex][1] - this.ballPos[1];
						// Pickup needs the fielder within one unit on both axes and the ball
						// slower than seven units per second. A fielder throws it in, while the
						// bowler (index 0) ends the play.
						if ((dx < 65536) && (dy < 65536) && (norm < 458752)) {
							this.dragOffset[0] = 0;
							this.dragOffset[1] = 0;
							CricketGame.setFielderAnim(1, 0);
							if (this.fielderIndex != 0)
								this.initBallFlight();
							else
								this.setState(STATE_RESULT);
							this.fielderIndex = -1;
							break;
						}
						// Still chasing, so the running animation follows the direction.
						this.chooseDirection();
						return;
					}
					// With no fielder, the play ends after 10 units of time.
					if (this.stateTicks > this.stateDuration) {
						this.setState(STATE_RESULT);
						return;
					}
					break;
				}
				case STATE_RESULT: {
					// Only the tutorial returns to pre-delivery by itself, after 3 units.
					if (CricketGame.tutorialMode && this.stateTicks > this.stateDuration) {
						this.setState(STATE_PRE_DELIVERY);
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	/**
	 * Counts a wicket and restores free running in playMode 0.
	 */
	private void addWicket() {
		this.wicketsLost += 1;
		this.canRunFree = (MenuScreen.playMode == 0);
		// Three wickets end the innings.
		if (this.wicketsLost == 3) {
			this.finishInnings();
			this.wicketsLost = 0;
		}
	}

	/**
	 * Writes the innings' figures to MatchStats, with the batting side's entries at inningsIndex
	 * and the bowling side's at 1 - inningsIndex. In gameMode 2, or after the second innings, it
	 * ends play through CricketGame.endInnings. It always sets inningsStarted, so the next
	 * startDelivery opens a new innings.
	 */
	private void finishInnings() {
		// At least one ball, so the rate divisions below cannot divide by zero.
		if (this.ballsThisInnings == 0)
			this.ballsThisInnings = 1;
		MatchStats.totalRuns[this.inningsIndex] = this.runsPerInnings[this.inningsIndex];
		// Runs per six balls in 16.16: 30 runs in 24 balls gives 6 * 1.25 = 7.5, stored as 491520.
		MatchStats.runRate[1 - this.inningsIndex] = 6 * (int) (((long) (this.runsPerInnings[this.inningsIndex] < 0 ? -(-this.runsPerInnings[this.inningsIndex] << 16) : this.runsPerInnings[this.inningsIndex] << 16) << 16) / (this.ballsThisInnings < 0 ? -(-this.ballsThisInnings << 16) : this.ballsThisInnings << 16));
		// Balls per wicket in 16.16, or 0 when no wicket fell; when addWicket calls this,
		// wicketsLost is still 3 here.
		MatchStats.ballsPerWicket[1 - this.inningsIndex] = ((this.wicketsLost > 0) ? (int) (((long) (this.ballsThisInnings < 0 ? -(-this.ballsThisInnings << 16) : this.ballsThisInnings << 16) << 16) / (this.wicketsLost < 0 ? -(-this.wicketsLost << 16) : this.wicketsLost << 16)) : 0);
		// Percentage of balls hit for four or six, as a whole number.
		MatchStats.boundaryPercent[this.inningsIndex] = (100 * (MatchStats.sixes[this.inningsIndex] + MatchStats.fours[this.inningsIndex]) / this.ballsThisInnings);
		MatchStats.objectHits[this.inningsIndex] = this.hitCount;
		MatchStats.ballsFaced[1 - this.inningsIndex] = this.ballsThisInnings;
		// Wickets bowled out are the wickets lost minus catches.
		MatchStats.bowledWickets[1 - this.inningsIndex] = this.wicketsLost - this.catchCount;
		MatchStats.catches[1 - this.inningsIndex] = this.catchCount;
		if (MenuScreen.gameMode == 2) {
			if (this.wicketsLost == 2) {
				CricketGame.endInnings();
				this.timeLimit = 7000;
			} else {
				CricketGame.endInnings();
				this.timeLimit = 7000;
			}
		} else if (this.inningsCount >= 1) {
			MenuScreen.matchResult = this.runsPerInnings[0];
			CricketGame.endInnings();
			this.timeLimit = 7000;
		}
		this.inningsStarted = true;
		this.canRunFree = (MenuScreen.playMode == 0);
	}

	/**
	 * Clears the per-innings counters. Outside gameMode 2 it also swaps inningsIndex, restarts the
	 * over count and picks the mode-1 pattern again.
	 */
	private void startNextInnings() {
		this.wicketsLost = 0;
		this.catchCount = 0;
		this.ballsThisInnings = 0;
		this.pressure = 0;
		this.momentum = 0;
		this.pressureMaxed = false;
		this.powerPlay = false;
		this.inningsCount += 1;
		this.outMask = 0L;
		this.hitCount = 0;
		this.needsRestart = true;
		this.inningsStarted = false;
		if (MenuScreen.gameMode == 2)
			return;
		if (this.inningsIndex == 1)
			this.inningsIndex = 0;
		else
			this.inningsIndex = 1;
		MatchState.currentOver = 0;
		if (MenuScreen.gameMode == 1) {
			MatchState.currentOverPattern = MatchState.specialObjectPatterns[MenuScreen.difficulty * 3 + MatchState.strategy];
			this.outMask = 0L;
		}
		CricketGame.refreshPlayerAnims();
	}

	/**
	 * Prepares one ball. It opens a new innings if the last one finished, counts the ball, clears
	 * the per-ball flags and results, and updates momentum and power play. It moves to the next
	 * over when pendingNextOver was set, and puts the batter, bowler and umpire slot back.
	 * isBowling turns on the opponent-driven line and marker, and isFielding the opponent-driven
	 * swing; in the tutorial both are on.
	 */
	private void startDelivery() {
		SoundManager.queueStop(1);
		this.stateDuration = 65536;
		this.batterShiftX = 32768;
		this.batterShiftY = 32768;
		this.bounceAimX = 32768;
		this.bounceAimY = 32768;
		this.needsRestart = false;
		// Done before counting, so the new innings starts with ball 1.
		if (this.inningsStarted)
			this.startNextInnings();
		this.ballsThisInnings += 1;
		this.trailLength = 0;
		// -1 marks both as undecided until the ball is played.
		this.lastDeliveryRuns = -1;
		this.extraRuns = 0;
		this.resultType = -1;
		this.catchTaken = false;
		this.forceBall = false;
		this.pressedEarly = false;
		this.leftEdgeFlag = false;
		this.hitEdgeSide = false;
		this.edgeHit = false;
		this.missedStumps = false;
		this.fieldFlag = false;
		// Each ball adds one momentum, up to 10. A pressure of 10 now doubles this ball's runs,
		// and a momentum of 10 turns on power play.
		this.momentum = (this.momentum + 1) < 0 ? 0 : this.momentum + 1 > 10 ? 10 : this.momentum + 1;
		this.pressureMaxed = this.pressure == 10;
		this.powerPlay = this.momentum == 10;
		if (MenuScreen.gameMode == 2) {
			if (VersusScreen.selectedPlayer == 9)
				if (this.ballsThisInnings == 3)
					this.powerPlay = true;
		}
		this.hitStumps = false;
		this.batHit = false;
		this.batFailed = false;
		this.ballSwung = false;
		if (this.pendingNextOver) {
			this.outMask = 0L;
			this.pendingNextOver = false;
			MatchState.currentOver += 1;
			CricketGame.bonusListActive = true;
			CricketGame.updateBonusText();
		}
		this.hitMask = 0L;
		this.hitIndex = -1;
		this.batterPos[0] = MatchState.homePosition[0];
		this.batterPos[1] = MatchState.homePosition[1];
		this.batterPos[2] = MatchState.homePosition[2];
		this.bowlerPos[0] = MatchState.bowlerRunStart[0];
		this.bowlerPos[1] = MatchState.bowlerRunStart[1];
		this.bowlerPos[2] = MatchState.bowlerRunStart[2];
		this.fielderPositions[1][0] = MatchState.umpirePosition[0];
		this.fielderPositions[1][1] = MatchState.umpirePosition[1];
		this.fielderPositions[1][2] = MatchState.umpirePosition[2];
		// The scales return to 1.0; computeDifficulty sets them again only when isBowling.
		bowlSpeedScale = 65536;
		seamScale = 65536;
		spinScale = 65536;
		this.batSwing = -999;
		this.spinTimer = 0;
		this.isFielding = ((MenuScreen.playMode == 0) && (this.inningsIndex == 1)) || CricketGame.tutorialMode;
		this.isBowling = ((MenuScreen.playMode == 0) && (this.inningsIndex == 0)) || CricketGame.tutorialMode;
		CricketGame.resetBails();
	}

	/**
	 * Ball choice. When isBowling, lineBias comes from a picked zone and the opponent's accuracy;
	 * otherwise it stays centred. stateDuration is 0 in innings 0, so the bowling side leaves this
	 * state on the next frame, and 4 units in innings 1.
	 */
	private void setupBowlerRun() {
		this.stateDuration = ((this.inningsIndex == 0) ? 0 : 262144);
		if (this.isBowling)
			this.lineBias = this.computeDifficulty(this.pickBallZone());
		else
			this.lineBias = 32768;
		MatchState.mustAllowPlay = false;
		this.needsRestart = false;
	}

	/**
	 * The run-up lasts 2.5 units. When bowling, it places the field marker and, against opponents
	 * 5 to 10, may arm a second roll during the run-up. When fielding, it rolls this ball's drift
	 * and sets the batter's aim.
	 */
	private void startApproach() {
		this.stateDuration = 163840;
		this.spinLevel = 32768;
		this.needsRestart = false;
		CricketGame.setCamera(0);
		this.pitchZone = CricketGame.ballPowerBar.zoneAt(this.lineBias);
		if (this.isBowling) {
			this.updateFieldMarker();
			if (VersusScreen.selectedPlayer >= 5) {
				int diff = 10 - VersusScreen.selectedPlayer;
				// The chance grows with the opponent. Opponent 8 gives diff 2, so the roll is
				// 0..131072 and succeeds below 32768, about one time in four; opponent 10 always
				// succeeds.
				if (MatchState.randomInRange(0, (diff < 0 ? -(-diff << 16) : diff << 16)) < 32768) {
					this.catchPossible = true;
					this.catchZone = MatchState.randomInRange(32768, 49152);
				}
			}
		}
		if (this.isFielding) {
			updateDrift();
			this.updateBatsmanAim();
		}
	}

	/**
	 * Starts the ball toward the batter. When fielding, the opponent's swing comes from
	 * scoreForSwing.
	 */
	private void startBatting() {
		this.resetBall();
		this.resetSpin();
		this.yawLevel = -65536;
		if (this.isFielding) {
			this.updateBatsmanAim();
			this.batSwing = scoreForSwing(CricketGame.currentLevel);
			// With no swing or a straight one on a zone-2 ball against opponents above 5, a random
			// swing is used. The first roll gives 1 about half the time; otherwise a second roll
			// gives -1 about half the time, and 0 otherwise.
			if (((this.batSwing == -999) || (this.batSwing == 0)) && (this.pitchZone == 2) && VersusScreen.selectedPlayer > 5)
				this.batSwing = (MatchState.randomInRange(-65536, 65536) > 0) ? 1 : (MatchState.randomInRange(-65536, 65536) < 0) ? -1 : 0;
		}
	}

	/**
	 * Scores the finished ball and shows its message, then applies the wicket, near-miss or wide
	 * effects. It ends the innings if the chase is won, the ball limit is reached or three
	 * tutorial balls are done.
	 */
	private void handleResult() {
		this.stateDuration = 196608;
		this.hitStumps = false;
		this.batHit = false;
		this.canRunFree = false;
		if (this.powerPlay) {
			this.powerPlay = false;
			this.momentum = 0;
		}
		// Runs before this ball divided by 50. If the quotient changes, e.g. from 48 runs to 52, a
		// hint is shown.
		int oldOvers = this.runsPerInnings[this.inningsIndex] / 50;
		String message = "";
		switch (this.resultType) {
			case 0: {
				message = new StringBuffer().append("RUNS: ").append(this.lastDeliveryRuns).toString();
				if (this.lastDeliveryRuns == 4)
					MatchStats.fours[this.inningsIndex] += 1;
				if (this.lastDeliveryRuns == 6)
					MatchStats.sixes[this.inningsIndex] += 1;
				// A dot ball that was not a missed catch adds 2 momentum, and 1 more against
				// opponent 9 or above when bowling.
				if ((this.lastDeliveryRuns == 0) && (this.extraRuns == 0) && !this.batFailed) {
					this.momentum = this.momentum + 2 < 0 ? 0 : this.momentum + 2 > 10 ? 10 : this.momentum + 2;
					if (this.isBowling)
						if (VersusScreen.selectedPlayer >= 9)
							this.momentum = this.momentum + 1 < 0 ? 0 : this.momentum + 1 > 10 ? 10 : this.momentum + 1;
				}
				if ((this.extraRuns > 0) || (this.lastDeliveryRuns > 6) || this.catchTaken) {
					SoundManager.queueTrack(1, 7, false);
				}
				break;
			}
			case 1: {
				message = "HOWZAT!";
				this.extraRuns = 0;
				this.addWicket();
				break;
			}
			case 2: {
				message = "BOWLED OUT!";
				this.extraRuns = 0;
				this.addWicket();
				if (MenuScreen.endOnWicket && !CricketGame.tutorialMode) {
					// This nested setState reports STATE_REPLAY before the outer call reports
					// STATE_RESULT, and the state ends as STATE_REPLAY.
					this.setState(STATE_REPLAY);
				}
				SoundManager.queueTrack(1, 7, false);
				break;
			}
			case 3: {
				message = "NEAR MISS!";
				this.extraRuns = 0;
				this.momentum = this.momentum + 2 < 0 ? 0 : this.momentum + 2 > 10 ? 10 : this.momentum + 2;
				if (this.isBowling)
					if (VersusScreen.selectedPlayer >= 8)
						this.momentum = this.momentum + 1 < 0 ? 0 : this.momentum + 1 > 10 ? 10 : this.momentum + 1;
				break;
			}
			case 4: {
				message = "WIDE BALL!";
				this.extraRuns = 0;
				// A wide gives one run and, outside the tutorial, does not count as a ball.
				this.runsPerInnings[this.inningsIndex] += 1;
				if (!CricketGame.tutorialMode) {
					this.ballsThisInnings -= 1;
				}
				this.addPressure(1);
				break;
			}
		}
		// The second argument flags a scoring ball under full pressure.
		CricketGame.showMessage(message, this.resultType == 0 && this.pressureMaxed);
		if (this.resultType == 0) {
			if (this.pressureMaxed) {
				// Full pressure doubles both bat and bonus runs, so 4 + 6 becomes 20.
				this.lastDeliveryRuns *= 2;
				this.extraRuns *= 2;
			}
			this.runsPerInnings[this.inningsIndex] += this.lastDeliveryRuns + this.extraRuns;
		}
		if (oldOvers != (this.runsPerInnings[this.inningsIndex] / 50))
			CricketGame.hintVisible = true;
		if (this.pressureMaxed) {
			// Full pressure is spent by the ball, unless it was a wide or a mascot hit refilled
			// it.
			if ((this.resultType != 4) && (this.pressure == 10) && !this.catchTaken) {
				this.pressure = 0;
			}
			this.pressureMaxed = false;
		}
		// In the second innings, passing the other side's total ends it at once.
		if ((this.inningsCount == 1) && (this.runsPerInnings[this.inningsIndex] > this.runsPerInnings[1 - this.inningsIndex])) {
			this.finishInnings();
			return;
		}
		if (this.ballsThisInnings >= MatchState.maxBallsByMode[MenuScreen.gameMode]) {
			this.finishInnings();
			return;
		}
		if (CricketGame.tutorialMode) {
			if (this.ballsThisInnings >= 3) {
				this.finishInnings();
				return;
			}
		}
	}

	/**
	 * Switches state, runs the entry action and reports the change through
	 * CricketGame.onStateChange. Input bit 0x10 is cleared first on every call, even when the call
	 * is ignored.
	 */
	public final void setState(int newState) {
		CricketGame.keyState &= ~0x10;
		// Re-entering STATE_RESULT is ignored so the result is not scored twice.
		if ((this.state == STATE_RESULT) && (newState == STATE_RESULT))
			return;
		this.state = newState;
		this.stateTicks = 0;
		switch (this.state) {
			case STATE_PRE_DELIVERY: {
				this.startDelivery();
				// Outside free play, the pre-delivery state is skipped straight to the ball choice;
				// onStateChange fires for it first, then again from the nested call.
				if (!this.canRunFree && !CricketGame.tutorialMode && (MenuScreen.playMode == 0)) {
					CricketGame.onStateChange(newState);
					this.setState(STATE_CHOOSE_BALL);
					return;
				}
				break;
			}
			case STATE_CHOOSE_BALL: {
				this.setupBowlerRun();
				break;
			}
			case STATE_RUN_UP: {
				this.startApproach();
				break;
			}
			case STATE_BAT: {
				this.startBatting();
				break;
			}
			case STATE_BALL_HIT: {
				this.stateDuration = 65536;
				break;
			}
			case STATE_FLY: {
				this.stateDuration = 65536;
				this.fielderIndex = -1;
				break;
			}
			case STATE_FIELD: {
				this.stateDuration = 655360;
				// The fielder nearest the ball, or -1 if none is close enough.
				this.fielderIndex = findNearestFielder(0, this.ballPos);
				break;
			}
			case STATE_RESULT: {
				this.handleResult();
				break;
			}
			case STATE_TUTORIAL_WELCOME: {
				this.stateDuration = 655360;
				break;
			}
			case STATE_TUTORIAL_SCORE:
			case STATE_TUTORIAL_WICKETS:
			case STATE_TUTORIAL_SUPER_SHOT:
			case STATE_TUTORIAL_SUPER_BALL:
			case STATE_TUTORIAL_SHOT_AIM: {
				this.stateDuration = 327680;
				break;
			}
			default: {
				break;
			}
		}
		CricketGame.onStateChange(newState);
	}

	/**
	 * One simulation step for the ball. Side flags are taken before the move: the ball crosses the
	 * batter's and the stumps' lines moving toward +y, and the mascot's line moving toward -y. A
	 * crossing counts only when the before and after flags are both set. Trail and scenery
	 * collisions are handled before the ground bounce in updateBall.
	 */
	private void updatePlayers() {
		int frame = Application2.frameTime;
		int crossedLow = (previousY < this.batterPos[1]) ? 1 : 0;
		int crossedMid = (previousY < MatchState.stumpsPosition[1]) ? 1 : 0;
		int crossedHigh = (!CricketGame.tutorialMode && (previousY > CricketGame.mascotPos[1])) ? 1 : 0;
		// aimSide is true when inningsIndex 0 plays without forceBall, or inningsIndex 1 plays
		// with it. Physics runs for that side, or whenever playMode is 0.
		aimSide = ((this.inningsIndex == 0) && !this.forceBall) || ((this.inningsIndex == 1) && this.forceBall);
		if ((MenuScreen.playMode == 0) || aimSide)
			applyPhysics(frame);
		recordTrail();
		checkTargets();
		updateBall();
		int nowLow = (this.ballPos[1] > this.batterPos[1]) ? 1 : 0;
		int nowMid = (this.ballPos[1] > MatchState.stumpsPosition[1]) ? 1 : 0;
		int nowHigh = (!CricketGame.tutorialMode && (this.ballPos[1] < CricketGame.mascotPos[1])) ? 1 : 0;
		if ((crossedHigh != 0) && (nowHigh != 0))
			this.handleMascotHit();
		// The line checks stop once hitBall has run, so a struck ball is not judged again.
		if ((crossedLow != 0) && (nowLow != 0) && !this.ballSwung)
			this.checkBatLine();
		if ((crossedMid != 0) && (nowMid != 0) && !this.ballSwung)
			this.checkStumpsLine();
		previousY = this.ballPos[1];
	}

	/**
	 * Applies swing, gravity and movement for one frame. In pitchZone 1 during STATE_BAT, the x
	 * speed gains (spinLevel - 0.5) * 5 * lineBias * seamScale per unit time, doubled in power
	 * play and six times as much with bowlerZone 1. Speed is updated before position. After a hit,
	 * the ball is slowed near the 1.0 ellipse and reflected inward at 1.25.
	 */
	private void applyPhysics(int frame) {
		if ((this.pitchZone == 1) && (this.state == STATE_BAT)) {
			if (this.powerPlay && (this.bowlerZone == 1))
				this.spinLevel = 32768 + (FixedMath.sin(this.stateTicks << 9) >> 2);
			int scaledSpin = ((this.spinLevel - 32768 ^ 0x50000) & 0x8000000) != 0 ? -(int) (-(this.spinLevel - 32768) * 327680L >> 16) : (int) ((this.spinLevel - 32768) * 327680L >> 16);
			int leaned = ((scaledSpin ^ this.lineBias) & 0x8000000) != 0 ? -(int) ((long) -scaledSpin * this.lineBias >> 16) : (int) ((long) scaledSpin * this.lineBias >> 16);
			int push = ((leaned ^ MatchState.seamScale) & 0x8000000) != 0 ? -(int) ((long) -leaned * MatchState.seamScale >> 16) : (int) ((long) leaned * MatchState.seamScale >> 16);
			if (this.powerPlay) {
				push *= 2;
				if (this.bowlerZone == 1)
					push *= 3;
			}
			this.ballVelocity[0] += ((frame ^ push) & 0x8000000) != 0 ? -(int) ((long) -frame * push >> 16) : (int) ((long) frame * push >> 16);
		}
		// Gravity of -642252 per unit time (about -9.8) is added to the vertical speed.
		this.ballVelocity[2] += ((frame ^ 0xfff63334) & 0x8000000) != 0 ? -(int) (-frame * -642252L >> 16) : (int) (frame * -642252L >> 16);
		// Despite the name, speedSq is (x / 60)^2 + (y / 66)^2 of the position before the move;
		// 1092 and 992 are about 65536 / 60 and 65536 / 66. Its 1.0 is the edge of the ellipse
		// also used by isInBoundary and updateBall.
		int vx = ((this.ballPos[0] ^ 0x444) & 0x8000000) != 0 ? -(int) (-this.ballPos[0] * 1092L >> 16) : (int) (this.ballPos[0] * 1092L >> 16);
		int vy = ((this.ballPos[1] ^ 0x3e0) & 0x8000000) != 0 ? -(int) (-this.ballPos[1] * 992L >> 16) : (int) (this.ballPos[1] * 992L >> 16);
		int speedSq = (int) ((long) vx * vx >> 16) + (int) ((long) vy * vy >> 16);
		this.ballPos[0] = this.ballPos[0] + (((this.ballVelocity[0] ^ frame) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[0] * frame >> 16) : (int) ((long) this.ballVelocity[0] * frame >> 16));
		this.ballPos[1] = this.ballPos[1] + (((this.ballVelocity[1] ^ frame) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[1] * frame >> 16) : (int) ((long) this.ballVelocity[1] * frame >> 16));
		this.ballPos[2] = this.ballPos[2] + (((this.ballVelocity[2] ^ frame) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[2] * frame >> 16) : (int) ((long) this.ballVelocity[2] * frame >> 16));
		if (this.ballSwung) {
			int sx = ((this.ballPos[0] ^ 0x444) & 0x8000000) != 0 ? -(int) (-this.ballPos[0] * 1092L >> 16) : (int) (this.ballPos[0] * 1092L >> 16);
			int sy = ((this.ballPos[1] ^ 0x3e0) & 0x8000000) != 0 ? -(int) (-this.ballPos[1] * 992L >> 16) : (int) (this.ballPos[1] * 992L >> 16);
			int newSpeedSq;
			// Crossing the 1.0 ellipse below height 0.25 turns half the speed upward and cuts
			// horizontal speed to a quarter.
			if (((newSpeedSq = (int) ((long) sx * sx >> 16) + (int) ((long) sy * sy >> 16)) >= 65536) && (speedSq < 65536) && (this.ballPos[2] < 16384)) {
				this.ballVelocity[2] = VectorMath.length(this.ballVelocity) / 2;
				this.ballVelocity[0] = this.ballVelocity[0] / 4;
				this.ballVelocity[1] = this.ballVelocity[1] / 4;
			}
			VectorMath.normalize(MatchState.tmpVecB, this.ballPos);
			MatchState.tmpVecB[0] = -MatchState.tmpVecB[0];
			MatchState.tmpVecB[1] = -MatchState.tmpVecB[1];
			// Crossing 1.25 below height 1 while moving outward (velocity dot position > 0)
			// reflects the horizontal velocity off the inward normal in tmpVecB and halves it.
			if ((newSpeedSq >= 81920) && (speedSq < 81920) && (this.ballPos[2] < 65536) && (((this.ballVelocity[0] ^ this.ballPos[0]) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[0] * this.ballPos[0] >> 16) : (int) ((long) this.ballVelocity[0] * this.ballPos[0] >> 16)) + (((this.ballVelocity[1] ^ this.ballPos[1]) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[1] * this.ballPos[1] >> 16) : (int) ((long) this.ballVelocity[1] * this.ballPos[1] >> 16)) > 0) {
				addScaledVector(MatchState.tmpVecC, MatchState.tmpVecB, this.ballVelocity);
				this.ballVelocity[0] = ((MatchState.tmpVecC[0] ^ 0x8000) & 0x8000000) != 0 ? -(int) (-MatchState.tmpVecC[0] * 32768L >> 16) : (int) (MatchState.tmpVecC[0] * 32768L >> 16);
				this.ballVelocity[1] = ((MatchState.tmpVecC[1] ^ 0x8000) & 0x8000000) != 0 ? -(int) (-MatchState.tmpVecC[1] * 32768L >> 16) : (int) (MatchState.tmpVecC[1] * 32768L >> 16);
			}
		}
	}

	/**
	 * Runs when the delivered ball passes the batter. When isFielding is false, power-bar state 0
	 * or 1 sets the early flags; state 2 with yawLevel under 0.25 marks an edge. The bat covers x
	 * from batter - 0.8 to batter - 0.15. A ball inside that window below height 1.25 reaches
	 * handleDelivery when yawLevel is positive or isFielding; anything else goes to
	 * handleStraight.
	 */
	private void checkBatLine() {
		if (!this.isFielding) {
			if (CricketGame.batPowerBar.state == 0)
				this.hitEdgeSide = true;
			if (CricketGame.batPowerBar.state == 1) {
				this.leftEdgeFlag = true;
				CricketGame.batPowerBar.finish();
			}
		}
		if (CricketGame.batPowerBar.state == 2)
			if (this.yawLevel < 16384)
				this.edgeHit = true;
		this.leftEdge = this.batterPos[0] - 9830;
		this.rightEdge = this.batterPos[0] - 9830 - 42598;
		this.projectToLine(this.ballAtLine, this.batterPos[1]);
		this.savedBallIndex = this.trailLength;
		if ((this.ballAtLine[0] > this.rightEdge) && (this.ballAtLine[0] < this.leftEdge) && (this.ballAtLine[2] < 81920) && ((this.yawLevel > 0) || this.isFielding))
			this.handleDelivery();
		else
			this.handleStraight();
	}

	/**
	 * Turns the ball's offset from the bat window's centre into a shot. turn = offset * 1.54, so a
	 * ball at either edge gives about ±0.5. Large offsets mishit: releaseShot sends the ball off
	 * at turn * 32. Otherwise hitBall gets turn * -48 when no swing was chosen, or turn * -32 when
	 * one was, so a centred ball goes straight.
	 */
	private void handleDelivery() {
		int dx;
		int turn = (((dx = this.ballAtLine[0] - (this.leftEdge + this.rightEdge >> 1)) ^ 0x189d9) & 0x8000000) != 0 ? -(int) (-dx * 100825L >> 16) : (int) (dx * 100825L >> 16);
		Renderer3D.projectVertex(MatchState.projectedBall, this.ballAtLine);
		MatchState.projectedBall[0] = MatchState.projectedBall[0] < 0 ? -(-MatchState.projectedBall[0] >> 16) : MatchState.projectedBall[0] >> 16;
		MatchState.projectedBall[1] = MatchState.projectedBall[1] < 0 ? -(-MatchState.projectedBall[1] >> 16) : MatchState.projectedBall[1] >> 16;
		// Thresholds on |turn|: above 0.25 in power play, 0.35 in zone 2, 0.15 when both hold, or
		// 0.75 for swing 10.
		if ((this.powerPlay && (((turn < 0) ? (-turn) : turn) > 16384)) || ((this.pitchZone == 2) && (((turn < 0) ? (-turn) : turn) > 22937)) || (this.powerPlay && (this.pitchZone == 2) && (((turn < 0) ? (-turn) : turn) > 9830)) || ((this.batSwing == 10) && (((turn < 0) ? (-turn) : turn) > 49152))) {
			this.releaseShot(-(((turn ^ 0xffe00000) & 0x8000000) != 0 ? -(int) (-turn * -2097152L >> 16) : (int) (turn * -2097152L >> 16)), false);
			this.setState(STATE_FLY);
			return;
		}
		int lateral;
		if (this.batSwing == -999)
			lateral = ((turn ^ 0xffd00000) & 0x8000000) != 0 ? -(int) (-turn * -3145728L >> 16) : (int) (turn * -3145728L >> 16);
		else
			lateral = ((turn ^ 0xffe00000) & 0x8000000) != 0 ? -(int) (-turn * -2097152L >> 16) : (int) (turn * -2097152L >> 16);
		this.hitBall(lateral);
		this.setState(STATE_BALL_HIT);
	}

	/**
	 * A ball past the bat window on the batter's side, up to batter x + 0.5 and below height 1.25,
	 * is placed on the line. It is deflected with lateral = (offset from this window's centre) * 2
	 * * -32, and releaseShot counts it as a hit.
	 */
	private void handleStraight() {
		this.wideRightEdge = this.batterPos[0] + 32768;
		if ((this.ballAtLine[0] > this.leftEdge) && (this.ballAtLine[0] < this.wideRightEdge) && (this.ballAtLine[2] < 81920)) {
			int dx;
			int scaledDx;
			int lateral = (((scaledDx = (((dx = this.ballAtLine[0] - (this.leftEdge + this.wideRightEdge) / 2) ^ 0x20000) & 0x8000000) != 0 ? -(int) (-dx * 131072L >> 16) : (int) (dx * 131072L >> 16)) ^ 0xffe00000) & 0x8000000) != 0 ? -(int) (-scaledDx * -2097152L >> 16) : (int) (scaledDx * -2097152L >> 16);
			this.ballPos[0] = this.ballAtLine[0];
			this.ballPos[1] = this.ballAtLine[1];
			this.ballPos[2] = this.ballAtLine[2];
			this.releaseShot(lateral, true);
			this.setState(STATE_FLY);
		}
	}

	/**
	 * Judges the ball at the stumps' y. Within 0.35 of x = 0 and under height 1 it is bowled,
	 * within 0.85 a near miss, otherwise a wide; in each case the ball flies on.
	 */
	private void checkStumpsLine() {
		this.projectToLine(this.ballAtLineAlt, MatchState.stumpsPosition[1]);
		Renderer3D.projectVertex(MatchState.projectedBallAlt, this.ballAtLineAlt);
		MatchState.projectedBallAlt[0] = MatchState.projectedBallAlt[0] < 0 ? -(-MatchState.projectedBallAlt[0] >> 16) : MatchState.projectedBallAlt[0] >> 16;
		MatchState.projectedBallAlt[1] = MatchState.projectedBallAlt[1] < 0 ? -(-MatchState.projectedBallAlt[1] >> 16) : MatchState.projectedBallAlt[1] >> 16;
		this.savedBallIndex = this.trailLength;
		if (((this.ballAtLineAlt[0] < 0) ? -this.ballAtLineAlt[0] : this.ballAtLineAlt[0]) < 22937 && this.ballAtLineAlt[2] < 65536) {
			this.resultType = 2;
			CricketGame.setBowlerAnim(8, 0);
			CricketGame.umpireFrame = 2;
			this.setState(STATE_FLY);
			SoundManager.queueTrack(1, 1, false);
			CricketGame.startBailsFlying();
		} else if (((this.ballAtLineAlt[0] < 0) ? -this.ballAtLineAlt[0] : this.ballAtLineAlt[0]) < 55705) {
			this.resultType = 3;
			SoundManager.queueTrack(1, 6, false);
			this.setState(STATE_FLY);
		} else {
			this.resultType = 4;
			CricketGame.umpireFrame = 1;
			this.setState(STATE_FLY);
		}
	}

	/**
	 * True for points with y between -66 and 0, |x| at most 60 and (x / 60)^2 + (y / 66)^2 between
	 * 0.25 and 1.0. That is the half-ring between half and full ellipse size on the y ≤ 0 side.
	 */
	private static boolean isInBoundary(int[] pos) {
		if ((pos[1] <= 0) && (pos[1] >= -4325376)) {
			if (((pos[0] < 0) ? -pos[0] : pos[0]) > 3932160)
				return false;
			int px = ((pos[0] ^ 0x444) & 0x8000000) != 0 ? -(int) (-pos[0] * 1092L >> 16) : (int) (pos[0] * 1092L >> 16);
			int py = ((pos[1] ^ 0x3e0) & 0x8000000) != 0 ? -(int) (-pos[1] * 992L >> 16) : (int) (pos[1] * 992L >> 16);
			int distSq;
			if (((distSq = (int) ((long) px * px >> 16) + (int) ((long) py * py >> 16)) >= 16384) && (distSq <= 65536))
				return true;
		}
		return false;
	}

	private boolean isBallInZone() {
		return isInBoundary(this.ballPos);
	}

	/**
	 * Ground contact, handled only on frames where the ball has gone below z = 0. Each bounce
	 * counts in ballTicks and reflects the vertical speed times the level's bounceFactor, halved
	 * after a hit. It keeps 95 percent of the horizontal speed and sets z to 0; a HOWZAT ball
	 * simply stops.
	 */
	private void updateBall() {
		if (this.ballPos[2] < 0) {
			int bounce = MatchState.bounceFactors[CricketGame.currentLevel < 0 ? 0 : CricketGame.currentLevel > 2 ? 2 : CricketGame.currentLevel];
			this.ballTicks += 1;
			if (this.resultType == 1) {
				this.ballVelocity[0] = 0;
				this.ballVelocity[1] = 0;
				this.ballVelocity[2] = 0;
				this.ballPos[2] = 0;
				return;
			}
			if (this.ballSwung)
				bounce /= 2;
			this.ballVelocity[2] = (this.ballVelocity[2] < 0 ? (-this.ballVelocity[2]) : this.ballVelocity[2]);
			this.ballVelocity[2] = ((this.ballVelocity[2] ^ bounce) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[2] * bounce >> 16) : (int) ((long) this.ballVelocity[2] * bounce >> 16);
			this.ballVelocity[0] = ((this.ballVelocity[0] ^ 0xf333) & 0x8000000) != 0 ? -(int) (-this.ballVelocity[0] * 62259L >> 16) : (int) (this.ballVelocity[0] * 62259L >> 16);
			this.ballVelocity[1] = ((this.ballVelocity[1] ^ 0xf333) & 0x8000000) != 0 ? -(int) (-this.ballVelocity[1] * 62259L >> 16) : (int) (this.ballVelocity[1] * 62259L >> 16);
			this.ballPos[2] = 0;
			// ballTicks is already raised, so the scatter hits bounces 1 to 4; power play widens
			// it by 1.25.
			if (this.ballTicks < 5) {
				int spread = MatchState.bounceScatter[CricketGame.currentLevel < 0 ? 0 : CricketGame.currentLevel > 2 ? 2 : CricketGame.currentLevel];
				if (this.powerPlay) {
					spread += 81900;
				}
				this.ballVelocity[0] += MatchState.randomInRange(-spread, spread);
				this.ballVelocity[1] += MatchState.randomInRange(-spread, spread);
			}
			// On the first bounce, bowlerZone 2 in power play kicks the ball 1.5 times higher.
			// Zone-0 balls turn by spinAmount times spinScale, twice that in power play, with a
			// random size up to 6 for bowlerZone 3.
			if (this.ballTicks == 1) {
				if (this.powerPlay)
					if (this.bowlerZone == 2)
						this.ballVelocity[2] = ((this.ballVelocity[2] ^ 0x18000) & 0x8000000) != 0 ? -(int) (-this.ballVelocity[2] * 98304L >> 16) : (int) (this.ballVelocity[2] * 98304L >> 16);
				if (this.pitchZone == 0) {
					if (this.powerPlay) {
						if (this.bowlerZone == 3) {
							int rnd = MatchState.randomInRange(0, 393216);
							if (this.spinAmount < 0)
								this.spinAmount = -rnd;
							else
								this.spinAmount = rnd;
						}
					}
					if (this.powerPlay)
						this.ballVelocity[0] += ((MatchState.spinScale ^ this.spinAmount * 2) & 0x8000000) != 0 ? -(int) ((long) -MatchState.spinScale * (this.spinAmount * 2) >> 16) : (int) ((long) MatchState.spinScale * (this.spinAmount * 2) >> 16);
					else
						this.ballVelocity[0] += ((MatchState.spinScale ^ this.spinAmount) & 0x8000000) != 0 ? -(int) ((long) -MatchState.spinScale * this.spinAmount >> 16) : (int) ((long) MatchState.spinScale * this.spinAmount >> 16);
				}
				GameApp2.playScreen.startDustEffect();
			}
			int vx = ((this.ballPos[0] ^ 0x444) & 0x8000000) != 0 ? -(int) (-this.ballPos[0] * 1092L >> 16) : (int) (this.ballPos[0] * 1092L >> 16);
			int vy = ((this.ballPos[1] ^ 0x3e0) & 0x8000000) != 0 ? -(int) (-this.ballPos[1] * 992L >> 16) : (int) (this.ballPos[1] * 992L >> 16);
			int speedSq = (int) ((long) vx * vx >> 16) + (int) ((long) vy * vy >> 16);
			// On the second bounce of a hit ball, the catch is settled when a fielder is within 4
			// units, a catch is pending and the ball is inside the ring; when isBowling,
			// isAccurate decides it. Otherwise an unresolved ball beyond the ellipse is a six, and
			// any other is 0 runs.
			if ((this.ballTicks == 2) && (this.state == STATE_BALL_HIT)) {
				this.dragOffset[0] = 0;
				this.dragOffset[1] = 0;
				int dist;
				if (((dist = (this.fielderIndex != -1) ? FixedMath.sqrt((int) ((long) (this.fielderPositions[this.fielderIndex][0] - this.ballPos[0]) * (this.fielderPositions[this.fielderIndex][0] - this.ballPos[0]) >> 16) + (int) ((long) (this.fielderPositions[this.fielderIndex][1] - this.ballPos[1]) * (this.fielderPositions[this.fielderIndex][1] - this.ballPos[1]) >> 16)) : 262144) < 262144) && this.batHit && this.isBallInZone()) {
					if (this.isBowling && this.isAccurate())
						this.hitStumps = true;
					if ((this.inningsIndex == 1) || !this.forceBall)
						this.finishShot(this.hitStumps);
				} else if (this.resultType != 1) {
					if (speedSq > 65536) {
						this.lastDeliveryRuns = 6;
						this.addPressure(2);
						this.resultType = 0;
					} else {
						this.lastDeliveryRuns = 0;
						this.resultType = 0;
					}
				}
			}
			// From the second bounce on, a ball beyond the ellipse scores four unless it is
			// already six or caught. Inside it, a ball in fielding re-targets the nearest fielder,
			// and a just-hit ball starts fielding.
			if ((this.ballTicks >= 2) && ((this.state == STATE_BALL_HIT) || (this.state == STATE_FIELD))) {
				if (speedSq > 65536) {
					if ((this.lastDeliveryRuns != 6) && (this.lastDeliveryRuns != 4) && (this.resultType != 1)) {
						this.lastDeliveryRuns = 4;
						this.addPressure(1);
						this.resultType = 0;
					}
				} else if (this.state == STATE_FIELD) {
					if (this.fielderIndex != -1) {
						this.pickFielder();
					}
				} else if (this.state == STATE_BALL_HIT) {
					this.setState(STATE_FIELD);
				}
			}
			// Landing in any wicketBoxes circle stops the ball with a splash.
			if (this.isNearBall(MatchState.wicketBoxes[0]) || this.isNearBall(MatchState.wicketBoxes[1]) || this.isNearBall(MatchState.wicketBoxes[2])) {
				this.ballVelocity[0] = 0;
				this.ballVelocity[1] = 0;
				this.ballVelocity[2] = 0;
				GameApp2.playScreen.startSplashEffect();
			}
			// Outside x ±120 or y -200..10, the ball stops.
			if ((this.ballPos[0] > 7864320) || (this.ballPos[0] < -7864320) || (this.ballPos[1] > 655360) || (this.ballPos[1] < -13107200)) {
				this.ballVelocity[0] = 0;
				this.ballVelocity[1] = 0;
				this.ballVelocity[2] = 0;
			}
		}
	}

	/**
	 * Sends the ball off at angle, wrapped into one turn, at a third of its current speed in
	 * direction (-sin, cos), with one unscaled unit added to its vertical speed. hit marks a
	 * struck ball: pressure drops by 3, runs start at 0 and a bat sound plays. E.g. speed 15 and
	 * angle 0 give x speed 0 and y speed 5.
	 */
	private void releaseShot(int angle, boolean hit) {
		int speed;
		int third = (speed = VectorMath.length(this.ballVelocity)) / 3;
		for (; angle < 0; angle += 16777217)
			;
		while (angle > 16777216)
			angle -= 16777217;
		this.ballVelocity[0] = -FixedMath.sin(angle);
		this.ballVelocity[1] = FixedMath.sin(angle + 4194304);
		this.ballVelocity[2] += 65536;
		this.ballVelocity[0] = ((this.ballVelocity[0] ^ third) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[0] * third >> 16) : (int) ((long) this.ballVelocity[0] * third >> 16);
		this.ballVelocity[1] = ((this.ballVelocity[1] ^ third) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[1] * third >> 16) : (int) ((long) this.ballVelocity[1] * third >> 16);
		if (hit) {
			this.pressure = this.pressure - 3 < 0 ? 0 : this.pressure - 3 > 10 ? 10 : this.pressure - 3;
			this.lastDeliveryRuns = 0;
			CricketGame.setBatterAnim(2, 0);
			SoundManager.queueTrack(1, MatchState.randomInRange(2, 3), false);
		}
		if (this.ballTicks == 0)
			this.ballTicks += 1;
	}

	/**
	 * Nearest slot from start on within 128 units, or -1. The per-axis check skips the square root
	 * and keeps the squares small.
	 */
	private int findNearestFielder(int start, int[] pos) {
		int bestDist = 8388608;
		int best = -1;
		for (int index = start; index < this.fielderCount; index++) {
			int dx = pos[0] - this.fielderPositions[index][0] < 0 ? -(pos[0] - this.fielderPositions[index][0]) : pos[0] - this.fielderPositions[index][0];
			int dy = pos[1] - this.fielderPositions[index][1] < 0 ? -(pos[1] - this.fielderPositions[index][1]) : pos[1] - this.fielderPositions[index][1];
			int dist;
			if ((dx < bestDist) && (dy < bestDist) && ((dist = FixedMath.sqrt((int) ((long) (pos[0] - this.fielderPositions[index][0]) * (pos[0] - this.fielderPositions[index][0]) >> 16) + (int) ((long) (pos[1] - this.fielderPositions[index][1]) * (pos[1] - this.fielderPositions[index][1]) >> 16))) < bestDist)) {
				// Fielder 1 is never chosen, and the bowler only within five units.
				if ((index != 1) && ((index != 0) || (dist < 327680))) {
					bestDist = dist;
					best = index;
				}
			}
		}
		return best;
	}

	/**
	 * Hits the ball at angle lateral, with spin from yawLevel or, for the opponent, from
	 * randomSpin. A chosen swing turns the shot by swing / 16 of a turn, and 10 adds a quarter
	 * turn away from centre with low spin. Horizontal speed is 8 + 12 * spin, raised further above
	 * spin 0.75. Vertical speed is spin * (1.5 - batterShiftY) * 22, so spin 0.5 and batterShiftY
	 * 0.5 give 14 and 11.
	 */
	private void hitBall(int lateral) {
		SoundManager.queueTrack(1, 0, false);
		int spin;
		if (!this.isFielding)
			spin = this.yawLevel;
		else
			spin = MatchState.randomSpin();
		int lat = lateral;
		if (this.batSwing != -999) {
			if (this.batSwing == 10) {
				spin = 8192;
				if (lat < 0) {
					lat -= 4194304;
				} else {
					lat += 4194304;
				}
			} else {
				lat += this.batSwing * 2097152 / 2;
			}
		}
		for (; lat < 0; lat += 16777217)
			;
		while (lat > 16777216)
			lat -= 16777217;
		int turn;
		int scale = (((spin ^ 0xc0000) & 0x8000000) != 0 ? -(int) (-spin * 786432L >> 16) : (int) (spin * 786432L >> 16)) + 524288;
		this.minY = (this.minY < this.ballPos[2] ? this.minY : this.ballPos[2]);
		this.maxY = (this.maxY > this.ballPos[2] ? this.maxY : this.ballPos[2]);
		this.ballSwung = true;
		this.ballVelocity[0] = -FixedMath.sin(lat);
		this.ballVelocity[1] = -FixedMath.sin(lat + 4194304);
		turn = ((spin ^ 32768 + (65536 - this.batterShiftY)) & 0x8000000) != 0 ? -(int) ((long) -spin * (32768 + (65536 - this.batterShiftY)) >> 16) : (int) ((long) spin * (32768 + (65536 - this.batterShiftY)) >> 16);
		this.ballVelocity[2] = ((turn ^ 0x160000) & 0x8000000) != 0 ? -(int) (-turn * 1441792L >> 16) : (int) (turn * 1441792L >> 16);
		if (spin > 49152) {
			int mult = (spin - 49152) * 2 + 65536;
			scale = ((scale ^ mult) & 0x8000000) != 0 ? -(int) ((long) -scale * mult >> 16) : (int) ((long) scale * mult >> 16);
		}
		this.ballVelocity[0] = ((this.ballVelocity[0] ^ scale) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[0] * scale >> 16) : (int) ((long) this.ballVelocity[0] * scale >> 16);
		this.ballVelocity[1] = ((this.ballVelocity[1] ^ scale) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[1] * scale >> 16) : (int) ((long) this.ballVelocity[1] * scale >> 16);
		// Picks the fielder for the predicted landing spot and may arm a catch.
		this.fieldBall();
		if (this.ballTicks == 0)
			this.ballTicks += 1;
	}

	/**
	 * Picks the run animation from the dominant axis of dragOffset: 2 or 3 for +x or -x, 4 for -y
	 * and 5 otherwise.
	 */
	private void chooseDirection() {
		if ((this.dragOffset[0] < 0 ? -this.dragOffset[0] : this.dragOffset[0]) > (this.dragOffset[1] < 0 ? -this.dragOffset[1] : this.dragOffset[1])) {
			if (this.dragOffset[0] > 0) {
				CricketGame.setFielderAnim(2, CricketGame.fielderFrame);
				return;
			}
			CricketGame.setFielderAnim(3, CricketGame.fielderFrame);
			return;
		}
		if (this.dragOffset[1] < 0) {
			CricketGame.setFielderAnim(4, CricketGame.fielderFrame);
			return;
		}
		CricketGame.setFielderAnim(5, CricketGame.fielderFrame);
	}

	/**
	 * Sends the nearest fielder toward the ball's current spot at 7 units per unit time. It is
	 * called only while fielderIndex is not -1, and the search must find a fielder again because
	 * the index is used at once.
	 */
	private void pickFielder() {
		this.fielderIndex = this.findNearestFielder(0, this.ballPos);
		this.lastPickPos[0] = this.ballPos[0];
		this.lastPickPos[1] = this.ballPos[1];
		this.dragOffset[0] = this.lastPickPos[0] - this.fielderPositions[this.fielderIndex][0];
		this.dragOffset[1] = this.lastPickPos[1] - this.fielderPositions[this.fielderIndex][1];
		VectorMath.normalize(this.dragOffset, this.dragOffset);
		this.dragOffset[0] = ((this.dragOffset[0] ^ 0x70000) & 0x8000000) != 0 ? -(int) (-this.dragOffset[0] * 458752L >> 16) : (int) (this.dragOffset[0] * 458752L >> 16);
		this.dragOffset[1] = ((this.dragOffset[1] ^ 0x70000) & 0x8000000) != 0 ? -(int) (-this.dragOffset[1] * 458752L >> 16) : (int) (this.dragOffset[1] * 458752L >> 16);
		this.chooseDirection();
	}

	/**
	 * Predicts where the struck ball lands from computeLandingTime, moving in a straight line in x
	 * and y, and sends the nearest fielder there at 7 units per unit time. If that fielder can
	 * cover the distance before landing and the spot is inside the ring, batHit arms a catch. E.g.
	 * landing in 2 units of time gives reach 14, enough for a fielder 10 units away.
	 */
	private void fieldBall() {
		int landing = this.computeLandingTime();
		this.lastPickPos[0] = this.ballPos[0] + (((this.ballVelocity[0] ^ landing) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[0] * landing >> 16) : (int) ((long) this.ballVelocity[0] * landing >> 16));
		this.lastPickPos[1] = this.ballPos[1] + (((this.ballVelocity[1] ^ landing) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[1] * landing >> 16) : (int) ((long) this.ballVelocity[1] * landing >> 16));
		this.fielderIndex = this.findNearestFielder(0, this.lastPickPos);
		if (this.fielderIndex != -1) {
			this.dragOffset[0] = this.lastPickPos[0] - this.fielderPositions[this.fielderIndex][0];
			this.dragOffset[1] = this.lastPickPos[1] - this.fielderPositions[this.fielderIndex][1];
			int dist = VectorMath.normalize(this.dragOffset, this.dragOffset);
			int reach = ((landing ^ 0x70000) & 0x8000000) != 0 ? -(int) (-landing * 458752L >> 16) : (int) (landing * 458752L >> 16);
			this.dragOffset[0] = ((this.dragOffset[0] ^ 0x70000) & 0x8000000) != 0 ? -(int) (-this.dragOffset[0] * 458752L >> 16) : (int) (this.dragOffset[0] * 458752L >> 16);
			this.dragOffset[1] = ((this.dragOffset[1] ^ 0x70000) & 0x8000000) != 0 ? -(int) (-this.dragOffset[1] * 458752L >> 16) : (int) (this.dragOffset[1] * 458752L >> 16);
			if (reach > dist && isInBoundary(this.lastPickPos)) {
				this.batHit = true;
			}
			this.chooseDirection();
		}
	}

	/**
	 * While ballTicks is under 6, the live position goes into the newest slot. Once it is a full
	 * unit from the previous point, a new slot opens with the same position, so the trail keeps
	 * points about one unit apart plus the moving tip.
	 */
	private void recordTrail() {
		if (this.ballTicks < 6) {
			this.trail[this.trailLength][0] = this.ballPos[0];
			this.trail[this.trailLength][1] = this.ballPos[1];
			this.trail[this.trailLength][2] = this.ballPos[2];
			int step;
			if ((step = this.trailLength > 0
					? FixedMath.sqrt((int) ((long) (this.trail[this.trailLength][0] - this.trail[this.trailLength - 1][0]) * (this.trail[this.trailLength][0] - this.trail[this.trailLength - 1][0]) >> 16)
					+ (int) ((long) (this.trail[this.trailLength][1] - this.trail[this.trailLength - 1][1]) * (this.trail[this.trailLength][1] - this.trail[this.trailLength - 1][1]) >> 16)
					+ (int) ((long) (this.trail[this.trailLength][2] - this.trail[this.trailLength - 1][2]) * (this.trail[this.trailLength][2] - this.trail[this.trailLength - 1][2]) >> 16)) : 65536) >= 65536) {
				this.trailLength = this.trailLength + 1 < 0 ? 0 : this.trailLength + 1 > 195 ? 195 : this.trailLength + 1;
				this.trail[this.trailLength][0] = this.ballPos[0];
				this.trail[this.trailLength][1] = this.ballPos[1];
				this.trail[this.trailLength][2] = this.ballPos[2];
			}
		}
	}

	/**
	 * Extrapolates the ball in a straight line to the given y, ignoring gravity. The time t =
	 * (ballY - y) / vy is taken off x and z. Height is made non-negative, so a point projected
	 * below ground counts by its distance from it. vy must be non-zero.
	 */
	private void projectToLine(int[] out, int y) {
		out[0] = this.ballPos[0];
		out[1] = y;
		out[2] = this.ballPos[2];
		int t = (int) (((long) (this.ballPos[1] - y) << 16) / this.ballVelocity[1]);
		out[0] -= ((this.ballVelocity[0] ^ t) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[0] * t >> 16) : (int) ((long) this.ballVelocity[0] * t >> 16);
		out[2] -= ((this.ballVelocity[2] ^ t) & 0x8000000) != 0 ? -(int) ((long) -this.ballVelocity[2] * t >> 16) : (int) ((long) this.ballVelocity[2] * t >> 16);
		out[2] = out[2] < 0 ? -out[2] : out[2];
	}

	/**
	 * Every scenery collision scores six for the ball and adds 2 pressure, whatever the object's
	 * value; bonus runs come from awardBonus. Raising ballTicks to 2 makes the next bounce skip
	 * updateBall's second-bounce catch and six check.
	 */
	private void registerHit(int index) {
		this.hitIndex = index;
		this.hitMask |= 1L << index;
		this.outMask |= 1L << index;
		GameApp2.playScreen.startHitEffect();
		this.lastDeliveryRuns = 6;
		this.addPressure(2);
		this.resultType = 0;
		if (this.ballTicks < 2) {
			this.ballTicks = 2;
		}
	}

	private boolean wasHit(int index) {
		if ((this.hitMask & 1L << index) != 0L) {
			return true;
		}
		return false;
	}

	/**
	 * Adds an object's bonus runs to extraRuns, with a dialog line and a popup, unless the ball
	 * was a HOWZAT. In gameMode 1, hitting the over's special object also flags the move to the
	 * next over.
	 */
	private void awardBonus(int index) {
		if (this.resultType == 1) {
			return;
		}
		int runs;
		if ((runs = this.runsFor(index)) > 0) {
			if (MenuScreen.gameMode == 1 && this.isBonusObject(index)) {
				CricketGame.bonusDialog.append(MenuScreen.smallFont, "\nSPECIAL BONUS OBJECT");
				CricketGame.bonusDialog.append(MenuScreen.titleFont,
						new StringBuffer().append("\n").append(MatchState.objectNames[index]).append(": +").append(runs).append("\n\n").toString());
			} else {
				CricketGame.bonusDialog.append(MenuScreen.smallFont, new StringBuffer().append(MatchState.objectNames[index]).append(": +").append(runs).append("\n").toString());
			}
			CricketGame.bonusDialog.layout();
			this.extraRuns += runs;
			GameApp2.playScreen.showPopup(this.ballPos, new StringBuffer().append("+").append(runs).toString());
			this.hitCount++;
			SoundManager.queueTrack(1, 4, false);
		}
		if (MenuScreen.gameMode == 1 && MatchState.isSpecialObject(MatchState.currentPatternValue(), index)) {
			this.pendingNextOver = true;
		}
	}

	/**
	 * Tests the ball against every object: boxes through isInsideBox with combined indexes from 0,
	 * and cylinders through isHittingBox from fieldRegions[0].length. Both tests also bounce the
	 * ball. A first hit on a valued object earns its bonus, and every hit then registers the
	 * object.
	 */
	private void checkTargets() {
		int offset = 0;
		int[][] boxes;
		if ((boxes = MatchState.fieldRegions[0]) != null) {
			offset = 0 + boxes.length;
			for (int index = 0; index < boxes.length; index++) {
				if (this.hitIndex != index && this.isInsideBox(boxes[index])) {
					if (!this.wasHit(index) && MatchState.objectValues[index] > 0) {
						this.awardBonus(index);
					}
					this.registerHit(index);
				}
			}
		}
		int[][] round;
		if ((round = MatchState.fieldRegions[1]) != null) {
			for (int index = offset; index < round.length + offset; index++) {
				if (this.hitIndex != index && this.isHittingBox(round[index - offset])) {
					if (!this.wasHit(index) && MatchState.objectValues[index] > 0) {
						this.awardBonus(index);
					}
					this.registerHit(index);
				}
			}
		}
	}

	/**
	 * A struck ball that reaches the active mascot above its base and within its size for the
	 * level is handled here. Its y speed becomes a quarter of its size, pointing +y. Pressure
	 * fills, 10 bonus runs are added and any pending catch is cancelled.
	 */
	private void handleMascotHit() {
		if (!CricketGame.mascotActiveFlag) {
			return;
		}
		if (CricketGame.currentLevel != -1 && this.resultType != 1) {
			int dx = this.ballPos[0] - CricketGame.mascotPos[0] < 0 ? -(this.ballPos[0] - CricketGame.mascotPos[0]) : this.ballPos[0] - CricketGame.mascotPos[0];
			int dz = this.ballPos[2] - CricketGame.mascotPos[2];
			if (dx < CricketGame.lineOffsets[CricketGame.currentLevel][0] / 2 && dz < CricketGame.lineOffsets[CricketGame.currentLevel][1] && dz > 0 && this.ballSwung) {
				this.ballVelocity[1] = (this.ballVelocity[1] < 0 ? -this.ballVelocity[1] : this.ballVelocity[1]) / 4;
				CricketGame.mascotBoost = true;
				this.addPressure(10);
				GameApp2.playScreen.showPopup(this.ballPos, null);
				this.extraRuns += 10;
				this.catchTaken = true;
				if (this.batHit) {
					this.batHit = false;
				}
			}
		}
	}

	/**
	 * Random spin for the opponent batter, between attribute 6 percent and 1.0 in 0.01 steps; the
	 * default 90 gives 0.9 to 1.0.
	 */
	private static int randomSpin() {
		int raw;
		return (((raw = (100 - MatchState.randomInRange(0, 100 - MatchState.opponentAttributes[6]))) < 0 ? -(-raw << 16) : raw << 16) / 100);
	}

	/**
	 * Delivery zone 0..2 for the opponent: fixed per ball in the tutorial, and zone 2 in power
	 * play for opponents above 5 (except opponent 12 in gameMode 2). Otherwise a weighted roll
	 * over attributes 0..2 decides. With the defaults 80, 0, 20 the roll is 0..100: 0..80 gives
	 * zone 0 and 81..100 zone 2.
	 */
	private int pickBallZone() {
		if (CricketGame.tutorialMode)
			return MatchState.tutorialAngles[this.ballsThisInnings - 1];
		if (this.powerPlay && (VersusScreen.selectedPlayer > 5)) {
			if ((MenuScreen.gameMode != 2) || (VersusScreen.selectedPlayer != 12))
				return 2;
		}
		int roll;
		if ((roll = MatchState.randomInRange(0, MatchState.opponentAttributes[0] + MatchState.opponentAttributes[1] + MatchState.opponentAttributes[2])) <= MatchState.opponentAttributes[0])
			return 0;
		else if (roll <= (MatchState.opponentAttributes[0] + MatchState.opponentAttributes[1]))
			return 1;
		else
			return 2;
	}

	/**
	 * Sets the delivery scales from skill = attribute 4 / 100: speed 0.5 + 0.6 skill, swing 1.8
	 * skill, spin 0.2 + 0.8 skill. It returns a lineBias for zone. Accuracy is rolled between
	 * skill and 100 percent, capped at skill + 20 below 80, and fixed at 100 in the tutorial. Zone
	 * 0 gives (1 - acc) / 2 up to 0.449, zone 1 acc / 2 + 0.5 from 0.551, and zone 2 0.5 - 0.1 (1
	 * - acc); acc 0.9 gives 0.05, 0.95 and 0.49.
	 */
	private int computeDifficulty(int zone) {
		int skill = (MatchState.opponentAttributes[4] < 0 ? -(-MatchState.opponentAttributes[4] << 16) : MatchState.opponentAttributes[4] << 16) / 100;
		MatchState.bowlSpeedScale = (((skill ^ 0x9999) & 0x8000000) != 0 ? -(int) (-skill * 39321L >> 16) : (int) (skill * 39321L >> 16)) + 32768;
		MatchState.seamScale = (((skill ^ 0x1cccc) & 0x8000000) != 0 ? -(int) (-skill * 117964L >> 16) : (int) (skill * 117964L >> 16)) + 0;
		MatchState.spinScale = (((skill ^ 0xcccd) & 0x8000000) != 0 ? -(int) (-skill * 52429L >> 16) : (int) (skill * 52429L >> 16)) + 13107;
		int accuracy = 100 - MatchState.randomInRange(0, 100 - MatchState.opponentAttributes[4]);
		if (MatchState.opponentAttributes[4] < 80) {
			accuracy = accuracy < MatchState.opponentAttributes[4] + 20 ? accuracy : MatchState.opponentAttributes[4] + 20;
		}
		// the first opponent warms up over the first twelve balls
		if (VersusScreen.selectedPlayer == 1 && this.ballsThisInnings < 12) {
			accuracy = accuracy * this.ballsThisInnings / 12;
		}
		if (CricketGame.tutorialMode) {
			accuracy = 100;
		}
		int accuracyFixed = (accuracy < 0 ? -(-accuracy << 16) : accuracy << 16) / 100;
		int bias = 0;
		switch (zone) {
			case 0: {
				int value;
				bias = (value = (65536 - accuracyFixed) / 2) < 0 ? 0 : value > 29426 ? 29426 : value;
				break;
			}
			case 1: {
				int value;
				bias = (value = accuracyFixed / 2 + 32768) < 36110 ? 36110 : value > 65536 ? 65536 : value;
				break;
			}
			case 2:
				bias = (((0x1999 ^ -(65536 - accuracyFixed)) & 0x8000000) != 0 ? -(int) (-6553L * -(65536 - accuracyFixed) >> 16) : (int) (6553L * -(65536 - accuracyFixed) >> 16)) + 32768;
				break;
			default:
				break;
		}
		return bias;
	}

	/**
	 * Cell rules for the marker grid, with column = cell % 3 and row = cell / 3. Zones 2 and 3
	 * allow only the middle column. Zone 0 allows rows 1 and 2, and only their middle column
	 * unless lineBias is under 0.25. Zone 1 allows only the middle column in power play, and only
	 * the side columns otherwise.
	 */
	private boolean isZoneAllowed(int cell) {
		if ((this.pitchZone != 2 && this.pitchZone != 3 || cell % 3 == 1) && (this.pitchZone != 0 || cell > 2) && (this.pitchZone != 1 || cell % 3 != 1 || this.powerPlay)
				&& (this.pitchZone != 1 || cell % 3 == 1 || !this.powerPlay) && (this.pitchZone != 0 || cell % 3 == 1 || this.lineBias < 16384)) {
			return true;
		}
		return false;
	}

	/**
	 * Places the field marker at a random spot inside a cell picked by weight among the allowed
	 * cells; each cell spans a third of 0..1 per axis. A roll of 0 stops at cell 0. Opponents with
	 * skill under 75 have X pulled toward centre by (skill + 25) / 100, so skill 50 turns 0.9 into
	 * 0.8.
	 */
	private void updateFieldMarker() {
		if (CricketGame.tutorialMode) {
			this.fieldMarkerX = MatchState.tutorialPositions[this.ballsThisInnings - 1][0];
			this.fieldMarkerY = MatchState.tutorialPositions[this.ballsThisInnings - 1][1];
			return;
		}
		int total = 0;
		for (int cell = 0; cell < 9; cell++) {
			if (this.isZoneAllowed(cell)) {
				total += MatchState.fieldZoneWeights[cell];
			}
		}
		int roll = MatchState.randomInRange(0, total);
		int cell;
		// weighted pick of one cell in the 3x3 grid
		for (cell = 0; cell < 9; cell++) {
			if (this.isZoneAllowed(cell)) {
				roll -= MatchState.fieldZoneWeights[cell];
			}
			if (roll <= 0) {
				break;
			}
		}
		this.fieldMarkerX = MatchState.randomInRange(0, 21845) + cell % 3 * 21845;
		this.fieldMarkerY = MatchState.randomInRange(0, 21845) + cell / 3 * 21845;
		if (MatchState.opponentAttributes[4] < 75) {
			int spread = (MatchState.opponentAttributes[4] + 25 < 0 ? -(-(MatchState.opponentAttributes[4] + 25) << 16) : MatchState.opponentAttributes[4] + 25 << 16) / 100;
			this.fieldMarkerX -= 32768;
			this.fieldMarkerX = ((this.fieldMarkerX ^ spread) & 0x8000000) != 0 ? -(int) ((long) -this.fieldMarkerX * spread >> 16) : (int) ((long) this.fieldMarkerX * spread >> 16);
			this.fieldMarkerX += 32768;
		}
	}

	/**
	 * Target point for object index on side (0 for boxes, 1 for cylinders), relative to the
	 * batter. The first object of each group (combined 3, 7, 15, 18, 29, 33) uses the mean of its
	 * group. Boxes give their centre; cylinders give their centre plus their bottom height in
	 * out[2].
	 */
	private void computeBoxCenter(int[] out, int index, int side) {
		int region;
		// grouped objects aim at the middle of their group
		if ((region = side * MatchState.fieldRegions[0].length + index) == 3) {
			this.averageBoxCenter(out, 3, 4);
			return;
		}
		if (region == 7) {
			this.averageBoxCenter(out, 7, 14);
			return;
		}
		if (region == 15) {
			this.averageBoxCenter(out, 15, 16);
			return;
		}
		if (region == 18) {
			this.averageBoxCenter(out, 18, 21);
			return;
		}
		if (region == 29) {
			this.averageBoxCenter(out, 29, 31);
			return;
		}
		if (region == 33) {
			this.averageBoxCenter(out, 33, 39);
			return;
		}
		if (side == 0) {
			out[0] = (MatchState.fieldRegions[side][index][0] + MatchState.fieldRegions[side][index][1]) / 2;
			out[1] = (MatchState.fieldRegions[side][index][2] + MatchState.fieldRegions[side][index][3]) / 2;
			out[0] -= this.batterPos[0];
			out[1] -= this.batterPos[1];
			return;
		}
		out[0] = MatchState.fieldRegions[side][index][0] - this.batterPos[0];
		out[1] = MatchState.fieldRegions[side][index][1] - this.batterPos[1];
		out[2] = MatchState.fieldRegions[side][index][3];
	}

	/**
	 * Sums the centres over combined indexes first..last inclusive, choosing box or cylinder by
	 * index, then divides by the count; 3..4 averages two objects.
	 */
	private void averageBoxCenter(int[] out, int first, int last) {
		out[2] = 0;
		out[1] = 0;
		out[0] = 0;
		for (int region = first; region <= last; region++) {
			int side = region < MatchState.fieldRegions[0].length ? 0 : 1;
			int index = region - side * MatchState.fieldRegions[0].length;
			if (side == 0) {
				out[0] += (MatchState.fieldRegions[side][index][0] + MatchState.fieldRegions[side][index][1]) / 2;
				out[1] += (MatchState.fieldRegions[side][index][2] + MatchState.fieldRegions[side][index][3]) / 2;
			} else {
				out[0] += MatchState.fieldRegions[side][index][0];
				out[1] += MatchState.fieldRegions[side][index][1];
				out[2] += MatchState.fieldRegions[side][index][3];
			}
		}
		int count = 1 + last - first;
		out[0] /= count;
		out[1] /= count;
		out[2] /= count;
		out[0] -= this.batterPos[0];
		out[1] -= this.batterPos[1];
	}

	/**
	 * Chooses the opponent's swing toward a bonus object. With probability attribute 8 percent, it
	 * walks all objects in combined order. At the first bonus object on the bounce aim's side, or
	 * on any side when the aim is near centre, it sets batterTargetY and returns a swing. That
	 * swing is 0 near straight ahead, ±2 far off it and ±1 between, with the sign opposite the
	 * target's x. Otherwise it returns -999; level -1 never aims.
	 */
	private int scoreForSwing(int level) {
		if (level != -1) {
			// Weight index 8 is the chance of aiming at a bonus object, so the default table
			// carries a ninth entry too.
			if (MatchState.opponentAttributes[8] < MatchState.randomInRange(0, 100))
				this.targetObject = -1;
			else {
				this.targetObject = 0;
				for (int side = 0; side < 2; side++) {
					if (MatchState.fieldRegions[side] != null) {
						for (int idx = 0; idx < MatchState.fieldRegions[side].length; idx++) {
							if (isBonusObject(this.targetObject)) {
								computeBoxCenter(this.fielderSwapTmp, idx, side);
								// distSq is the distance returned by normalize plus the target's
								// height, and fielderSwapTmp becomes a direction.
								int distSq = VectorMath.normalize(this.fielderSwapTmp, this.fielderSwapTmp) + this.fielderSwapTmp[2];
								int dot = (((this.fielderSwapTmp[0] ^ MatchState.batDirection[0]) & 0x8000000) != 0 ? -(int) ((long) -this.fielderSwapTmp[0] * MatchState.batDirection[0] >> 16) : (int) ((long) this.fielderSwapTmp[0] * MatchState.batDirection[0] >> 16))
										+ (((this.fielderSwapTmp[1] ^ MatchState.batDirection[1]) & 0x8000000) != 0 ? -(int) ((long) -this.fielderSwapTmp[1] * MatchState.batDirection[1] >> 16) : (int) ((long) this.fielderSwapTmp[1] * MatchState.batDirection[1] >> 16));
								// Targets are taken when they lie on the bounce aim's side or the
								// aim is within 0.2 of centre. A nearer target gives a larger batterTargetY,
								// from 0 at 200 units or further up to 0.5 at 70 units or closer.
								if ((((this.bounceAimX - 32768) > 0) ? 1 : ((this.bounceAimX - 32768) < 0) ? -1 : 0) == (((this.fielderSwapTmp[0] > 0) ? 1 : (this.fielderSwapTmp[0] < 0) ? -1 : 0)) || (((this.bounceAimX - 32768) < 0 ? -(this.bounceAimX - 32768) : this.bounceAimX - 32768) < MatchState.spinThreshold)) {
									this.batterTargetY = distSq < 4587520 ? 4587520 : distSq > 13107200 ? 13107200 : distSq;
									this.batterTargetY = (int) (((long) (this.batterTargetY - 4587520) << 16) / 8519680L);
									this.batterTargetY = 65536 - this.batterTargetY;
									this.batterTargetY /= 2;
									if (dot > MatchState.edgeThresholdLow)
										return 0;
									else if (dot < MatchState.edgeThresholdHigh)
										return -(((this.fielderSwapTmp[0] > 0) ? 1 : ((this.fielderSwapTmp[0] < 0) ? -1 : 0))) * 2;
									else
										return -(((this.fielderSwapTmp[0] > 0) ? 1 : ((this.fielderSwapTmp[0] < 0) ? -1 : 0)));
								}
							}
							++this.targetObject;
						}
					}
				}
			}
		}
		return -999;
	}

	/**
	 * Catch roll. It halves spinTimer, then computes score = 100 * (1 - spinTimer * roll) with
	 * roll in 0..1, clamped to 0..100; a score under attribute 5 succeeds. With spinTimer 0 the
	 * score is 100, so at the default 50 a catch needs spinTimer above zero.
	 */
	private boolean isAccurate() {
		int roll = MatchState.randomInRange(0, 65536);
		this.spinTimer /= 2;
		int raw = 65536 - (((this.spinTimer ^ roll) & 0x8000000) != 0 ? -(int) ((long) -this.spinTimer * roll >> 16) : (int) ((long) this.spinTimer * roll >> 16));
		int clamped = raw < 0 ? 0 : raw > 65536 ? 65536 : raw;
		int score = clamped * 100 < 0 ? -(-(clamped * 100) >> 16) : clamped * 100 >> 16;
		if (score < MatchState.opponentAttributes[5])
			return true;
		return false;
	}

	/**
	 * Sets the opponent batter's target: batterTargetX = 0.5 - (bounceAimX - 0.5) *
	 * dragFactors[zone], shifted against spin by dragFactorsVert[zone] and lowered by 0.05. Drift
	 * is then added and the result clamped to 0..1. Zone 0 scales the spin term by the gap between
	 * batter and bounce (full at 4.1 units), and zone 1 by 0.7 + 0.3 (1 - bounceAimY). bounceAimX
	 * 0.75 in zone 0, with neutral spin and no drift, gives 0.25 - 0.05 = 0.2.
	 */
	private void updateBatsmanAim() {
		this.batterTargetX = -(((this.bounceAimX - 32768 ^ MatchState.dragFactors[this.pitchZone]) & 0x8000000) != 0 ? -(int) ((long) -(this.bounceAimX - 32768) * MatchState.dragFactors[this.pitchZone] >> 16) : (int) ((long) (this.bounceAimX - 32768) * MatchState.dragFactors[this.pitchZone] >> 16)) + 32768;
		int adj = -(((this.spinLevel - 32768 ^ MatchState.dragFactorsVert[this.pitchZone]) & 0x8000000) != 0 ? -(int) ((long) -(this.spinLevel - 32768) * MatchState.dragFactorsVert[this.pitchZone] >> 16) : (int) ((long) (this.spinLevel - 32768) * MatchState.dragFactorsVert[this.pitchZone] >> 16));
		if (this.pitchZone == 0) {
			int clampY = this.batterPos[1] - this.bounceTarget[1] < 0 ? 0 : this.batterPos[1] - this.bounceTarget[1] > 268697 ? 268697 : this.batterPos[1] - this.bounceTarget[1];
			int scaleY2 = (int) (((long) clampY << 16) / 268697L);
			adj = ((adj ^ scaleY2) & 0x8000000) != 0 ? -(int) ((long) -adj * scaleY2 >> 16) : (int) ((long) adj * scaleY2 >> 16);
		}
		if (this.pitchZone == 1) {
			int bias = (((65536 - this.bounceAimY ^ FixedMath.parse("0.3")) & 0x8000000) != 0 ? -(int) ((long) -(65536 - this.bounceAimY) * FixedMath.parse("0.3") >> 16) : (int) ((long) (65536 - this.bounceAimY) * FixedMath.parse("0.3") >> 16)) + FixedMath.parse("0.7");
			adj = ((adj ^ bias) & 0x8000000) != 0 ? -(int) ((long) -adj * bias >> 16) : (int) ((long) adj * bias >> 16);
		}
		this.batterTargetX += adj;
		this.batterTargetX -= 3276;
		int target;
		// A zone-0 ball aimed between 0.3 and 0.5 sets the Y target to 1. At or below 0.3 it sets
		// 0 and recomputes X with factor 1.5 and no spin term. Every other ball aims Y at 0.5.
		if ((this.pitchZone == 0) && (this.bounceAimY <= FixedMath.parse("0.5"))) {
			if (this.bounceAimY > FixedMath.parse("0.3"))
				target = 65536;
			else {
				target = 0;
				this.batterTargetX = -(((this.bounceAimX - 32768 ^ MatchState.dragFactors[2]) & 0x8000000) != 0 ? -(int) ((long) -(this.bounceAimX - 32768) * MatchState.dragFactors[2] >> 16) : (int) ((long) (this.bounceAimX - 32768) * MatchState.dragFactors[2] >> 16)) + 32768;
			}
		} else
			target = 32768;
		this.batterTargetX += MatchState.driftBias;
		this.batterTargetX = this.batterTargetX < 0 ? 0 : (this.batterTargetX > 65536) ? 65536 : this.batterTargetX;
		// Opponents 6 and up pull an extreme X, below 0.1 or above 0.9, back to centre except in
		// zone 0.
		if ((VersusScreen.selectedPlayer >= 6) && (this.pitchZone != 0))
			if ((this.batterTargetX < 6553) || (this.batterTargetX > 58983))
				this.batterTargetX = 32768;
		// A swing from scoreForSwing keeps the batterTargetY it set.
		if (this.batSwing == -999)
			this.batterTargetY = target;
	}

	/**
	 * Rolls this ball's drift. The range is 0.4 (1 - attribute 7 / 100), so 85 gives 0.06. After
	 * six balls, it grows by 0.4 * difficultyBiases[difficulty][wicketsLost] when the chase
	 * projects ahead of zoneBias: 20 runs after 8 of 24 balls projects 60 against 40, a ratio of
	 * 1.5, above 1.0 with no wickets. The final offset is uniform within ± the range.
	 */
	private void updateDrift() {
		int drift = 65536 - (MatchState.opponentAttributes[7] < 0 ? -(-MatchState.opponentAttributes[7] << 16) : MatchState.opponentAttributes[7] << 16) / 100;
		MatchState.driftBias = ((0x6666 ^ drift) & 0x8000000) != 0 ? -(int) (-26214L * drift >> 16) : (int) (26214L * drift >> 16);
		int ratio;
		if (this.ballsThisInnings > 6 && this.runsPerInnings[0] > 0 && (ratio = (int) (((long) (this.runsPerInnings[1] * MatchState.maxBallsByMode[MenuScreen.gameMode] / this.ballsThisInnings) << 16) / this.runsPerInnings[0])) > MatchState.zoneBias[this.wicketsLost]) {
			MatchState.driftBias += ((0x6666 ^ MatchState.difficultyBiases[MenuScreen.difficulty][this.wicketsLost]) & 0x8000000) != 0 ? -(int) (-26214L * MatchState.difficultyBiases[MenuScreen.difficulty][this.wicketsLost] >> 16) : (int) (26214L * MatchState.difficultyBiases[MenuScreen.difficulty][this.wicketsLost] >> 16);
		}
		MatchState.driftBias = MatchState.randomInRange(-MatchState.driftBias, MatchState.driftBias);
	}

	/**
	 * Reflects dir off a surface with unit normal vec: result = dir - 2 (dir · vec) vec. E.g. dir
	 * (1, 0) against vec (-1, 0) gives (-1, 0).
	 */
	private static void addScaledVector(int[] result, int[] vec, int[] dir) {
		MatchState.tmpVecA[0] = -dir[0];
		MatchState.tmpVecA[1] = -dir[1];
		int dot;
		int scale = (((dot = (((vec[0] ^ MatchState.tmpVecA[0]) & 0x8000000) != 0 ? -(int) ((long) -vec[0] * MatchState.tmpVecA[0] >> 16) : (int) ((long) vec[0] * MatchState.tmpVecA[0] >> 16)) + (((vec[1] ^ MatchState.tmpVecA[1]) & 0x8000000) != 0 ? -(int) ((long) -vec[1] * MatchState.tmpVecA[1] >> 16) : (int) ((long) vec[1] * MatchState.tmpVecA[1] >> 16))) ^ 0x20000) & 0x8000000) != 0 ? -(int) (-dot * 131072L >> 16) : (int) (dot * 131072L >> 16);
		result[0] = ((vec[0] ^ scale) & 0x8000000) != 0 ? -(int) ((long) -vec[0] * scale >> 16) : (int) ((long) vec[0] * scale >> 16);
		result[1] = ((vec[1] ^ scale) & 0x8000000) != 0 ? -(int) ((long) -vec[1] * scale >> 16) : (int) ((long) vec[1] * scale >> 16);
		result[0] += dir[0];
		result[1] += dir[1];
	}

	/**
	 * True when the ball's x, y lies inside the circle {x, y, radius}; height is ignored.
	 */
	private boolean isNearBall(int[] box) {
		int dx = box[0] - this.ballPos[0] < 0 ? -(box[0] - this.ballPos[0]) : box[0] - this.ballPos[0];
		int dy = box[1] - this.ballPos[1] < 0 ? -(box[1] - this.ballPos[1]) : box[1] - this.ballPos[1];
		if (dx < box[2] && dy < box[2])
			if ((int) ((long) (box[0] - this.ballPos[0]) * (box[0] - this.ballPos[0]) >> 16) + (int) ((long) (box[1] - this.ballPos[1]) * (box[1] - this.ballPos[1]) >> 16) < (int) ((long) box[2] * box[2] >> 16))
				return true;
		return false;
	}

	/**
	 * Cylinder hit test with a radius 3 units wider. On a hit, the horizontal velocity is
	 * reflected off the line from the cylinder's axis to the ball and scaled to three quarters of
	 * the old speed.
	 */
	private boolean isHittingBox(int[] box) {
		if ((this.ballPos[2] < (box[3] - 16384)) || (this.ballPos[2] > box[4]))
			return false;
		if (((((box[0] - this.ballPos[0]) < 0) ? -(box[0] - this.ballPos[0]) : (box[0] - this.ballPos[0])) > (box[2] + 196608)))
			return false;
		if (((((box[1] - this.ballPos[1]) < 0) ? -(box[1] - this.ballPos[1]) : (box[1] - this.ballPos[1])) > (box[2] + 196608)))
			return false;
		int dx2 = (int) ((long) (box[0] - this.ballPos[0]) * (box[0] - this.ballPos[0]) >> 16) + (int) ((long) (box[1] - this.ballPos[1]) * (box[1] - this.ballPos[1]) >> 16);
		int r = box[2] + 196608;
		if (dx2 < (int) ((long) r * r >> 16)) {
			int len = VectorMath.normalize(this.ballVelocity, this.ballVelocity);
			MatchState.tmpVecB[0] = this.ballPos[0] - box[0];
			MatchState.tmpVecB[1] = this.ballPos[1] - box[1];
			VectorMath.normalize(MatchState.tmpVecB, MatchState.tmpVecB);
			addScaledVector(MatchState.tmpVecC, MatchState.tmpVecB, this.ballVelocity);
			int damp = len * 3 / 4;
			this.ballVelocity[0] = ((MatchState.tmpVecC[0] ^ damp) & 0x8000000) != 0 ? -(int) ((long) -MatchState.tmpVecC[0] * damp >> 16) : (int) ((long) MatchState.tmpVecC[0] * damp >> 16);
			this.ballVelocity[1] = ((MatchState.tmpVecC[1] ^ damp) & 0x8000000) != 0 ? -(int) ((long) -MatchState.tmpVecC[1] * damp >> 16) : (int) ((long) MatchState.tmpVecC[1] * damp >> 16);
			return true;
		}
		return false;
	}

	/**
	 * Box hit test with a 3-unit margin. On a hit, the velocity component across the nearest face
	 * is turned to point out of that face, and horizontal speed drops to three quarters.
	 */
	private boolean isInsideBox(int[] box) {
		int[] edgeDist;
		if ((this.ballPos[0] <= (box[0] - 196608)) || (this.ballPos[0] >= (box[1] + 196608)))
			return false;
		if ((this.ballPos[1] <= (box[2] - 196608)) || (this.ballPos[1] >= (box[3] + 196608)))
			return false;
		if (this.ballPos[2] >= box[4])
			return false;
		edgeDist = new int[] { box[0] - this.ballPos[0] < 0 ? -(box[0] - this.ballPos[0]) : box[0] - this.ballPos[0], box[1] - this.ballPos[0] < 0 ? -(box[1] - this.ballPos[0]) : box[1] - this.ballPos[0], box[2] - this.ballPos[1] < 0 ? -(box[2] - this.ballPos[1]) : box[2] - this.ballPos[1], box[3] - this.ballPos[1] < 0 ? -(box[3] - this.ballPos[1]) : box[3] - this.ballPos[1] };
		int best = 33554432;
		int side = -1;
		// bounce off the nearest side of the box
		for (int k = 0; k < 4; k++) {
			if (edgeDist[k] < best) {
				side = k;
				best = edgeDist[k];
			}
		}
		switch (side) {
			case 0: {
				this.ballVelocity[0] = -(this.ballVelocity[0] < 0 ? -this.ballVelocity[0] : (this.ballVelocity[0]));
				break;
			}
			case 1: {
				this.ballVelocity[0] = (this.ballVelocity[0] < 0 ? -this.ballVelocity[0] : ((this.ballVelocity[0])));
				break;
			}
			case 2: {
				this.ballVelocity[1] = -(this.ballVelocity[1] < 0 ? -this.ballVelocity[1] : (this.ballVelocity[1]));
				break;
			}
			case 3: {
				this.ballVelocity[1] = this.ballVelocity[1] < 0 ? -this.ballVelocity[1] : ((this.ballVelocity[1]));
				break;
			}
			default: {
				break;
			}
		}
		this.ballVelocity[0] = this.ballVelocity[0] * 3 / 4;
		this.ballVelocity[1] = this.ballVelocity[1] * 3 / 4;
		return true;
	}

	/**
	 * Outline of a cylinder: 8 points at each eighth of a turn at radius + 3 at the bottom height,
	 * then the same 8 at the top height.
	 */
	private static int[][] buildBoxes(int[] box) {
		int[][] boxes = new int[16][3];
		for (int step = 0; step < 8; step++) {
			int cosV = FixedMath.sin(((step < 0) ? -(-step << 16) : step << 16) * 32);
			int sinV = FixedMath.sin(((step < 0) ? -(-step << 16) : step << 16) * 32 + 4194304);
			boxes[step][0] = box[0] + (((cosV ^ box[2] + 196608) & 0x8000000) != 0 ? -(int) ((long) -cosV * (box[2] + 196608) >> 16) : (int) ((long) cosV * (box[2] + 196608) >> 16));
			boxes[step][1] = box[1] + (((sinV ^ box[2] + 196608) & 0x8000000) != 0 ? -(int) ((long) -sinV * (box[2] + 196608) >> 16) : (int) ((long) sinV * (box[2] + 196608) >> 16));
			boxes[step][2] = box[3];
			boxes[8 + step][0] = box[0] + (((cosV ^ box[2] + 196608) & 0x8000000) != 0 ? -(int) ((long) -cosV * (box[2] + 196608) >> 16) : (int) ((long) cosV * (box[2] + 196608) >> 16));
			boxes[8 + step][1] = box[1] + (((sinV ^ box[2] + 196608) & 0x8000000) != 0 ? -(int) ((long) -sinV * (box[2] + 196608) >> 16) : (int) ((long) sinV * (box[2] + 196608) >> 16));
			boxes[8 + step][2] = box[4];
		}
		return boxes;
	}

	/**
	 * Outline of a box: its four corners pushed out by 3 units at height 0, then the same corners
	 * at the top height.
	 */
	private static int[][] buildWickets(int[] box) {
		int[][] boxes;
		(boxes = new int[8][3])[0][0] = box[0] - 196608;
		boxes[0][1] = box[2] - 196608;
		boxes[1][0] = box[1] + 196608;
		boxes[1][1] = box[2] - 196608;
		boxes[2][0] = box[1] + 196608;
		boxes[2][1] = box[3] + 196608;
		boxes[3][0] = box[0] - 196608;
		boxes[3][1] = box[3] + 196608;
		for (int k = 0; k < 4; k++) {
			boxes[k][2] = 0;
			boxes[k + 4][0] = boxes[k][0];
			boxes[k + 4][1] = boxes[k][1];
			boxes[k + 4][2] = box[4];
		}
		return boxes;
	}

	/**
	 * Refills cachedBoxes in combined-index order, box outlines first and cylinder outlines
	 * second; levels outside 0..3 leave it empty.
	 */
	public final void rebuildCollision() {
		int i;
		int lvl = CricketGame.currentLevel;
		this.cachedBoxes.removeAllElements();
		if (lvl < 0 || lvl >= 4)
			return;
		int[][] fielders;
		if ((fielders = MatchState.fieldRegions[0]) != null) {
			for (i = 0; i < fielders.length; i += 1)
				this.cachedBoxes.addElement(MatchState.buildWickets(fielders[i]));
		}
		int[][] boundaries;
		if ((boundaries = MatchState.fieldRegions[1]) != null) {
			for (i = 0; i < boundaries.length; i += 1)
				this.cachedBoxes.addElement(MatchState.buildBoxes(boundaries[i]));
		}
	}

	/**
	 * Centre of object region at half its top height; box indexes come first, then cylinders.
	 */
	public static void fillRegionCenter(int[] out, int region) {
		int offset = 0;
		int[][] fielders;
		if ((fielders = MatchState.fieldRegions[0]) != null)
			offset = 0 + fielders.length;
		if (region < offset) {
			int[] box = fielders[region];
			out[0] = box[0] + box[1] >> 1;
			out[1] = box[2] + box[3] >> 1;
			out[2] = box[4] >> 1;
			return;
		}
		int[] box = MatchState.fieldRegions[1][region - offset];
		out[0] = box[0];
		out[1] = box[1];
		out[2] = box[4] >> 1;
	}

	/**
	 * Group leaders get a plural label; any other index returns the name of the current over's
	 * special object, not of ball.
	 */
	public final String objectDescription(int ball) {
		if (ball == 3) return "BILLBOARDS";
		if (ball == 7) return "PARKED CARS";
		if (ball == 15) return "TOUR BUS";
		if (ball == 18) return "FLOODLIGHTS";
		if (ball == 29) return "LAKESIDE BUILDINGS";
		if (ball == 33) return "PEDALOS";
		return currentObjectName();
	}

	/**
	 * True when ball is the special object or in its group, so special 7 matches 7 to 14.
	 */
	private static boolean isSpecialObject(int special, int ball) {
		if (ball == special) return true;
		if (special == 3 && ball >= 3 && ball <= 4) return true;
		if (special == 7 && ball >= 7 && ball <= 14) return true;
		if (special == 15 && ball >= 15 && ball <= 16) return true;
		if (special == 18 && ball >= 18 && ball <= 21) return true;
		if (special == 29 && ball >= 29 && ball <= 31) return true;
		if (special == 33 && ball >= 33 && ball <= 39) return true;
		return false;
	}

	/**
	 * In gameMode 2 the stored strategy is reduced modulo 3.
	 */
	public static final int getStrategy() {
		if (MenuScreen.gameMode == 1) return MatchState.strategy;
		if (MenuScreen.gameMode == 2) return MatchState.strategy % 3;
		return MatchState.strategy;
	}

	/**
	 * No range check here. In gameMode 1, startMatch indexes nine patterns with difficulty * 3 +
	 * strategy, so the value must stay in 0..2.
	 */
	public static void setStrategy(int value) { MatchState.strategy = value; }
}
