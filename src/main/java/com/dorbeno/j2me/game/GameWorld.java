package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application1;

import game.BaseScreen;
import game.Component;
import game.Sprite;
import game.FontRenderer;
import game.Fonts;
import game.Game;
import game.ResourceLoader;
import game.SoundPlayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The match screen of game 1. The match (mode, fixtures, innings, scores, series table) is static,
 * so the menus can set it up before the screen is shown and saveState/loadState carry it whole;
 * the screen plays it ball by ball, batting, bowling and fielding as the Controls page describes,
 * with the computer playing the other side.
 */
public final class GameWorld extends Component {

	/** Stage of the match screen: 1 intro, 2 play, 3 innings break, 4 result, 5 run chart, 6 series table. */
	public static final class Session {
		public int stage;
	}

	/**
	 * The setup the menus hand over (overs, fixtures) and the challenge progress; read and write
	 * carry only the progress, the setup is saved with the match.
	 */
	public static final class Progress {
		public int overs = 5;
		/**
		 * The default single fixture, England at home; Practice Nets resets to the same pair.
		 */
		int[][] fixtures = { { Teams.ENGLAND, 0 } };
		/**
		 * One flag per challenge, matching the six rows of Teams.challengeSetups.
		 */
		boolean[] unlocked = new boolean[6];
		boolean[] completed = new boolean[6];

		Progress() {
			// The first challenge is always open.
			unlocked[0] = true;
		}

		/** Fixtures as pairs of team indices, home side first; the second array is not used. */
		public void setFixtures(int[][] pairs, int[] flags) {
			fixtures = pairs;
		}

		public boolean isLocked(int i) {
			return !unlocked[i];
		}

		public boolean isCompleted(int i) {
			return completed[i];
		}

		public void unlock(int i) {
			unlocked[i] = true;
		}

		/**
		 * Twelve booleans, unlocked then completed for each challenge; the order must match write.
		 */
		public void read(DataInputStream d) throws IOException {
			for (int i = 0; i < 6; i++) {
				unlocked[i] = d.readBoolean();
				completed[i] = d.readBoolean();
			}
		}

		public void write(DataOutputStream d) throws IOException {
			for (int i = 0; i < 6; i++) {
				d.writeBoolean(unlocked[i]);
				d.writeBoolean(completed[i]);
			}
		}
	}

	public static Session session = new Session();
	public static Progress challenges = new Progress();
	/**
	 * The same object as challenges, so setup made through either name reaches the match.
	 */
	public static Progress challenge = challenges;
	/** The stage the match was left at; Continue shows it again. */
	public static int savedStage = 1;

	/**
	 * OUT and CATCH are negative so they never clash with the runs or return times that outcome
	 * gives.
	 */
	static final int OUT = -1, CATCH = -2, RUN_MS = 700, CATCH_MS = 900;
	/**
	 * Order matters: paintPitch compares phases with > RUN_UP and <= FLIGHT.
	 */
	static final int AIM_SIDE = 0, AIM_TYPE = 1, AIM_BOUNCE = 2, RUN_UP = 3, FLIGHT = 4, FIELD = 5, DEAD = 6;
	static final String[] BALL_NAMES = { "FAST", "SWING", "SPIN" };
	/**
	 * Indexed by ball type. FLIGHT_MS is when the ball reaches the bat; SPREAD_MS is the
	 * computer's timing spread around it.
	 */
	static final int[] FLIGHT_MS = { 700, 850, 1000 }, SPREAD_MS = { 300, 250, 200 };
	/**
	 * Shots in the order defence, crouch, pull, hook, straight drive, loft, cover drive, square
	 * cut (direction UP, RIGHT, DOWN, LEFT times two, plus one with FIRE held). The lengths each
	 * suits (bit 0 full, 1 good, 2 short) and the lines (bit 0 off, 1 stumps, 2 leg).
	 */
	static final int[] SHOT_LENGTHS = { 7, 4, 4, 4, 1, 1, 3, 6 }, SHOT_LINES = { 7, 7, 6, 6, 2, 7, 1, 1 };
	/**
	 * Indexed by length: 0 full, 1 good, 2 short.
	 */
	static final String[] LENGTH_ADVICE = { "FULL BALL: DRIVE OR LOFT", "GOOD LENGTH: DEFEND, DRIVE OR CUT",
			"SHORT BALL: PULL, HOOK, CUT OR CROUCH" };

	/** 0 One Day, 1 Challenges, 2 20-20, 3 Triangular Series, 4 Tournament, 5 Practice Nets. */
	static int mode, player, fixture, challengeIndex, innings, winner;
	static boolean inProgress;
	static int[] batting = new int[2], runs = new int[2], wickets = new int[2], balls = new int[2];
	/** Runs at the end of each over of each innings. */
	static int[][] overRuns = new int[2][51];
	/** Per team: played, won, lost, runs, balls faced. */
	static int[][] table = new int[10][5];

	// The ball in play; not saved, a resumed match starts the ball again.
	static int phase, timer, line, length, type, side, cursorX, cursorY, batX, batY, shot, shotTime, returnTime,
			runTimer, ballRuns;
	static boolean running, out, catchable, menuOpen;
	static String message = "", advice = "";

	static int menuItem;
	private static Sprite flags;
	private ChartView chart = new ChartView();
	private TableView tableView = new TableView();

	public static boolean hasGame() {
		return inProgress;
	}

	public static boolean isInProgress() {
		return inProgress;
	}

	public static void logEvent(String s) {
		System.out.println(s);
	}

	/** Draws s centred across the screen at y. */
	public static void drawText(Graphics g, FontRenderer f, String s, int y) {
		f.drawText(g, s, (Game.width - f.measureWidth(s)) / 2, y, Game.defaultBounds);
	}

	/** Builds the match of a mode from the setup in challenges (or the chosen challenge). */
	public static void startMode(int m) {
		mode = m;
		fixture = 0;
		table = new int[10][5];
		// Practice Nets is never kept as a match in progress.
		inProgress = m != 5;
		// challengeIndex is taken from the setup screen in every mode, not only in Challenges.
		int[] c = Teams.challengeSetups[challengeIndex = MatchSetupScreen.challengeIndex];
		if (m == 1) {
			challenges.overs = 50;
			// c[1] == 1 means England chase, so they are the away side and bat second.
			challenges.fixtures = new int[][] { c[1] == 1 ? new int[] { c[0], Teams.ENGLAND } : new int[] { Teams.ENGLAND, c[0] } };
		}
		if (m == 5)
			challenges.fixtures = new int[][] { { Teams.ENGLAND, 0 } };
		// The player is England in Challenges, otherwise the home side of the first fixture.
		player = m == 1 ? Teams.ENGLAND : challenges.fixtures[0][0];
		startFixture();
		if (m == 1) {
			// The side batting second needs c[2] off c[3] balls with c[4] wickets left, after a
			// first innings of 240; the overs so far are drawn at an even rate.
			innings = 1;
			runs[0] = 240;
			balls[0] = 300;
			// The chase must pass 240. With c[2] = 12 this is 229, so 12 more runs make 241.
			runs[1] = 241 - c[2];
			// With c[3] = 6 this is 294 balls gone, leaving the last over.
			balls[1] = 300 - c[3];
			wickets[1] = 10 - c[4];
			for (int o = 0; o <= 50; o++) {
				// An even rate, so over 25 shows 120.
				overRuns[0][o] = 240 * o / 50;
				// Example: 229 runs off 294 balls puts over 10 at 229*60/294 = 46. Overs not yet
				// bowled stay 0.
				overRuns[1][o] = o * 6 <= balls[1] ? runs[1] * o * 6 / balls[1] : 0;
			}
		}
		// The stored match follows at once, so a hide and show cannot bring back the one this ends.
		session.stage = 1;
		GameApp1.saveAll();
	}

	/** The home side of the fixture bats first. */
	static void startFixture() {
		batting[0] = challenges.fixtures[fixture][0];
		batting[1] = challenges.fixtures[fixture][1];
		innings = 0;
		runs = new int[2];
		wickets = new int[2];
		balls = new int[2];
		overRuns = new int[2][51];
	}

	/** Adds a finished ball; ends the innings on ten wickets, the last over or the target passed. */
	static void endBall(int ballRuns, boolean out) {
		// Practice Nets counts runs and balls but returns before any innings can end.
		runs[innings] += ballRuns;
		if (out)
			wickets[innings]++;
		balls[innings]++;
		if (mode == 5)
			return;
		// A completed over is stored under its number, so ball 12 fills overRuns[innings][2].
		if (balls[innings] % 6 == 0)
			overRuns[innings][balls[innings] / 6] = runs[innings];
		if (wickets[innings] >= 10 || balls[innings] >= challenges.overs * 6 || (innings == 1 && runs[1] > runs[0])) {
			if (innings == 0) {
				innings = 1;
				session.stage = 3;
			} else
				endMatch();
		}
	}

	/** Decides the match; a won challenge is completed, the next unlocked and both saved at once. */
	static void endMatch() {
		session.stage = 4;
		// -1 marks a tie.
		winner = runs[1] > runs[0] ? batting[1] : runs[0] > runs[1] ? batting[0] : -1;
		record(batting[0], runs[0], balls[0], batting[1], runs[1], balls[1], winner);
		if (winner == player) {
			sound(0, mode == 1 ? 3 : 1);
			if (mode == 1) {
				challenges.completed[challengeIndex] = true;
				// The last challenge, index 5, has no next one to unlock.
				if (challengeIndex < 5)
					challenges.unlock(challengeIndex + 1);
				GameApp1.saveAll();
			}
		}
	}

	static void record(int a, int runsA, int ballsA, int b, int runsB, int ballsB, int win) {
		// Columns: 0 played, 1 won, 2 lost, 3 runs, 4 balls faced.
		table[a][0]++;
		table[b][0]++;
		table[a][3] += runsA;
		table[a][4] += ballsA;
		table[b][3] += runsB;
		table[b][4] += ballsB;
		if (win != -1) {
			table[win][1]++;
			// The winner gets a win and the other side a loss; a tie adds neither.
			table[win == a ? b : a][2]++;
		}
	}

	/** Moves on to the player's next fixture; fixtures of two other teams go the home side's way. */
	static void nextFixture() {
		int[][] f = challenges.fixtures;
		int overs = challenges.overs;
		// Fixtures without the player are simulated on the spot, and the loop stops at the
		// player's next fixture or the end.
		for (fixture++; fixture < f.length && f[fixture][0] != player && f[fixture][1] != player; fixture++) {
			// With 50 overs the home side makes 200 to 350. The away side makes at least overs*3
			// and one run fewer than home, so home always wins.
			int home = Teams.randomInt(overs * 4, overs * 7);
			record(f[fixture][0], home, overs * 6, f[fixture][1], Teams.randomInt(overs * 3, home - 1), overs * 6, f[fixture][0]);
		}
	}

	/** The three teams of the series: most wins first, then the best run rate. */
	static int[] standings() {
		// Assumes three teams: both sides of fixture 0 plus the away side of fixture 1.
		int[] t = { challenges.fixtures[0][0], challenges.fixtures[0][1], challenges.fixtures[1][1] };
		// A bubble sort of three entries in two passes.
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2 - i; j++)
				if (table[t[j + 1]][1] > table[t[j]][1] || table[t[j + 1]][1] == table[t[j]][1]
						&& (long) table[t[j + 1]][3] * table[t[j]][4] > (long) table[t[j]][3] * table[t[j + 1]][4]) {
					int s = t[j];
					t[j] = t[j + 1];
					t[j + 1] = s;
				}
		return t;
	}

	static String runRate(int team) {
		// Run rate per over times 100: 250 runs off 300 balls gives 500, shown as "5.00".
		int rr = table[team][4] == 0 ? 0 : table[team][3] * 600 / table[team][4];
		return rr / 100 + "." + rr % 100 / 10 + rr % 10;
	}

	/**
	 * The result of a shot (-1 for none, err its timing in ms after the ball arrived) at a ball of
	 * the given line (-1 off, 0 stumps, 1 leg) and length (0 full, 1 good, 2 short), the batsman
	 * moved to batX, batY: OUT, CATCH, 0 (no run), 4 or 6 (a boundary), or else the time the
	 * fielders take to return the ball, in which the batsmen can run.
	 */
	static int outcome(int shot, int err, int line, int length, int batX, int batY) {
		if (shot < 0)
			return line == 0 && length != 2 ? OUT : 0;
		// The timing score is 2 within 80 ms and 1 within 200 ms. Fit of length and line each add
		// 1 and a bad stance takes 1 away, so q runs from -1 to 4.
		int q = (err < 0 ? -err : err) <= 80 ? 2 : (err < 0 ? -err : err) <= 200 ? 1 : 0;
		if ((SHOT_LENGTHS[shot] >> length & 1) != 0)
			q++;
		// line + 1 maps lines -1, 0, 1 onto bits 0, 1, 2.
		if ((SHOT_LINES[shot] >> (line + 1) & 1) != 0)
			q++;
		// Standing on the far side of the ball, forward to a short ball or back to a full one.
		if (batX - line > 1 || line - batX > 1 || batY * (length - 1) < 0)
			q--;
		switch (shot) {
		case 0:
			// A good defence gives 500 ms to run; a poor one is out only to a straight ball.
			return q >= 2 ? 500 : line == 0 ? OUT : 0;
		case 1:
			// The crouch never scores and is out only to a straight ball that is not short.
			return length == 2 || line != 0 ? 0 : OUT;
		case 3:
		case 5:
			// Hook and loft go in the air, so a middling hit is a catch.
			return q >= 4 ? 6 : q == 3 ? 4 : q == 2 ? CATCH : OUT;
		default:
			// For other shots the value is return time in ms; the computer turns 1600 into two
			// runs.
			return q >= 4 ? 4 : q == 3 ? 1600 : q == 2 ? 900 : q == 1 ? 500 : OUT;
		}
	}

	static void sound(int playlist, int index) {
		SoundPlayer.queueTrack(playlist, index, false);
	}

	/** Sets up the next ball: the computer bowls a random ball, or the player picks side, ball and bounce. */
	static void newBall() {
		timer = 0;
		shot = -1;
		ballRuns = 0;
		runTimer = 0;
		batX = 0;
		batY = 0;
		running = false;
		out = false;
		catchable = false;
		// When the player bats, the computer bowls a random ball and goes straight to the run-up.
		if (batting[innings] == player) {
			phase = RUN_UP;
			type = Teams.randomInt(0, 2);
			side = Teams.randomInt(0, 1);
			line = Teams.randomInt(-1, 1);
			length = Teams.randomInt(0, 2);
		} else
			phase = AIM_SIDE;
	}

	static int clamp(int v, int lo, int hi) {
		return v < lo ? lo : v > hi ? hi : v;
	}

	/** One frame of play: keys newly pressed and the frame time in ms. */
	static void play(int pressed, int dt) {
		// The same FIRE mask update uses for FIRE or 5.
		boolean fire = (pressed & 0x210) != 0;
		boolean batsman = batting[innings] == player;
		timer += dt;
		switch (phase) {
		case AIM_SIDE:
			// Mask 6 is LEFT (bit 2) or RIGHT (bit 4); LEFT picks side 0.
			if ((pressed & 6) != 0)
				side = (pressed & 2) != 0 ? 0 : 1;
			if (fire)
				phase = AIM_TYPE;
			break;
		case AIM_TYPE:
			if ((pressed & 6) != 0)
				type = (type + ((pressed & 2) != 0 ? 2 : 1)) % 3;
			if (fire)
				phase = AIM_BOUNCE;
			break;
		case AIM_BOUNCE:
			cursorX = clamp(cursorX + ((pressed & 4) != 0 ? 1 : 0) - ((pressed & 2) != 0 ? 1 : 0), -1, 1);
			// UP raises cursorY toward a short ball (2); DOWN lowers it toward a full ball (0).
			cursorY = clamp(cursorY + ((pressed & 1) != 0 ? 1 : 0) - ((pressed & 8) != 0 ? 1 : 0), 0, 2);
			if (fire) {
				line = cursorX;
				length = cursorY;
				phase = RUN_UP;
				timer = 0;
			}
			break;
		case RUN_UP:
			if (batsman) {
				batX = clamp(batX + ((pressed & 4) != 0 ? 1 : 0) - ((pressed & 2) != 0 ? 1 : 0), -1, 1);
				// DOWN steps back (+1) and UP steps forward (-1). outcome penalises forward to a
				// short ball and back to a full one.
				batY = clamp(batY + ((pressed & 8) != 0 ? 1 : 0) - ((pressed & 1) != 0 ? 1 : 0), -1, 1);
			}
			// The run-up lasts 1000 ms.
			if (timer >= 1000) {
				// A swinging ball moves one line away from the side it was bowled from.
				if (type == 1)
					line = clamp(line + (side == 0 ? 1 : -1), -1, 1);
				phase = FLIGHT;
				timer = 0;
				if (!batsman) {
					// The computer plays a shot that suits the ball two times in three.
					int s = Teams.randomInt(0, 7);
					// One time in three the loop starts at 8 and keeps the random shot. Otherwise
					// it steps to the next shot that suits both length and line, and defence (shot
					// 0) suits all of them.
					for (int i = Teams.randomInt(0, 2) > 0 ? 0 : 8; i < 8 && ((SHOT_LENGTHS[s] >> length & 1) == 0 || (SHOT_LINES[s] >> (line + 1) & 1) == 0); i++)
						s = (s + 1) % 8;
					shot = s;
					// A fast ball is played within 700 ± 300 ms, so err is at most 300.
					shotTime = FLIGHT_MS[type] + Teams.randomInt(-SPREAD_MS[type], SPREAD_MS[type]);
					batX = line;
					// The computer stands on the ball's line and length, so it never takes the
					// stance penalty.
					batY = length - 1;
				}
			}
			break;
		case FLIGHT:
			if (batsman && shot < 0 && (pressed & 15) != 0) {
				int dir = (pressed & 1) != 0 ? 0 : (pressed & 4) != 0 ? 1 : (pressed & 8) != 0 ? 2 : 3;
				// Shot index is direction times 2, plus 1 when FIRE is held (Game.keys), not just
				// newly pressed.
				shot = dir * 2 + ((Game.keys & 0x210) != 0 ? 1 : 0);
				shotTime = timer;
			}
			// An early shot resolves when the ball arrives. With no shot, it resolves 250 ms after
			// arrival.
			if (timer >= FLIGHT_MS[type] && (shot < 0 ? timer >= FLIGHT_MS[type] + 250 : timer >= shotTime))
				resolve(batsman);
			break;
		case FIELD:
			if (batsman) {
				if (fire) {
					// FIRE toggles running; cancelling also resets the partial run.
					running = !running;
					runTimer = 0;
				}
				// Each run takes RUN_MS, 700 ms. Still running when the ball returns is a run out.
				if (running && (runTimer += dt) >= RUN_MS) {
					ballRuns++;
					running = false;
				}
				if (timer >= returnTime) {
					if (running) {
						out = true;
						message = "RUN OUT!";
						sound(1, 8);
					}
					dead();
				}
			} else {
				// A catch needs FIRE between 300 ms and CATCH_MS, 900 ms.
				if (catchable && fire && timer >= 300) {
					out = true;
					message = "CAUGHT!";
					sound(1, 8);
					dead();
				} else if (timer >= returnTime) {
					if (catchable) {
						// A dropped catch gives one run.
						ballRuns = 1;
						message = "DROPPED!";
						sound(1, 6);
					}
					dead();
				}
			}
			break;
		case DEAD:
			if (timer >= 1200) {
				endBall(ballRuns, out);
				newBall();
			}
			break;
		}
	}

	static void dead() {
		phase = DEAD;
		timer = 0;
	}

	/** The ball reaches the bat: plays out the outcome of the shot. */
	static void resolve(boolean batsman) {
		// Positive err means late, negative means early.
		int err = shotTime - FLIGHT_MS[type];
		int r = outcome(shot, err, line, length, batX, batY);
		// The computer's fielders hold one catch in two.
		if (r == CATCH && batsman)
			r = Teams.randomInt(0, 1) == 0 ? OUT : 900;
		advice = shot < 0 ? "PLAY A SHOT" : err < -200 ? "TOO EARLY" : err > 200 ? "TOO LATE"
				: (SHOT_LENGTHS[shot] >> length & 1) == 0 ? LENGTH_ADVICE[length] : "WELL PLAYED";
		message = "";
		if (r == OUT) {
			out = true;
			// Straight balls beat every shot except crouch, hook and loft. A crouch out is LBW and
			// any other out is caught.
			boolean bowled = shot != 1 && shot != 3 && shot != 5 && line == 0;
			message = bowled ? "BOWLED!" : shot == 1 ? "LBW!" : "CAUGHT!";
			sound(1, bowled ? 1 : 8);
			dead();
		} else if (r == 4 || r == 6) {
			ballRuns = r;
			message = r == 4 ? "FOUR!" : "SIX!";
			sound(1, 7);
			dead();
		} else if (r == 0) {
			// Leaving a short ball while standing on its line.
			if (shot < 0 && length == 2 && batX == line) {
				message = "OUCH!";
				sound(1, 2 + Teams.randomInt(0, 1));
			} else if (shot > 1) {
				message = "BEATEN!";
				sound(1, 6);
			}
			dead();
		} else {
			sound(1, 0);
			phase = FIELD;
			timer = 0;
			catchable = r == CATCH;
			returnTime = catchable ? CATCH_MS : r;
			// The computer's runs are whole RUN_MS spans: 1600 gives 2, 900 gives 1, 500 gives 0.
			if (!batsman && !catchable)
				ballRuns = r / RUN_MS;
		}
	}

	/** Loads the match's own art, the flags; the menu has been unloaded before. */
	public void loadFlags() {
		// Loaded once and kept in a static for later matches.
		if (flags == null)
			flags = new ResourceLoader("/flags.is.anim", true, false).getSprite("flag");
	}

	/** Presentation only: the match itself is kept, as this also runs on Continue. */
	public void reset() {
		menuOpen = false;
		newBall();
	}

	public void begin() {
		// Skips track 5 while it is already current, so Continue does not restart it.
		if (SoundPlayer.currentIndex != 5)
			SoundPlayer.playTrack(0, 5, true);
	}

	/** Continue: back to the stage the match was left at. */
	public void showStage(int stage) {
		session.stage = stage;
	}

	public void onLeave() {
		savedStage = session.stage;
	}

	/** A frame: the right soft key opens the in-match menu, FIRE or 5 moves on between stages. */
	public void update() {
		// Keys down this frame that were up the frame before.
		int pressed = (Game.keys ^ Game.prevKeys) & Game.keys;
		if ((pressed & 0x400) != 0) {
			menuOpen = !menuOpen;
			menuItem = 0;
		} else if (menuOpen) {
			// Mask 9 is UP or DOWN, which toggles between the two items.
			if ((pressed & 9) != 0)
				menuItem ^= 1;
			if ((pressed & 0x210) != 0) {
				menuOpen = false;
				// Item 1 is MAIN MENU; item 0 only closes the menu.
				if (menuItem == 1)
					GameApp1.showMenu();
			}
		} else if (session.stage == 2)
			play(pressed, Application1.frameTime);
		else if ((pressed & 0x210) != 0)
			nextStage();
	}

	static void nextStage() {
		int[][] f = challenges.fixtures;
		switch (session.stage) {
		case 1:
		case 3:
			session.stage = 2;
			newBall();
			break;
		case 4:
			session.stage = 5;
			break;
		case 5:
			if (mode == 3) {
				nextFixture();
				session.stage = 6;
			} else if (mode == 4 && winner == player && fixture < f.length - 1) {
				nextFixture();
				startFixture();
				session.stage = 1;
			} else
				finish();
			break;
		case 6:
			// nextFixture may have run past the last fixture, and then the series is over.
			if (fixture < f.length) {
				startFixture();
				session.stage = 1;
			} else
				finish();
			break;
		}
	}

	/** The match or series is over: back to the menu, which asks to play again. */
	static void finish() {
		// Cleared first, so the save that follows runs with no match in progress.
		inProgress = false;
		GameApp1.saveAll();
		GameApp1.showMenu();
		MenuScreen.instance.showDialog("PLAY AGAIN?", 6, 7, true);
	}

	static String name(int team) {
		return Teams.teamNames[team];
	}

	static String score(int i) {
		return name(batting[i]) + " " + runs[i] + "/" + wickets[i];
	}

	static String title() {
		// Tournament rounds by fixture: 0 quarter-final, 1 to 5 semi-finals, from 6 the final.
		return mode == 0 ? "ONE DAY INTERNATIONAL" : mode == 1 ? Teams.challengeNames[challengeIndex] : mode == 2 ? "20-20"
				: mode == 3 ? "TRIANGULAR SERIES" : mode == 5 ? "PRACTICE NETS" : fixture == 0 ? "QUARTER-FINAL"
				: fixture < 6 ? "SEMI-FINAL" : "FINAL";
	}

	static String result() {
		// The chasing side wins by wickets left, the other side by its run margin.
		return winner == -1 ? "MATCH TIED" : name(winner) + " WON BY " + (winner == batting[1] ? 10 - wickets[1] + " WICKETS"
				: runs[0] - runs[1] + " RUNS");
	}

	static String[] lines() {
		int left = challenges.overs * 6 - balls[1];
		switch (session.stage) {
		case 1:
			if (mode == 5)
				return new String[] { title(), "BAT AGAINST THE BOWLERS" };
			if (mode == 1)
				return new String[] { title(), name(batting[0]) + " V " + name(batting[1]),
						name(batting[1]) + " NEED " + (runs[0] + 1 - runs[1]) + " RUNS", "OFF " + left + " BALLS",
						10 - wickets[1] + " WICKETS LEFT" };
			return new String[] { title(), name(batting[0]) + " V " + name(batting[1]), challenges.overs + " OVERS",
					name(batting[0]) + " BAT FIRST" };
		case 3:
			return new String[] { "END OF INNINGS", score(0), name(batting[1]) + " NEED " + (runs[0] + 1) + " TO WIN" };
		default:
			return new String[] { score(0), score(1), result(), mode == 1 ? (winner == player ? "CHALLENGE COMPLETED" : "CHALLENGE FAILED")
					: mode != 4 ? "" : winner != player ? "KNOCKED OUT" : fixture == 6 ? "TROPHY WON!" : "THROUGH TO THE NEXT ROUND" };
		}
	}

	static void clip(Graphics g) {
		if (Sprite.clipDirty) {
			// Resets the clip only when Sprite marks it dirty, and makes it large enough to cover
			// the screen.
			g.setClip(0, 0, Game.width << 1, Game.height << 1);
			Sprite.clipDirty = false;
		}
	}

	public void paint(Graphics g) {
		FontRenderer small = BaseScreen.smallFont, medium = BaseScreen.mediumFont;
		int h = medium.getMaxGlyphWidth() + 4;
		clip(g);
		g.setColor(0x2E7D32);
		g.fillRect(0, 0, Game.width, Game.height);
		if (session.stage == 2) {
			paintPitch(g);
			g.setColor(0x1C2450);
			g.fillRect(0, 0, Game.width, 2 * h + 4);
			// Overs are shown as overs.balls, so 39 balls reads "6.3".
			drawText(g, medium, score(innings) + "  " + balls[innings] / 6 + "." + balls[innings] % 6
					+ (mode == 5 ? "" : "/" + challenges.overs), 4);
			drawText(g, small, innings == 1 ? "TARGET " + (runs[0] + 1) + "  NEED " + (runs[0] + 1 - runs[1]) + " OFF "
					+ (challenges.overs * 6 - balls[1]) : mode == 5 ? advice : name(batting[1]) + " BOWLING", h + 4);
			String hint = phase == AIM_SIDE ? "RUN-UP SIDE: " + (side == 0 ? "LEFT" : "RIGHT") + ", FIRE TO SET"
					: phase == AIM_TYPE ? "< " + BALL_NAMES[type] + " > FIRE TO SET" : phase == AIM_BOUNCE ? "SET BOUNCE, FIRE TO BOWL"
					: phase == FIELD ? (catchable ? "CATCH IT! PRESS FIRE" : batting[innings] != player ? "" : running ? "RUNNING, FIRE TO CANCEL"
					: "FIRE TO RUN") : phase == DEAD ? message : "";
			drawText(g, phase == DEAD ? medium : small, hint, Game.height - 3 * h);
		} else if (session.stage == 5) {
			paintChart(g);
		} else if (session.stage == 6) {
			paintTable(g, h);
		} else {
			String[] l = lines();
			for (int i = 0; i < l.length; i++)
				drawText(g, medium, l[i], 60 + i * 2 * h);
			if (flags != null && session.stage == 1) {
				clip(g);
				flags.drawFrame(g, batting[0], Game.width / 2 - 50, 60 + l.length * 2 * h);
				flags.drawFrame(g, batting[1], Game.width / 2 + 10, 60 + l.length * 2 * h);
			}
		}
		if (session.stage != 2)
			drawText(g, small, "PRESS 5 OR FIRE", Game.height - 2 * h);
		if (menuOpen) {
			clip(g);
			g.setColor(0x1C2450);
			g.fillRect(40, 120, Game.width - 80, 3 * h);
			g.setColor(0xCC4629);
			g.fillRect(40, 120 + h / 2 + menuItem * h, Game.width - 80, h);
			drawText(g, medium, "CONTINUE", 122 + h / 2);
			drawText(g, medium, "MAIN MENU", 122 + h / 2 + h);
		}
		medium.drawText(g, "MENU", Game.width - 6 - medium.measureWidth("MENU"), Game.height - h, Game.defaultBounds);
	}

	/** The pitch from behind the bowler: bowler at the top, batsman at the bottom, the ball between. */
	private void paintPitch(Graphics g) {
		boolean bowling = batting[innings] != player;
		int bowlerX = 120 + (side == 0 ? -18 : 18), batX0 = 120 + batX * 16, batY0 = 270 + batY * 8;
		g.setColor(0xC8B46E);
		g.fillRect(96, 60, 48, 230);
		g.setColor(0xFFFFFF);
		g.drawLine(96, 80, 144, 80);
		g.drawLine(96, 270, 144, 270);
		g.fillRect(115, 68, 10, 12);
		g.fillRect(115, 270, 10, 12);
		g.setColor(0x2040C0);
		// During the run-up the bowler moves from y 20 to y 70 over 1000 ms.
		g.fillRect(bowlerX - 4, (phase == RUN_UP ? 20 + timer * 50 / 1000 : phase > RUN_UP ? 70 : 20) - 16, 8, 16);
		g.setColor(0xF0F0F0);
		g.fillRect(batX0 - 5, batY0 - 18, 10, 20);
		g.setColor(0xFFE000);
		if (bowling && phase <= FLIGHT)
			g.drawRect(120 + cursorX * 12 - 7, 245 - cursorY * 35, 14, 8);
		g.setColor(0xFFFFFF);
		if (phase == FLIGHT) {
			// p is flight progress in 1024ths; the ball goes from the bowler to its line at the
			// crease, y 270.
			int p = timer * 1024 / FLIGHT_MS[type];
			g.fillRect(bowlerX + (120 + line * 12 - bowlerX) * p / 1024 - 2, 80 + 190 * p / 1024 - 2, 5, 5);
		} else if (phase == FIELD) {
			int d = shot / 2;
			// Shot direction 1 sends the ball right, 3 left, 2 faster up the screen.
			g.fillRect(batX0 + (d == 1 ? 1 : d == 3 ? -1 : 0) * timer / 8, batY0 - 10 - (d == 2 ? 2 : 1) * timer / 8, 5, 5);
		}
	}

	/** Runs over by over of both innings. */
	private void paintChart(Graphics g) {
		int[][] data = new int[2][];
		int top = 10;
		for (int i = 0; i < 2; i++) {
			// Overs started, rounded up: 39 balls give 7.
			int n = (balls[i] + 5) / 6;
			data[i] = new int[3 + 2 * n];
			data[i][0] = i == 0 ? 0xFFE000 : 0xFF4040;
			for (int o = 1; o <= n; o++) {
				// x is in 16.16 fixed point. A part over ends at balls/6, so 39 balls end at 6.5.
				data[i][2 * o + 1] = o < n || balls[i] % 6 == 0 ? o << 16 : (balls[i] << 16) / 6;
				// The last point uses the current runs, because overRuns has no entry for an
				// unfinished over.
				data[i][2 * o + 2] = (o < n ? overRuns[i][o] : runs[i]) << 16;
			}
			// The y range is at least 10, so an innings with no runs still has a scale.
			top = runs[i] > top ? runs[i] : top;
		}
		chart.bounds.x = 0;
		chart.bounds.y = 20;
		chart.bounds.width = (short) Game.width;
		chart.bounds.height = 200;
		chart.setData(Fonts.renderer, data);
		chart.setRange(0, challenges.overs << 16, 0, top << 16);
		// About five ticks: 50 overs give a step of 10, and 20 overs give 4.
		chart.xTickStep = (challenges.overs + 4) / 5 << 16;
		// A top of 240 gives a step of (240/50+1)*10 = 50 runs.
		chart.yTickStep = (top / 50 + 1) * 10 << 16;
		chart.showLegend = true;
		chart.legendTop = 226;
		chart.legendLabels = new String[] { name(batting[0]), name(batting[1]) };
		chart.paint(g);
		drawText(g, BaseScreen.mediumFont, "RUNS PER OVER", 4);
	}

	/** The series table: played, won, lost and run rate, leader first. */
	private void paintTable(Graphics g, int h) {
		int[] t = standings();
		tableView.rowCount = 3;
		tableView.headers = new String[] { "TEAM", "P", "W", "L", "RR" };
		// Three rows of five columns.
		tableView.cells = new String[15];
		for (int r = 0; r < 3; r++) {
			tableView.setCell(r, 0, name(t[r]));
			for (int c = 1; c < 4; c++)
				tableView.setCell(r, c, "" + table[t[r]][c - 1]);
			tableView.setCell(r, 4, runRate(t[r]));
		}
		tableView.layout();
		for (int r = 0; r < 3; r++) {
			tableView.selectable[r] = true;
			if (t[r] == player)
				tableView.selectedRow = r;
		}
		tableView.paint(g);
		drawText(g, BaseScreen.mediumFont, "TRIANGULAR SERIES", 40);
		// After the last fixture, the leader is named as series winner.
		if (fixture >= challenges.fixtures.length)
			drawText(g, BaseScreen.mediumFont, name(t[0]) + " WIN THE SERIES", 40 + 2 * h);
	}

	public static void saveState(DataOutputStream d) throws IOException {
		// Saving also updates savedStage, so Continue returns to this stage.
		savedStage = session.stage;
		// Field order and counts must match loadState exactly.
		d.writeInt(savedStage);
		d.writeInt(mode);
		d.writeInt(player);
		d.writeInt(fixture);
		d.writeInt(challengeIndex);
		d.writeInt(innings);
		d.writeInt(winner);
		d.writeInt(challenges.overs);
		d.writeInt(challenges.fixtures.length);
		for (int i = 0; i < challenges.fixtures.length; i++) {
			d.writeInt(challenges.fixtures[i][0]);
			d.writeInt(challenges.fixtures[i][1]);
		}
		for (int i = 0; i < 2; i++) {
			d.writeInt(batting[i]);
			d.writeInt(runs[i]);
			d.writeInt(wickets[i]);
			d.writeInt(balls[i]);
			// 51 ints per innings; loadState reads the same fixed count.
			for (int o = 0; o < 51; o++)
				d.writeInt(overRuns[i][o]);
		}
		for (int t = 0; t < 10; t++)
			for (int k = 0; k < 5; k++)
				d.writeInt(table[t][k]);
	}

	public static void loadState(DataInputStream d) throws IOException {
		savedStage = d.readInt();
		mode = d.readInt();
		player = d.readInt();
		fixture = d.readInt();
		challengeIndex = d.readInt();
		innings = d.readInt();
		winner = d.readInt();
		challenges.overs = d.readInt();
		// The fixture count comes first, then each fixture as a pair of team indices.
		challenges.fixtures = new int[d.readInt()][2];
		for (int i = 0; i < challenges.fixtures.length; i++) {
			challenges.fixtures[i][0] = d.readInt();
			challenges.fixtures[i][1] = d.readInt();
		}
		for (int i = 0; i < 2; i++) {
			batting[i] = d.readInt();
			runs[i] = d.readInt();
			wickets[i] = d.readInt();
			balls[i] = d.readInt();
			for (int o = 0; o < 51; o++)
				overRuns[i][o] = d.readInt();
		}
		for (int t = 0; t < 10; t++)
			for (int k = 0; k < 5; k++)
				table[t][k] = d.readInt();
		// Any loaded state counts as a match in progress, even one that was saved as finished.
		inProgress = true;
	}
}
