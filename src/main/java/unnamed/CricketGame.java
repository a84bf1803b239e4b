/*
 * Runs the match screen of a cricket game. update() handles input, batter and aim movement, bails,
 * mascot and camera re-choice, then hands off to gameState.updateFrame(). paint() draws one of
 * four scenes: the bonus-object list, the replay, the preset-0 play scene or the scene for any
 * other preset. onStateChange resets animations, cameras and tutorial text on each transition, so
 * per-delivery setup lives there rather than in update(). Almost all state is static and shared
 * between these methods. Positions and times are 16.16 fixed point (65536 is 1.0), and each
 * repeated sign-checked product of the form a × b >> 16 is a fixed-point multiply.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp2;
import com.dorbeno.j2me.lib.sys.Application2;
import com.cyreria.GameMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Match screen: updates and draws a cricket match, its HUD, cameras and the in-game menu. */
public final class CricketGame extends GameScreen implements MenuListener {

    // --- Sprites and animations ---
    public static Sprite   bowlerAnim;
    public static Sprite   batterAnim;
    public static Sprite   fielderAnim;
    public static Sprite   fielderIdleAnim;
    /**
     * Set in loadPlayerAnims to true when the first batter swing animation does not have exactly
     * six frames. updateBatHit then advances the bowler and fielder run frames at 8 rather than 16
     * per 1.0 of stateTicks.
     */
    private static boolean batterHasSixFrames  = false;
    /**
     * Set when any batter or bowler animation had to be borrowed from the other side. While it is
     * set, refreshPlayerAnims keeps all five player archives loaded instead of swapping them by
     * innings.
     */
    private static boolean usesFallbackAnims  = false;
    /**
     * Background for the active camera preset, loaded by loadCamImage from the cam_ image for that
     * index and cached against lastCamIndex. When it is null, drawSky fills a flat colour instead.
     */
    public static Image  camImage;

    /**
     * Indexed [side][anim]. Side 0 comes from the non-cpu batter archive and side 1 from the cpu
     * one. Anim 0 is the swing, 1 the celebration and 2 the ouch reaction.
     */
    private static Sprite[][] batterAnims;
    /**
     * Indexed [side][anim]. Sides 0 and 1 are the two bowler archives and side 2 is the fielder
     * archive. Anims 0 to 8 are run, stand, run left, run right, run up, run down, catch, drop and
     * celebrate, in the order loadPlayerAnims fills them.
     */
    private static Sprite[][] bowlerAnims;

    private static Sprite umpireAnim;
    private static Sprite stumpsAnim;
    private static Sprite bailAnim;
    private static Sprite cursorAnim;
    private static Sprite ballAnim;
    private static Sprite shadowAnim;
    private static Sprite impactAnim;
    private static Sprite dustAnim;
    private static Sprite splashAnim;
    private static Sprite hitObjectAnim;
    private static Sprite powerupAnim;
    private static Sprite flameAnim;
    private static Sprite sparkleAnim;
    private static Sprite bataimAnim;
    private static Sprite arrowAnim;
    private static Sprite bubbleAnim;
    private static Sprite replayAnim;
    private static Sprite bailIconAnim;

    /**
     * Frame 0 is the bar outline, frame 1 the fill that drawHud clips to pressure, and frame 2 the
     * full-bar blink frame. sbBar uses the same three frames for momentum.
     */
    public static Sprite ssBar;
    public static Sprite sbBar;
    public static Sprite barArrows;

    public static BitmapFont gameText;

    // --- Dialogs and HUD ---
    public static TextDialog overDialog;
    public static TextDialog bonusDialog;
    public static TextDialog rightPanel;
    public static TextDialog leftPanel;
    public static PowerBar   batPowerBar;
    public static PowerBar   ballPowerBar;
    public static TextDialog tutorialPanel;

    // --- Menu ---
    public static GameMenu menuRoot = new GameMenu();
    public static MenuItem titleEntry = new MenuItem(false);
    public static MenuItem continueEntry = new MenuItem(true);
    public static MenuItem restartEntry = new MenuItem(true);
    public static MenuItem skipEntry = new MenuItem(true);
    public static MenuItem bonusEntry = new MenuItem(true);
    public static MenuItem modeEntry = new MenuItem(true);
    public static MenuItem mainMenuEntry = new MenuItem(true);
    /**
     * True while the local game menu or the other player's pause message is shown. While it is
     * set, update() only advances bonusListTime and the match does not move.
     */
    public static boolean paused = false;
    /**
     * Set when the pause came from the other player. paint then shows a message instead of the
     * menu, and keyPressed still lets a soft key open the local menu on top of it.
     */
    public static boolean pausedByOther = false;
    /**
     * Records that the local menu was opened over a pause from the other player. actionPerformed
     * turns that remote pause back on once a menu item has been handled.
     */
    public static boolean pendingPause = false;

    // --- Game state machine ---
    public static MatchState gameState = null;
    private int   swingVelocity = 98304;  // speed of the ball-line marker oscillation
    private int   swingAngle    = 0;

    // Aim cursor velocity (x and y components)
    private static int aimVelX = 0;
    private static int aimVelY = 0;

    // Blink timer for score milestone and power bar
    private int           blinkElapsed = 0; // ms accumulated this blink phase
    private int           blinkPeriod  = 500; // ms per blink phase
    private boolean       blinkOn      = false;

    /**
     * Only width and height are used: the size of scoreText in titleFont, refreshed together with
     * lastScoreKey.
     */
    private Rect scoreBounds = new Rect(0, 0, 0, 0);

    // --- Level and mode flags ---
    public static int     currentLevel   = -1;  // -1 == tutorial
    /**
     * True outside a live match. It is set at construction and by endInnings and cleared by
     * startLevel. While it is set, fire is ignored in the result state and drawScoreboard shows
     * the final result.
     */
    public static boolean attractMode    = true;
    /**
     * Set by startLevel when the level is -1. It halves frameDelta while batting, routes each
     * state change through showTutorialText and adds the tutorial overlays to the play scene.
     */
    public static boolean tutorialMode   = false;
    /**
     * While true, update() freezes the match and paint shows the bonus-object list under preset 6.
     * startLevel turns it on for every non-tutorial level, and the next key press clears it.
     */
    public static boolean bonusListActive = false;
    /**
     * Set by showTutorialText and cleared by the next key press. While it is set and the state
     * lies before the tutorial info states, update() freezes the match.
     */
    public static boolean tutorialWaiting = false;

    /**
     * 16.16 time accumulated while update() is frozen. drawBonusIcons lets two more icons appear
     * per 1.0 of it.
     */
    private static int bonusListTime = 0;

    /**
     * Frame numbers and animation indexes for the three figures. setBowlerAnim, setBatterAnim and
     * setFielderAnim keep them consistent with the public Sprite fields above.
     */
    public static int bowlerFrame  = 0;
    public static int bowlerAnimIndex = 0;
    public static int batterFrame  = 0;
    public static int batterAnimIndex = 0;
    public static int fielderFrame = 0;
    public static int fielderAnimIndex = 0;

    public static int umpireFrame  = 0;
    /**
     * Either 0 or 1, set by setupDelivery from inningsIndex. In innings 0 side 0 bats against
     * bowling side 1; in innings 1 the two swap.
     */
    public static int battingSide = 0;
    public static int bowlingSide  = 0;

    /**
     * 0 while the stumps stand. startBailsFlying sets it to 1, or to 2 under powerPlay. The value
     * picks the stumps sprite frame, and any value above 0 enables bail physics and the stump and
     * bail rotations.
     */
    private static int     stumpsDamage = 0;
    private static int  markerFrame    = -1;    // -1 == not yet started
    /**
     * Milliseconds since the bails started flying, advanced by updateBails. drawStumps turns it
     * into a new bail spin frame every 64 ms.
     */
    private static int     bailTime   = 0;
    /**
     * When set, drawScoreboard blinks the 50-run milestone label.
     */
    public static  boolean hintVisible = false;

    // Elapsed swing time
    private static int batTimeAccum = 0;

    /**
     * World positions of the two bails as x, y, z in 16.16. resetBails places them 0.125 either
     * side of the stumps centre at height 1.0.
     */
    private static int[][] bailPos   = new int[2][3];
    /**
     * Velocity of each bail, integrated each frame by updateBails. The z component also receives a
     * constant downward acceleration.
     */
    private static int[][] bailVel   = new int[2][3];

    /**
     * Spin angle of each bail, advanced by bailSpinRate. drawModels rotates each bail mesh by it.
     */
    private static int[] bailAngle     = new int[2];
    /**
     * Halved and reversed on each ground bounce in updateBails.
     */
    private static int[] bailSpinRate  = new int[2];

    // Rotation of each stump when knocked over
    private static int[] stumpRotation = new int[3];

    // Position and forward direction of the active camera
    public static int[] viewOrigin = new int[3];

    /**
     * Copied from the preset by setCamera. drawFielders uses its x and y components to skip
     * fielders behind the camera.
     */
    public static int[] viewDirection = new int[3];
    /**
     * True for any preset other than 0 and for the replay follow camera. It hides the HUD bars and
     * the shot dial, and it turns spin marks into dots.
     */
    private static boolean usingTopCamera = false;

    // Countdown timer before the camera is re-chosen (ms); -1 == inactive
    public static int waitTimer = -1;

    // Camera matrices
    private static int[][] cameraMatrix = new int[4][4];

    private static int[][] cameraProj = new int[4][4];

    /**
     * World up axis (z = 1.0), passed to buildTransform for the replay camera.
     */
    private static final int[] worldUp = {0, 0, 65536};

    /**
     * Screen result of projecting the ball in drawBallShadow. As in the other int[4] projection
     * buffers, [0] and [1] are 16.16 screen coordinates; here [2] also picks the sprite size.
     */
    private static int[] ballProjected = new int[4];

    /**
     * Projection buffer shared by the effects, stumps, mascot and bails. getScratchVector hands
     * out this same array, so any user may overwrite it between draws.
     */
    private static int[] scratchVector = new int[4];

    /**
     * Projected batter feet, written by setupDelivery and drawBatter. resetParticle reads it to
     * spawn sparkles, so the batter must be projected before particles respawn.
     */
    private static int[] batterScreen = new int[4];

    /**
     * After setupDelivery and update() it holds whole pixels shifted down from 16.16, and
     * resetSplash shifts them back up to spawn splashes. drawFielders also writes it while
     * projecting fielders.
     */
    private static int[] projectedPoint  = new int[4];

    /**
     * Projected bounce target, refreshed by updateBounceTarget. drawAimArrow converts it to
     * aimScreenX and aimScreenY.
     */
    private static int[] bounceTargetScreen = new int[4];

    // Model vertices for each entity
    public static int[][] stumpPoints;

    /**
     * Vertex rows of x, y, z in 16.16, filled by loadModelData in the order batter, bowler, stump,
     * shadow. The face and normal arrays below index into these rows.
     */
    public static int[][] batterPoints;

    public static int[][] bowlerPoints;

    public static int[][] shadowPoints;

    // Triangle index lists
    public static short[] batterFaces;

    public static short[] stumpFaces;

    public static short[] bowlerFaces;

    public static short[] shadowFaces;

    // Per-face surface normals
    public static int[][] batterNormals;

    public static int[][] bowlerNormals;

    public static int[][] shadowNormals;

    /**
     * Reused for each model in drawModels and drawStumpModel. It is translated to a position,
     * rotated if the stumps are hit, and then made the view matrix; setViewMatrix(null) follows
     * the loop.
     */
    private static int[][] modelMatrix = new int[4][4];

    /**
     * Each row is a world position rather than a basis: the three stump positions built in the
     * constructor, with the centre one in row 0.
     */
    private static int[][] basisMatrix  = new int[3][3];

    /**
     * Sprite-name prefix per archive: empty for the first side and "cpu-" for every other side.
     */
    private static final String[] animPrefixes = {"", "cpu-"};

    public static AnimFile gameAnims;
    public static AnimFile gameTextAnims;
    public static AnimFile ballAnims;
    public static AnimFile levelAnims;
    public static AnimFile umpireAnims;
    /**
     * Entries 0 and 1 are the two batter archives, 2 and 3 the two bowler archives, and 4 the
     * fielder archive. refreshPlayerAnims loads and unloads by these indices.
     */
    public static AnimFile[] playerAnimFiles = new AnimFile[5];

    /**
     * Level whose archive is held in levelAnims. A value of -1 makes refreshLevel reload.
     */
    public  int lastLevel = -1;

    // Camera index of the last loaded background image
    private static int lastCamIndex = -1;

    public static final String[] batterTaunts      = {"I'LL BLAST YOU INTO SPACE!", "YOU BOWL LIKE A GIRL!", "CAN YOU EVEN REACH ME FROM THERE?", "I HOPE YOU HAVE SOME RUNNING SHOES!", "I HOPE YOU'RE WEARING YOUR BOX!", "YOU DON'T HAVE THE GUTS FOR THIS!", "SLEDGING IS FOR THE WEAK MINDED!", "JUST GET ON WITH IT.", "YOU DISRESPECT ME, NOW PAY!", "YOUR LOOSE TONGUE WILL BE SILENCED!", "ARROGANCE WILL BE YOUR DOWNFALL!"};
    public static final String[] bowlerTaunts      = {"MY BOWLING'S OUT OF THIS WORLD!", "YOU HAVE NO CHANCE!", "I'LL SPIN YOU INTO THE GROUND!", "THIS WON'T TAKE LONG!", "I'LL EMBARRASS YOU!", "GOOD LUCK, YOU'LL NEED IT!", "I HOPE WE HAVE SPARE STUMPS!", "THIS WILL BE OVER, IN AN OVER!", "YOU'RE NO MATCH FOR ME!", "I'M OUT OF YOUR LEAGUE!", "PREPARE TO BE HUMILIATED!"};

    /**
     * Both run-taunt lists are indexed by VersusScreen.selectedPlayer − 1 on the first ball of the
     * first innings, so selectedPlayer must lie between 1 and 9 at that point.
     */
    public static final String[] bowlerRunTaunts   = {"I'M GONNA HIT YOU FOR SIX!", "NICE DAY FOR HUMILIATION!", "YOU WON'T COPE WITH MY FAST BOWLS.", "GOOD LUCK YOUNG FELLOW!", "YOU'VE COME ALL THIS WAY JUST TO LOSE.", "RESPECT MAN, BUT I'M TOO STRONG FOR YOU.", "HAVE YOU COME TO SEEK MY INSIGHTS?", "YOU WILL BE DESTROYED!", "GRRR...NOT ANOTHER TIME WASTER."};
    public static final String[] batterRunTaunts   = {"IT'LL BE SNAKES EYES FOR YOU.", "DON'T BE SO HARD ON YOURSELF!", "BRAWN OVER BRAIN IS A LOSERS GAME.", "THANKS, BUT I MAKE MY OWN LUCK.", "NO NEED TO GET RATTY.", "I'LL LET MY BAT DO THE TALKING.", "NO THANKS, I'VE COME TO BEAT YOU!", "CALM DOWN, ITS ONLY CRICKET!", "TIME TO HANG UP YOUR BAT OLD MAN!"};
    /**
     * bowlerTaunt picks an index into batterWicketTaunts and batterTaunt answers with
     * bowlerWicketTaunts at the same index. The two lists must therefore keep the same length (13
     * each).
     */
    public static final String[] batterWicketTaunts = {"I HAVE THE MEASURE OF YOU NOW.", "YOU'RE FINISHED.", "YOU'VE SEEN NOTHING YET.", "YOU LACK FOCUS.", "HAVE IT!", "GIVE UP NOW!", "ENJOYING THIS?", "IS THE SUN IN YOUR EYES?", "HA HA, I CAN EXPLOIT YOUR WEAKNESS.", "NOT SO CLEVER NOW, ARE YOU?", "WHERE'S YOUR DEFENCE?", "YOU'RE A DISGRACE.", "I SENSE THE START OF A COLLAPSE."};
    public static final String[] bowlerWicketTaunts = {"I DON'T THINK SO.", "I'M JUST GETTING STARTED", "I'VE SEEN ENOUGH.", "YOU JUST GOT LUCKY THAT TIME.", "NOT A CHANCE.", "I'M NOT DONE YET.", "I'LL ENJOY WATCHING YOU LOSE", "DON'T GET COCKY.", "MIND GAMES DON'T WORK ON ME.", "YOU'LL NEVER OUT SMART ME.", "ATTACK IS THE BEST FORM OF DEFENCE.", "THIS IS FAR FROM OVER.", "NO, THAT WAS JUST A TEMPORARY LAPSE..."};

    /**
     * Index chosen by the last bowlerTaunt call and read by batterTaunt for its reply; -1 before
     * any pick.
     */
    private static int           lastTauntIndex  = -1;

    // Active camera preset index
    public static int cameraIndex = -1;

    /**
     * Projection scratch used by isVisibleOnScreen.
     */
    private static int[] tmpScreen = new int[4];

    /**
     * Replay camera eye, then the target and the normalised eye-to-ball direction, all built by
     * updateCameraFollow. drawModels and drawStumpModel also build their view vectors from
     * cameraEye.
     */
    private static int[] cameraEye = new int[3];

    private static int[] cameraTarget = new int[3];

    private static int[] lookDir = new int[3];

    /**
     * Trail segment chosen by the last setCameraSegment call. drawTrajectory draws the trail up to
     * it, and updateCameraFollow stops following the ball once it reaches savedBallIndex − 1.
     */
    public static int currentSegment = 0;

    /**
     * Result text built by showMessage and positioned by drawMessageAt.
     */
    private static TextDialog messageDialog = new TextDialog();

    /**
     * Entry i is the label for 50 × (i + 1) runs. drawScoreMilestone shows nothing at 400 runs or
     * more.
     */
    private static final String[] scoreLabels = {
        "50", "100", "150", "200", "250", "300", "350"
    };

    private static int[] dustOrigin  = new int[3];

    private static int[] splashOrigin = new int[3];

    private static int[] hitFxOrigin = new int[3];

    /**
     * Milliseconds since the dust effect started, or -1 when it is idle. Each start method only
     * begins its effect when idle, so a running effect is never restarted.
     */
    private int dustTimer   = -1;

    private int splashTimer = -1;

    private int hitFxTimer = -1;

    /**
     * drawCountdown shows entry 0 for the first two fifths of the run-up and then entries 1 to 4.
     */
    private static final String[] countdownTexts = {"READY?", "3", "2", "1", "GO!"};

    private static String bowlsLeftText;

    /**
     * Indexed by inningsIndex: 0 shows BATTING and 1 shows BOWLING.
     */
    private static final String[] batBowlLabels = {"BATTING", "BOWLING"};

    /**
     * Indexed by gameState.bowlerZone in drawScoreboard.
     */
    public static final String[] ballTypeNames = {"SUPER FAST", "WOBBLER", "BOUNCER", "RANDOM SPIN", "STEALTH"};

    /**
     * Cache key: the sum of both innings' runs × 2 plus inningsIndex. The initial -1 forces the
     * first rebuild.
     */
    private int       lastScoreKey = -1;

    public  String    scoreText;

    /**
     * Live FloatingText popups. drawFloatingTexts removes each one once its paint returns false.
     */
    private static Vector floatingTexts = new Vector();

    /**
     * Indexed by batSwing + 3, so batSwing −2 to 2 maps to entries 1 to 5. Entry 0 is the case
     * with no direction chosen.
     */
    public static final String[] shotNames = {"", "PULL", "ON", "STRAIGHT", "OFF", "COVER"};

    /**
     * Fifteen sparkle particles around the batter while pressureMaxed holds. Each timer is 16.16
     * time and selects a sparkle frame at 3 frames per 1.0.
     */
    private static int[] particleTimers = new int[15];

    private static int[][] particlePos  = new int[15][2];

    private static int[][] particleVel  = new int[15][2];

    /**
     * Fielder offset from the camera, used for the facing test in drawFielders.
     */
    private static int[] relPos = new int[3];

    // Scratch vertex for drawRing()
    private static int[] tmpVertex = new int[3];

    // Lifetime and position bookkeeping for pooled splash sprites
    private static int[] splashPhase = new int[7];

    /**
     * Seven sparkles spawned at projectedPoint under powerPlay. Positions and velocities are 16.16
     * screen pixels.
     */
    private static int[][] splashPos = new int[7][2];

    private static int[][] splashVel = new int[7][2];

    // World-space lighting direction (normalised)
    public static int[] lightDir = {-46341, -46341, 0};

    /**
     * Normalised vector from a model towards cameraEye, passed with lightDir to drawShadedFaces.
     */
    private static int[] viewVector = new int[3];

    /**
     * Two-slot buffer of projected points, so each line segment reuses the previous point instead
     * of projecting it again.
     */
    private static int[][] projEnds = new int[2][4];

    /**
     * Near-plane distance for each slot of projEnds. A segment is drawn only when both ends are
     * past the near plane.
     */
    private static int[] projDepth = new int[2];

    /**
     * drawTrails draws its overlay only when this is set.
     */
    public boolean showTrails = false;

    // Scratch vectors for drawBallShadow() and drawSpinMarks()
    private static int[] ballCopy     = new int[3];
    private static int[] shadowProbe  = new int[3];
    private static int[] shadowNormal = new int[3];
    /**
     * Blend endpoints for the three spin dots drawn under a non-zero camera. drawSpinMarks moves
     * from the start colour towards the end colour across the dots.
     */
    private static int   colorStart   = 16776960;
    private static int   colorEnd     = 16711680;

    // Screen position of the aim cursor
    private static int aimScreenX;
    /**
     * Set by drawAimArrow from bounceTargetScreen on each frame. drawAimCursor and drawAimMarker
     * read these values, so the arrow must be drawn first.
     */
    private static int aimScreenY;

    // --- Mascot animation state ---
    public static boolean mascotActiveFlag = false;
    /**
     * Run-ups left before the mascot crosses. onStateChange post-decrements it, so starting from 4
     * the crossing begins on the fifth run-up, and startMascotJump sets it back to 4.
     */
    public static int     mascotCountdown  = 0;
    /**
     * X speed of the mascot for each level, in 16.16 units per 1.0 of frameDelta. The sign sets
     * the crossing direction.
     */
    public static final int[] mascotSpeeds  = {131072, 196608, -262144};
    public static final int[][] lineOffsets = {{327680, 294912}, {262144, 196608}, {229376, 229376}};
    /**
     * Per-level value that resetMascot and startMascotJump use as the mascot's y position.
     */
    public static final int[]  mascotInitVel = {131072, 0, -131072};
    public static int[]   mascotPos = new int[3];
    private static Sprite mascotAnim;
    /**
     * Animation clock for the mascot, advanced 4.0 per 1.0 of frameDelta. Its integer part modulo
     * frameCount picks the frame.
     */
    private int   mascotPhase  = 0;
    /**
     * Doubles the mascot's speed in updateMascot. It is cleared at each delivery, level start and
     * jump.
     */
    public static boolean mascotBoost = false;
    public static boolean hasMascot = false;

    private static int[] bonusPos = new int[3];
    /**
     * Pulse angle kept within 0..16777216 by update(), where 16777216 (256.0) is one full turn. It
     * advances 128.0 per 1.0 of frameDelta, so one pulse takes 2.0.
     */
    private int phase = 0;

    /**
     * Countdown for the MENU hint, reset to 5.0 (327680) at start, reset and resume. paint slides
     * the hint down during its last 1.0.
     */
    public static int menuHintTime = 327680;

    public CricketGame() {
        // The match state is created first because resetBall below and the rest of the screen read
        // gameState.
        gameState = new MatchState();

        // Load the main gameplay animation archive
        gameAnims = new AnimFile("/game.is.anim", false, false);
        stumpsAnim  = gameAnims.getSprite("stumps");
        cursorAnim  = gameAnims.getSprite("cursor");
        bailAnim    = gameAnims.getSprite("bail");
        bailIconAnim = gameAnims.getSprite("bail-icon");
        ssBar       = gameAnims.getSprite("ss-bar");
        sbBar       = gameAnims.getSprite("sb-bar");
        impactAnim  = gameAnims.getSprite("impact");
        bataimAnim  = gameAnims.getSprite("bataim");
        arrowAnim   = gameAnims.getSprite("arrow");
        dustAnim    = gameAnims.getSprite("dust");
        splashAnim  = gameAnims.getSprite("splash");
        hitObjectAnim = gameAnims.getSprite("hit-object");
        powerupAnim = gameAnims.getSprite("sb-powerup");
        bubbleAnim  = gameAnims.getSprite("bubble");
        flameAnim     = gameAnims.getSprite("flame");
        sparkleAnim = gameAnims.getSprite("sparkle");
        replayAnim = gameAnims.getSprite("replay");
        barArrows   = gameAnims.getSprite("bar-arrows");

        // Load the text/font animation archive
        gameTextAnims = new AnimFile("/gametext.is.anim", true, true);
        // When the text archive lacks a gametext sprite, the menu title font takes its place, so
        // gameText is assigned on both paths.
        if (gameTextAnims.getSprite("gametext") != null) {
            gameText = new BitmapFont(gameTextAnims, "gametext");
            gameText.letterSpacing  = -3;
            gameText.spaceWidth = 8;
        } else {
            gameText = MenuScreen.titleFont;
        }

        // Load the ball animation archive
        ballAnims = new AnimFile("/balls.is.anim", false, false);
        ballAnim   = ballAnims.getSprite("ball");
        shadowAnim = ballAnims.getSprite("shadow");

        umpireAnims = new AnimFile("/umpire_cpu.is.anim", false, false);
        umpireAnim = umpireAnims.getSprite("umpire");

        loadPlayerAnims();

        // Load camera definitions
        int camCount = Renderer3D.loadFrames("/cameras.bin", 0);
        // Each loaded per-camera frame value is multiplied by 1.28 in 16.16, so a value of 65536
        // becomes about 83886. setCamera and isVisibleOnScreen later pass these scaled values to
        // setProjection.
        int fixedScale = FixedMath.parse("1.28");
        for (int idx = 0; idx < camCount; idx++) {
            Renderer3D.frameValues[idx] = ((Renderer3D.frameValues[idx] ^ fixedScale) & 0x8000000) != 0 ? -(int) ((long) -Renderer3D.frameValues[idx] * fixedScale >> 16) : (int) ((long) Renderer3D.frameValues[idx] * fixedScale >> 16);
        }

        gameState.resetBall();

        // Dialog positions are fractions of the screen: overDialog covers the middle half and
        // bonusDialog the bottom two fifths.
        overDialog = new TextDialog();
        overDialog.alignment = 3;
        overDialog.lineHeight = MenuScreen.smallFont.getHeight();
        overDialog.bounds.y = (short)(screenHeight / 4);
        overDialog.bounds.height   = (short)(screenHeight / 2);

        bonusDialog = new TextDialog();
        bonusDialog.alignment = 1;
        bonusDialog.lineHeight = MenuScreen.smallFont.getHeight();
        bonusDialog.bounds.y = (short)(screenHeight * 3 / 5);
        bonusDialog.bounds.height   = (short)(screenHeight * 2 / 5);

        // The two taunt callouts share one size, scaled from 102 × 64.
        rightPanel = new TextDialog();
        rightPanel.alignment = 1;
        rightPanel.lineHeight = MenuScreen.smallFont.getHeight() - 2;
        rightPanel.bounds.width = (short)scaleX(102);
        rightPanel.bounds.height   = (short)scaleY(64);

        leftPanel = new TextDialog();
        leftPanel.alignment = 1;
        leftPanel.lineHeight = MenuScreen.smallFont.getHeight() - 2;
        leftPanel.bounds.width = rightPanel.bounds.width;
        leftPanel.bounds.height   = rightPanel.bounds.height;

        // Tutorial description panel
        tutorialPanel = new TextDialog();
        tutorialPanel.alignment = 3;
        tutorialPanel.lineHeight = MenuScreen.smallFont.getHeight() - 1;

        // barArrows must already be loaded from gameAnims. The bar is six pixels narrower than the
        // arrow sprite, so the bar plus the three-pixel border that drawBarFrame draws on each
        // side spans exactly the arrow width.
        int barWidth = barArrows.getWidth(0) - 6;

        batPowerBar = new PowerBar();
        // The batting bar sits at the left over the middle half of the screen. Its range is half
        // of 1074790, about 8.2 units of ball travel from the release point, which matches how
        // keyPressed starts it and updateBatter feeds it ballPos[1] − releasePoint[1].
        batPowerBar.init(scaleX(4), screenHeight / 4, barWidth, screenHeight / 2, 30);
        batPowerBar.range = 1074790 / 2;
        batPowerBar.reset();

        ballPowerBar = new PowerBar();
        // The bowling bar sits at the right over the middle three fifths. Its range of 1.0 matches
        // lineBias, which updateBallChoice keeps between 0 and 1.
        ballPowerBar.init(screenWidth - scaleX(4) - barWidth, screenHeight / 5, barWidth, screenHeight * 3 / 5, 25);
        ballPowerBar.range = 65536;
        ballPowerBar.reset();

        // Three stump positions, the outer two spread left and right
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                basisMatrix[row][col] = MatchState.stumpsPosition[col];
            }
        }
        // Moves the outer two stumps 15291 (about 0.233) along x. Row 0 stays on the centre stump
        // position.
        basisMatrix[1][0] -= 15291;
        basisMatrix[2][0] += 15291;

        loadModelData("/modeldata.bin");

        // The menu registers this screen as its listener, so it is built after all fields it
        // touches are ready.
        initMenus();

        // ready is set only after every load above has run.
        ready = true;
    }

    private void initMenus() {
        titleEntry.child    = new TextLabel(MenuScreen.titleFont, "GAME MENU");
        continueEntry.child = new TextLabel(MenuScreen.smallFont,  "CONTINUE");
        restartEntry.child  = new TextLabel(MenuScreen.smallFont,  "RESTART");
        modeEntry.child     = new TextLabel(MenuScreen.smallFont,  "GAME MODE");
        mainMenuEntry.child = new TextLabel(MenuScreen.smallFont,  "MAIN MENU");
        skipEntry.child     = new TextLabel(MenuScreen.smallFont,  "SKIP TUTORIAL");
        bonusEntry.child    = new TextLabel(MenuScreen.smallFont,  "VIEW BONUS OBJECTS");

        menuRoot.bounds.width  = (short) screenWidth;
        menuRoot.bounds.x      = 0;
        // Height fits the title plus six small-font rows here. refreshLevel later shrinks it to
        // three or five rows to match the entries that stay visible.
        menuRoot.bounds.height = (short)(MenuScreen.titleFont.getHeight() + 6 * MenuScreen.smallFont.getHeight());
        menuRoot.bounds.y      = (short)((screenHeight - menuRoot.bounds.height) / 2);
        menuRoot.add(titleEntry);
        menuRoot.add(continueEntry);
        menuRoot.add(restartEntry);
        menuRoot.add(skipEntry);
        menuRoot.add(bonusEntry);
        menuRoot.add(modeEntry);
        menuRoot.add(mainMenuEntry);

        // SKIP TUTORIAL starts hidden; only the tutorial branch of refreshLevel shows it.
        skipEntry.hidden     = true;
        bonusEntry.hidden    = false;
        modeEntry.hidden     = false;
        mainMenuEntry.hidden = false;

        menuRoot.listener = this;

        menuRoot.layout();

        menuHintTime = 327680;
    }

    /**
     * Menu events other than item actions are ignored.
     */
    @Override
    public final void onMenuEvent(MenuComponent menu) {

    }

    /**
     * Handles the chosen item, then settles the pause and music state. Each item check is a
     * separate if, but only the chosen item matches.
     */
    @Override
    public final void actionPerformed(MenuComponent menu, MenuItem item) {
        if (item == continueEntry) {
            paused = false;
        }
        // startLevel resets the match on the same level, then the player archives are reloaded for
        // the innings it leaves.
        if (item == restartEntry) {
            startLevel(currentLevel);
            refreshPlayerAnims();
            paused = false;
        }
        if (item == mainMenuEntry) {
            GameApp2.showMenu();
        }
        // Goes back to the menu screen and opens its game-mode page with menuPage set to 1.
        if (item == modeEntry) {
            GameApp2.showMenu();
            MenuScreen.menuPage = 1;
            GameApp2.menuScreen.show(MenuScreen.gameModePage, MenuScreen.transition);
        }
        // Opens the bonus list unpaused. selectedIndex 1 is CONTINUE, because the title is entry
        // 0, so CONTINUE is highlighted the next time the menu opens.
        if (item == bonusEntry) {
            bonusListActive = true;
            bonusListTime   = 0;
            paused          = false;
            menuRoot.selectedIndex = 1;
        }
        if (item == skipEntry) {
            gameState.returnToMenu();
        }
        // If the local menu was opened over a remote pause, that pause is restored instead of
        // resuming play.
        if (pendingPause) {
            pendingPause  = false;
            paused        = true;
            pausedByOther = true;
        }
        // Music and the MENU hint restart only when play actually resumes.
        if (!paused) {
            updateMusic();
            menuHintTime = 327680;
        }
    }

    /**
     * Opens the batter, bowler and fielder archives into playerAnimFiles 0 to 4 and looks up each
     * animation by name. Missing batter or bowler animations are then filled from the other side,
     * and the swing frame count is recorded.
     */
    private static void loadPlayerAnims() {
        batterAnims = new Sprite[2][3];
        bowlerAnims   = new Sprite[3][9];

        for (int side = 0; side < 2; side++) {
            // Side 0 opens the non-cpu batter archive and side 1 the cpu batter archive. Side 1's
            // sprite names carry the "cpu-" prefix.
            playerAnimFiles[side]  = new AnimFile(new StringBuffer().append("/batter_").append(side == 0 ? "freddie" : "cpu").append(".is.anim").toString(), false, false);
            batterAnims[side][0]    = playerAnimFiles[side].getSprite(new StringBuffer().append(animPrefixes[side]).append("batting-swing").toString());
            batterAnims[side][1]    = playerAnimFiles[side].getSprite(new StringBuffer().append(animPrefixes[side]).append("batting-celebrate").toString());
            batterAnims[side][2]    = playerAnimFiles[side].getSprite(new StringBuffer().append(animPrefixes[side]).append("batting-ouch").toString());
        }
        for (int side = 0; side < 2; side++) {
            for (int anim = 0; anim < 3; anim++) {
                // A side that lacks an animation takes the other side's sprite. If both sides lack
                // it, the entry stays null.
                if (batterAnims[side][anim] == null) {
                    batterAnims[side][anim] = batterAnims[1 - side][anim];
                    usesFallbackAnims  = true;
                }
            }
        }

        for (int side = 0; side < 3; side++) {
            // Side 0 opens the non-cpu bowler archive, side 1 the cpu bowler archive and side 2
            // the cpu fielder archive, stored at playerAnimFiles 2 to 4. Sides 1 and 2 use the
            // "cpu-" prefix.
            String filePath = new StringBuffer().append(side > 1 ? "/fielder_" : "/bowler_").append(side == 0 ? "freddie" : "cpu").append(".is.anim").toString();
            playerAnimFiles[side + 2] = new AnimFile(filePath, false, false);
            bowlerAnims[side][0]   = playerAnimFiles[side + 2].getSprite(new StringBuffer().append(animPrefixes[side < 1 ? 0 : 1]).append("bowler-run").toString());
            bowlerAnims[side][1]   = playerAnimFiles[side + 2].getSprite(new StringBuffer().append(animPrefixes[side < 1 ? 0 : 1]).append("bowler-stand").toString());
            bowlerAnims[side][2]   = playerAnimFiles[side + 2].getSprite(new StringBuffer().append(animPrefixes[side < 1 ? 0 : 1]).append("bowler-run-left").toString());
            bowlerAnims[side][3]   = playerAnimFiles[side + 2].getSprite(new StringBuffer().append(animPrefixes[side < 1 ? 0 : 1]).append("bowler-run-right").toString());
            bowlerAnims[side][4]   = playerAnimFiles[side + 2].getSprite(new StringBuffer().append(animPrefixes[side < 1 ? 0 : 1]).append("bowler-run-up").toString());
            bowlerAnims[side][5]   = playerAnimFiles[side + 2].getSprite(new StringBuffer().append(animPrefixes[side < 1 ? 0 : 1]).append("bowler-run-down").toString());
            bowlerAnims[side][6]   = playerAnimFiles[side + 2].getSprite(new StringBuffer().append(animPrefixes[side < 1 ? 0 : 1]).append("bowler-catch").toString());
            bowlerAnims[side][7]   = playerAnimFiles[side + 2].getSprite(new StringBuffer().append(animPrefixes[side < 1 ? 0 : 1]).append("bowler-drop").toString());
            bowlerAnims[side][8]   = playerAnimFiles[side + 2].getSprite(new StringBuffer().append(animPrefixes[side < 1 ? 0 : 1]).append("bowler-celebrate").toString());
        }

        // Only sides 0 and 1 borrow from each other; the fielder set (side 2) gets no fallback.
        // Any borrow, of a batter or a bowler animation, sets usesFallbackAnims, which then keeps
        // every player archive loaded in refreshPlayerAnims.
        for (int side = 0; side < 2; side++) {
            // Only anims 0 to 6 are borrowed; drop (7) and celebrate (8) stay null when a side
            // lacks them.
            for (int anim = 0; anim < 7; anim++) {
                if (bowlerAnims[side][anim] == null) {
                    bowlerAnims[side][anim] = bowlerAnims[1 - side][anim];
                    usesFallbackAnims  = true;
                }
            }
        }
        // Reads the first side's swing animation, which must be non-null after the borrowing
        // above. The flag is true when that animation does not have exactly six frames.
        batterHasSixFrames = batterAnims[0][0].frameCount != 6;
    }

    /** Flip to the correct anim sets based on which innings is active. */
    public static void refreshPlayerAnims() {
        // With borrowed sprites all archives stay loaded, because a sprite may come from either
        // side. Otherwise innings 0 keeps archives 0, 3 and 4 (batter side 0, bowler side 1 and
        // the fielder) and innings 1 keeps 1, 2 and 4, matching the sides setupDelivery picks.
        // Unloads run before loads.
        if (usesFallbackAnims) {
            playerAnimFiles[0].load();
            playerAnimFiles[1].load();
            playerAnimFiles[2].load();
            playerAnimFiles[3].load();
            playerAnimFiles[4].load();
        } else if (gameState.inningsIndex == 0) {
            playerAnimFiles[1].unload();
            playerAnimFiles[2].unload();
            playerAnimFiles[4].load();
            playerAnimFiles[0].load();
            playerAnimFiles[3].load();
        } else {
            playerAnimFiles[0].unload();
            playerAnimFiles[3].unload();
            playerAnimFiles[1].load();
            playerAnimFiles[2].load();
            playerAnimFiles[4].load();
        }
    }

    /**
     * Switches only when the bowling side has this animation. Otherwise the index, frame and
     * sprite all keep their old values, so callers cannot assume the change took effect.
     */
    public static void setBowlerAnim(int animIndex, int frame) {
        if (bowlerAnims[bowlingSide][animIndex] != null) {
            bowlerAnimIndex = animIndex;
            bowlerFrame   = frame;
            bowlerAnim = bowlerAnims[bowlingSide][bowlerAnimIndex];
        }
    }

    /**
     * Same rule as setBowlerAnim for the batting side: a missing animation leaves the current one
     * in place.
     */
    public static void setBatterAnim(int animIndex, int frame) {
        if (batterAnims[battingSide][animIndex] != null) {
            batterAnimIndex = animIndex;
            batterFrame   = frame;
            batterAnim = batterAnims[battingSide][batterAnimIndex];
        }
    }

    /**
     * Always sets the fielder sprite, which may be null, and sets fielderIdleAnim to the fielder
     * archive's stand animation. When the active fielder is slot 0, which drawFielders draws with
     * the bowler sprite, the bowler is switched as well.
     */
    public static void setFielderAnim(int animIndex, int frame) {
        fielderAnimIndex = animIndex;
        fielderFrame   = frame;
        fielderAnim = bowlerAnims[2][fielderAnimIndex];
        fielderIdleAnim = bowlerAnims[2][1];
        if (gameState.fielderIndex == 0) {
            setBowlerAnim(animIndex, frame);
        }
    }

    public final void reset() {
        // Reloads the archives that loadAll released, picks player archives for the current
        // innings, then reloads the level archive and the camera image. Any failure is printed and
        // the rest is skipped.
        try {
            gameAnims.load();
            ballAnims.load();
            umpireAnims.load();
            refreshPlayerAnims();
            refreshLevel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        menuHintTime = 327680;
    }

    public final void loadAll() {
        // resetAll drops the cached camera image and the level archive first. Then every other
        // archive is unloaded, and reset() brings them back.
        try {
            resetAll();
            gameAnims.unload();
            ballAnims.unload();
            umpireAnims.unload();
            for (int idx = 0; idx < 5; idx++) {
                playerAnimFiles[idx].unload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Load the level animation set when needed and refresh the camera image. */
    private void refreshLevel() {
        try {
            // The tutorial has no level archive and a three-row menu that shows SKIP TUTORIAL. A
            // real level shows BONUS, GAME MODE and MAIN MENU instead, in a five-row menu.
            if (tutorialMode) {
                releaseLevelAnims();
                skipEntry.hidden     = false;
                bonusEntry.hidden    = true;
                modeEntry.hidden     = true;
                mainMenuEntry.hidden = true;
                menuRoot.bounds.height = (short)(MenuScreen.titleFont.getHeight() + 3 * MenuScreen.smallFont.getHeight());
                menuRoot.bounds.y      = (short)((screenHeight - menuRoot.bounds.height) / 2);
                menuRoot.layout();
            } else if (lastLevel != currentLevel || lastLevel == -1) {
                releaseLevelAnims();
                lastLevel = currentLevel;
                skipEntry.hidden     = true;
                bonusEntry.hidden    = false;
                modeEntry.hidden     = false;
                mainMenuEntry.hidden = false;
                menuRoot.bounds.height = (short)(MenuScreen.titleFont.getHeight() + 5 * MenuScreen.smallFont.getHeight());
                menuRoot.bounds.y      = (short)((screenHeight - menuRoot.bounds.height) / 2);
                menuRoot.layout();
                levelAnims = new AnimFile(new StringBuffer().append("/level").append(currentLevel).append(".is.anim").toString(), true, false);
                loadMascot(levelAnims);
                gameState.rebuildCollision();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every call, so the current preset's background is fetched even when the level
        // has not changed.
        loadCamImage(cameraIndex);
    }

    /** Reload the camera background image if the index has changed. */
    private static void loadCamImage(int idx) {
        // Skips when this index is already cached or when GameApp2.gameState is not 2. It sets
        // GameApp2.loadingImage and does not clear it; paint and keyPressed do nothing while that
        // flag is set.
        if (lastCamIndex == idx) return;
        if (GameApp2.gameState != 2) return;
        GameApp2.loadingImage = true;
        // Drops the old image reference before loading, so the old image can be collected before
        // the new one is held.
        camImage = null;
        camImage       = AnimFile.loadImage(new StringBuffer().append("/cam_").append(idx).append(".png").toString());
        lastCamIndex   = idx;
    }

    private void resetAll() {
        // Forgets both caches so the next refreshLevel and loadCamImage reload from scratch,
        // releases the level archive and requests a collection.
        lastCamIndex = -1;
        lastLevel    = -1;
        releaseLevelAnims();
        camImage = null;
        Application2.gc();
    }

    /** Parse the model stream (faces and vertices). */
    private void loadModelData(String path) {
        // Reads four face arrays and then four vertex matrices, each in the order batter, bowler,
        // stump, shadow, so the file must use the same order. An IOException leaves the remaining
        // arrays null. Normals are then computed for the batter, bowler and shadow meshes; the
        // stump mesh is drawn without them.
        InputStream in;

        in = GameMidlet.instance.openResource(path, 2);
        DataInputStream din = new DataInputStream(in);
        try {
            batterFaces  = readShortArray(din);
            bowlerFaces  = readShortArray(din);
            stumpFaces    = readShortArray(din);
            shadowFaces = readShortArray(din);
            batterPoints  = readIntMatrix(din);
            bowlerPoints  = readIntMatrix(din);
            stumpPoints    = readIntMatrix(din);
            shadowPoints = readIntMatrix(din);
        } catch (IOException e) {
        }
        try {
            din.close();
        } catch (IOException e) {
        }
        batterNormals  = Renderer3D.computeFaceNormals(batterPoints,  batterFaces);
        bowlerNormals  = Renderer3D.computeFaceNormals(bowlerPoints,  bowlerFaces);
        shadowNormals = Renderer3D.computeFaceNormals(shadowPoints, shadowFaces);
    }

    /**
     * Reads a short count, then one signed byte per entry widened to short, so each stored index
     * lies in −128..127.
     */
    private static short[] readShortArray(DataInputStream din) throws IOException {
        short   count;
        short[] arr = new short[count = din.readShort()];
        for (int idx = 0; idx < count; idx++) {
            arr[idx] = (short) din.readByte();
        }
        return arr;
    }

    /**
     * Reads a short row count, then three big-endian ints (x, y, z) for each row.
     */
    private static int[][] readIntMatrix(DataInputStream din) throws IOException {
        short   rows;
        int[][] mat = new int[rows = din.readShort()][3];
        for (int row = 0; row < rows; row++) {
            mat[row][0] = din.readInt();
            mat[row][1] = din.readInt();
            mat[row][2] = din.readInt();
        }
        return mat;
    }

    public final void startLevel(int level) {
        // Starts a fresh match on the given level, where -1 means the tutorial. It clears pause,
        // tutorial and mascot state, shows the bonus list first on real levels, selects preset 0
        // before MatchState starts the match, and forces gameMode 0 for the tutorial.
        currentLevel    = level;
        tutorialMode    = level == -1;
        attractMode     = false;
        hintVisible     = false;
        bonusListActive = !tutorialMode;
        bonusListTime   = 0;
        paused          = false;
        pausedByOther   = false;
        pendingPause    = false;
        if (tutorialMode) MenuScreen.gameMode = 0;
        tutorialWaiting = false;
        setCamera(0);
        gameState.startMatch();
        stumpsDamage = 0;
        bowlerFrame      = 0;
        batterFrame      = 0;
        mascotBoost      = false;
        // With the countdown at 4, the mascot first crosses on the fifth run-up (see
        // onStateChange).
        mascotCountdown  = 4;
        mascotActiveFlag = false;
        floatingTexts.removeAllElements();
        resetMascot();
        Application2.gc();
    }

    public static void updateMusic() {
        // Channel 0 stops while paused or when playMode is not 0. Otherwise a real level restarts
        // its track, 5 + level, so level 2 plays track 7; the tutorial leaves the music as it is.
        if (MenuScreen.playMode != 0 || paused) {
            SoundManager.queueStop(0);
        } else if (currentLevel != -1) {
            SoundManager.queueStop(0);
            SoundManager.queueTrack(0, 5 + currentLevel, true);
        }
    }

    /** Is a live play session in progress (not attract/tutorial)? */
    public static boolean isPlayActive() {
        // True for a non-tutorial match that is live on a real level or flagged by
        // MenuScreen.inMatch. saveState writes a snapshot only while this holds.
        return !tutorialMode && (!attractMode && currentLevel != -1 || MenuScreen.inMatch);
    }

    /** Enable attract mode. */
    public static void endInnings() {
        attractMode = true;
    }

    public static void resetBails() {
        // Puts both bails back on the stumps at rest and clears stumpsDamage. It is also the first
        // step of startBailsFlying.
        stumpsDamage = 0;
        bailPos[0][0] = MatchState.stumpsPosition[0] - 8192;
        bailPos[0][1] = MatchState.stumpsPosition[1];
        bailPos[0][2] = 65536;
        bailPos[1][0] = MatchState.stumpsPosition[0] + 8192;
        bailPos[1][1] = MatchState.stumpsPosition[1];
        bailPos[1][2] = 65536;
        for (int idx = 0; idx < 3; idx++) {
            bailVel[0][idx] = 0;
            bailVel[1][idx] = 0;
        }
    }

    /** Start the bails flying after the stumps were hit. */
    public static void startBailsFlying() {
        resetBails();
        // A power play knocks the stumps to sprite frame 2 instead of 1.
        stumpsDamage  = gameState.powerPlay ? 2 : 1;
        bailTime = 0;
        // Random launch velocities: x may go either way, while y lies between 2.0 and 3.0 and z
        // between 2.0 and 4.0.
        bailVel[0][0] = MatchState.randomInRange(-131072, 65536);
        bailVel[0][1] = MatchState.randomInRange(131072, 196608);
        bailVel[0][2] = MatchState.randomInRange(131072, 262144);
        bailVel[1][0] = MatchState.randomInRange(-65536, 131072);
        bailVel[1][1] = MatchState.randomInRange(131072, 196608);
        bailVel[1][2] = MatchState.randomInRange(131072, 262144);

        bailAngle[0] = 0;
        bailAngle[1] = 0;
        // Spin rates of up to ±512.0 and stump tilts of up to ±8.0 are passed to Renderer3D.rotate
        // by drawModels.
        bailSpinRate[0] = MatchState.randomInRange(-33554432, 33554432);
        bailSpinRate[1] = MatchState.randomInRange(-33554432, 33554432);
        stumpRotation[0] = MatchState.randomInRange(-524288, 524288);
        stumpRotation[1] = MatchState.randomInRange(-524288, 524288);
        stumpRotation[2] = MatchState.randomInRange(-524288, 524288);
    }

    private static void updateBails() {
        // While the stumps are damaged, each bail gets gravity of −642252 (about −9.8) per 1.0² on
        // z, then moves by its velocity, then is checked for a ground bounce.
        bailTime += GameApp2.frameMillis;
        if (stumpsDamage > 0) {
            for (int bail = 0; bail < 2; bail++) {
                bailVel[bail][2] += ((-642252 ^ GameApp2.frameDelta) & 0x8000000) != 0 ? -(int) ((long) -(-642252) * GameApp2.frameDelta >> 16) : (int) (-642252L * GameApp2.frameDelta >> 16);
                bailPos[bail][0] += ((bailVel[bail][0] ^ GameApp2.frameDelta) & 0x8000000) != 0 ? -(int) ((long) -bailVel[bail][0] * GameApp2.frameDelta >> 16) : (int) ((long) bailVel[bail][0] * GameApp2.frameDelta >> 16);
                bailPos[bail][1] += ((bailVel[bail][1] ^ GameApp2.frameDelta) & 0x8000000) != 0 ? -(int) ((long) -bailVel[bail][1] * GameApp2.frameDelta >> 16) : (int) ((long) bailVel[bail][1] * GameApp2.frameDelta >> 16);
                bailPos[bail][2] += ((bailVel[bail][2] ^ GameApp2.frameDelta) & 0x8000000) != 0 ? -(int) ((long) -bailVel[bail][2] * GameApp2.frameDelta >> 16) : (int) ((long) bailVel[bail][2] * GameApp2.frameDelta >> 16);
                // On reaching the ground the bail is put at z 0, keeps a third of its horizontal
                // speed, bounces up with a third of its vertical speed and spins the other way at
                // half rate; for example, vz −3.0 becomes +1.0.
                if (bailPos[bail][2] < 0) {
                    bailPos[bail][2]  = 0;
                    bailVel[bail][0] = bailVel[bail][0] / 3;
                    bailVel[bail][1] = bailVel[bail][1] / 3;
                    bailVel[bail][2]   = (bailVel[bail][2]  < 0 ? -bailVel[bail][2]  : bailVel[bail][2]) / 3;
                    bailSpinRate[bail] = -bailSpinRate[bail] / 2;
                }
                if (stumpsDamage > 0) {
                    bailAngle[bail] += ((bailSpinRate[bail] ^ GameApp2.frameDelta) & 0x8000000) != 0 ? -(int) ((long) -bailSpinRate[bail] * GameApp2.frameDelta >> 16) : (int) ((long) bailSpinRate[bail] * GameApp2.frameDelta >> 16);
                }
            }
        }
    }

    /** Bowler taunt: pick based on result, level state, skill level. */
    private static String bowlerTaunt() {
        // Order matters: this method sets lastTauntIndex, which batterTaunt reads, so
        // setupDelivery asks the bowler first.
        if (tutorialMode)                return "I'M BOWLING";
        // On the first ball of the first innings the opponent's opening line is used, indexed by
        // selectedPlayer − 1.
        if (gameState.ballsThisInnings == 1 && gameState.inningsCount == 0) {
            return bowlerRunTaunts[VersusScreen.selectedPlayer - 1];
        }
        // After an early wicket (one lost with fewer than 6 balls, or two lost with fewer than 16)
        // the bowler side uses a wicket taunt, and batterTaunt answers it at the same index.
        if (gameState.ballsThisInnings < 6 && gameState.wicketsLost > 0 || gameState.ballsThisInnings < 16 && gameState.wicketsLost > 1) {
            lastTauntIndex = MatchState.randomInRange(0, batterWicketTaunts.length - 1);
            return batterWicketTaunts[lastTauntIndex];
        }
        int index = bowlerTaunts.length - 1;
        int min   = 0;
        // For selectedPlayer below 8 the pick narrows from indexes 0..10 to 3..7, dropping the
        // first and last three lines.
        if (VersusScreen.selectedPlayer < 8) {
            index -= 3;
            min += 3;
        }
        lastTauntIndex = MatchState.randomInRange(min, index);
        return bowlerTaunts[lastTauntIndex];
    }

    /** Batter taunt: same as bowler taunt but for the batter speech bubble. */
    private static String batterTaunt() {
        if (tutorialMode)                return "I'M BATTING";
        if (gameState.ballsThisInnings == 1 && gameState.inningsCount == 0) {
            return batterRunTaunts[VersusScreen.selectedPlayer - 1];
        }
        if (gameState.ballsThisInnings < 6 && gameState.wicketsLost > 0 || gameState.ballsThisInnings < 16 && gameState.wicketsLost > 1) {
            // Replies with the bowlerWicketTaunts line at the index bowlerTaunt has just picked.
            return bowlerWicketTaunts[lastTauntIndex];
        }
        int index = batterTaunts.length - 1;
        int min   = 0;
        if (VersusScreen.selectedPlayer < 8) {
            index -= 3;
            min += 3;
        }
        // A lastTauntIndex of 0 pins the reply to the first taunt. Otherwise a fresh random pick
        // is made, independent of the bowler's line.
        if (lastTauntIndex == 0) {
            return batterTaunts[0];
        }
        int randomIndex = MatchState.randomInRange(min, index);
        return batterTaunts[randomIndex];
    }

    /** Reset camera/sprite state before a new delivery. */
    private static void setupDelivery() {
        // Runs on entering PRE_DELIVERY. It resets frames and flags, picks sides from the innings,
        // sets default animations and preset 0, projects the batter and the line point, refreshes
        // taunts, bars and texts, and spawns the super-shot or super-ball sparkles.
        bowlerFrame    = 0;
        batterFrame   = 0;
        stumpsDamage = 0;
        umpireFrame  = 0;
        hintVisible   = false;
        mascotBoost   = false;

        if (gameState.inningsIndex == 0) {
            battingSide = 0;
            bowlingSide  = 1;
        } else {
            battingSide = 1;
            bowlingSide  = 0;
        }
        setBatterAnim(0, 0);
        // The fielder's stand (1) also switches the bowler when the active fielder is slot 0.
        // setBowlerAnim then sets stand for the bowling side either way.
        setFielderAnim(1, 0);
        setBowlerAnim(1, 0);
        // The projections below rely on the preset-0 camera set here.
        setCamera(0);

        Renderer3D.projectVertex(batterScreen, gameState.batterPos);
        Renderer3D.projectVertex(projectedPoint, gameState.ballAtLine);
        // Converted from 16.16 to whole pixels, truncating toward zero; resetSplash relies on this
        // pixel form.
        projectedPoint[0] = projectedPoint[0] < 0 ? -(-projectedPoint[0] >> 16) : projectedPoint[0] >> 16;
        projectedPoint[1] = projectedPoint[1] < 0 ? -(-projectedPoint[1] >> 16) : projectedPoint[1] >> 16;
        updateBounceTarget();
        // Taunts are rebuilt only when canRunFree is set, and bowlerTaunt must run before
        // batterTaunt.
        if (gameState.canRunFree) {
            leftPanel.clear();
            leftPanel.append(MenuScreen.smallFont, bowlerTaunt());
            leftPanel.layout();
            rightPanel.clear();
            rightPanel.append(MenuScreen.smallFont, batterTaunt());
            rightPanel.layout();
        }
        batPowerBar.reset();
        ballPowerBar.reset();
        bonusDialog.clear();
        updateBonusText();
        // The tutorial counts down from 3 bowls; other modes count from maxBallsByMode for the
        // game mode. For example, with a limit of 6, ball 2 shows "5 BOWLS LEFT" and ball 6 shows
        // "LAST BOWL!".
        if (tutorialMode) {
            if (gameState.ballsThisInnings == 3) {
                bowlsLeftText = "LAST BOWL!";
            } else {
                bowlsLeftText = new StringBuffer().append("").append(3 - gameState.ballsThisInnings + 1).append(" BOWLS LEFT").toString();
            }
        } else if (MatchState.maxBallsByMode[MenuScreen.gameMode] == gameState.ballsThisInnings) {
            bowlsLeftText = "LAST BOWL!";
        } else {
            bowlsLeftText = new StringBuffer().append("").append(MatchState.maxBallsByMode[MenuScreen.gameMode] - gameState.ballsThisInnings + 1).append(" BOWLS LEFT").toString();
        }
        // The sparkles spawn around batterScreen, which was projected just above.
        if (gameState.pressureMaxed) {
            initParticles();
        }
        if (gameState.powerPlay) {
            initSplashes();
        }
        SoundManager.queueStop(1);
    }

    /** Called on every match state change to resync sprites and cameras. */
    public static void onStateChange(int newState) {
        keyState &= 0xFFFFFFEF;  // clear fire-key latch on every transition
        // Each state entered resets only what that state needs; the tutorial then replaces the
        // panel text for the new state.
        switch (newState) {
        case MatchState.STATE_PRE_DELIVERY:
            setupDelivery();
            break;
        case MatchState.STATE_RUN_UP:
            // Post-decrement: the countdown is spent only when the level has a mascot, and a
            // crossing starts once the value was already 0.
            if (hasMascot && mascotCountdown-- <= 0 && MenuScreen.playMode == 0) {
                startMascotJump();
            }
            aimVelX       = 0;
            aimVelY       = 0;
            bowlerFrame    = 0;
            batterFrame    = 0;
            batTimeAccum   = 0;
            // Turns the camera timer off, so update() re-chooses the camera straight away only
            // while ballTicks is at most 1.
            waitTimer = -1;
            setBowlerAnim(0, 0);
            break;
        case MatchState.STATE_BAT:
            batterFrame    = 0;
            batTimeAccum   = 0;
            break;
        case MatchState.STATE_BALL_HIT:
            // update() waits 500 ms after the hit or launch before it re-chooses the camera.
            waitTimer = 500;
            break;
        case MatchState.STATE_FLY:
            waitTimer = 500;
            break;
        case MatchState.STATE_RESULT:
            waitTimer = -1;
            // The batter celebrates after more than 4 runs, more than 5 bonus runs or a taken
            // catch.
            if ((gameState.lastDeliveryRuns > 4 || gameState.extraRuns > 5 || gameState.catchTaken) && batterAnim != null) {
                setBatterAnim(1, 0);
            }
            break;
        default:
            break;
        }
        if (tutorialMode) {
            showTutorialText(newState);
        }
    }

    /** Move the batter each frame. */
    private static void updateBatter() {
        // Moves the batter's shift values toward a computer target or from the keys, clamps them
        // to 0..1 and maps them to a world position around homePosition.
        int dt    =  GameApp2.frameDelta;
        int halfStep    = (int) (dt * 32768L >> 16);
        int fullStep    = (int) (dt * 131072L >> 16);
        if (gameState.isFielding) {
            // Computer speed factor: the opponent's attribute 7 read as a percentage, then
            // squared. For example, 50 gives 0.5 and then 0.25, so X moves 0.25 and Y 0.5 per 1.0
            // of frameDelta.
            int aimX = (MatchState.opponentAttributes[7] < 0 ? -(-MatchState.opponentAttributes[7] << 16) : MatchState.opponentAttributes[7] << 16) / 100;
            int scaledAimX = (int) ((long) aimX * aimX >> 16);
            int stepX = ((halfStep ^ scaledAimX) & 0x8000000) != 0 ? -(int) ((long) -halfStep * scaledAimX >> 16) : (int) ((long) halfStep * scaledAimX >> 16);
            stepX = ((stepX ^ 0x20000) & 0x8000000) != 0 ? -(int) (-stepX * 131072L >> 16) : (int) (stepX * 131072L >> 16);
            int stepY = ((fullStep ^ scaledAimX) & 0x8000000) != 0 ? -(int) ((long) -fullStep * scaledAimX >> 16) : (int) ((long) fullStep * scaledAimX >> 16);
            // Snaps to the target when within one step, so the batter settles instead of
            // overshooting back and forth.
            if ((gameState.batterTargetX - gameState.batterShiftX < 0 ? -(gameState.batterTargetX - gameState.batterShiftX) : gameState.batterTargetX - gameState.batterShiftX) < stepX) {
                gameState.batterShiftX = gameState.batterTargetX;
            }
            if (gameState.batterTargetX < gameState.batterShiftX) gameState.batterShiftX -= stepX;
            if (gameState.batterTargetX > gameState.batterShiftX) gameState.batterShiftX += stepX;
            if ((gameState.batterTargetY - gameState.batterShiftY < 0 ? -(gameState.batterTargetY - gameState.batterShiftY) : gameState.batterTargetY - gameState.batterShiftY) < stepY) {
                gameState.batterShiftY = gameState.batterTargetY;
            }
            if (gameState.batterTargetY < gameState.batterShiftY) gameState.batterShiftY -= stepY;
            if (gameState.batterTargetY > gameState.batterShiftY) gameState.batterShiftY += stepY;
        } else if (batPowerBar.state == 0 && gameState.inningsIndex == 0) {
            if ((keyState & 2) != 0) gameState.batterShiftX -= halfStep;
            if ((keyState & 4) != 0) gameState.batterShiftX += halfStep;
            if ((keyState & 1) != 0) gameState.batterShiftY -= fullStep;
            if ((keyState & 8) != 0) gameState.batterShiftY += fullStep;
        }
        gameState.batterShiftX = gameState.batterShiftX < 0 ? 0 : gameState.batterShiftX > 65536 ? 65536 : gameState.batterShiftX;
        gameState.batterShiftY =  gameState.batterShiftY < 0 ? 0 : gameState.batterShiftY > 65536 ? 65536 : gameState.batterShiftY;
        // Maps batterShiftX 0..65536 to an X offset of about ±1.18 units about the crease (154926 ×
        // 0.5), and batterShiftY to a Y offset of about ±0.42 units.
        int homeX = MatchState.homePosition[0] + (((32768 - gameState.batterShiftX ^ 0x25d2e) & 0x8000000) != 0 ? -(int) (-(32768 - gameState.batterShiftX) * 154926L >> 16) : (int) ((32768 - gameState.batterShiftX) * 154926L >> 16));
        int homeY = MatchState.homePosition[1] + (((gameState.batterShiftY - 32768 ^ 0xd999) & 0x8000000) != 0 ? -(int) (-(gameState.batterShiftY - 32768) * 55705L >> 16) : (int) ((gameState.batterShiftY - 32768) * 55705L >> 16));
        if (gameState.batterPos[0] != homeX || gameState.batterPos[1] != homeY) {
            gameState.batterPos[0] = homeX;
            gameState.batterPos[1] = homeY;
        }
        // The bat bar's current value is the ball's travel from the release point along y.
        batPowerBar.current = gameState.ballPos[1] - MatchState.releasePoint[1];
    }

    private void updateBallChoice() {
        // Sweeps lineBias between 0 and 1 at 1.5 per 1.0, with each frame's step capped at 3072
        // (about 0.047). The sweep is shown on ballPowerBar until fire sends the bowler into the
        // run-up.
        int dt  = GameApp2.frameDelta;
        swingAngle -= dt;
        int delta = ((swingVelocity ^ dt) & 0x8000000) != 0 ? -(int) ((long) -swingVelocity * dt >> 16) : (int) ((long) swingVelocity * dt >> 16);
        int frac = delta < -3072 ? -3072 : delta > 3072 ? 3072 : delta;
        gameState.lineBias += frac;
        // At either end the speed sign flips and lineBias is clamped, so the value bounces instead
        // of overshooting.
        if (gameState.lineBias > 65536) {
            swingVelocity = -(swingVelocity < 0 ? -swingVelocity : swingVelocity);
            gameState.lineBias = 65536;
        }
        if (gameState.lineBias < 0) {
            swingVelocity = swingVelocity < 0 ? -swingVelocity : swingVelocity;
            gameState.lineBias = 0;
        }
        ballPowerBar.startAt(0);
        ballPowerBar.stopAt(gameState.lineBias);
        // Fire is ignored here while isBowling is set.
        if ((keyState & 16) != 0 && !gameState.isBowling) {
            gameState.setState(MatchState.STATE_RUN_UP);
        }
    }

    private static void updateRunUpFrame() {
        // Maps run-up progress to frames: the first half of the animation loops three times, then
        // the second half plays once. With 8 frames, half is 4, so scaled values 0..11 loop frames
        // 0..3 and 12..15 play frames 4..7. Any other animation holds frame 0.
        if (bowlerAnimIndex == 0 && bowlerAnim != null) {
            int half = bowlerAnim.frameCount >> 1;
            bowlerFrame = gameState.scaledIndex(bowlerAnim.frameCount * 2);
            if (bowlerFrame >= 3 * half) {
                bowlerFrame = half + bowlerFrame % half;
            } else {
                bowlerFrame = bowlerFrame % half;
            }
        } else {
            bowlerFrame  = 0;
        }
    }

    private static void updateBounceAim() {
        // Drag of 2.0 per 1.0 pulls each aim velocity toward zero, then each held key adds 4.0, so
        // a held key gains a net 2.0 per 1.0. The position then integrates and is clamped to 0..1;
        // bit 2 raises X here.
        int dt = GameApp2.frameDelta;
        int speedStrong = (int) (262144L * dt >> 16);
        int speedWeak = (int) (131072L * dt >> 16);
        // A speed smaller than one drag step is set to zero instead of crossing to the other sign.
        if ((aimVelX < 0 ? -aimVelX : aimVelX) < speedWeak) {
            aimVelX = 0;
        } else {
            aimVelX -= (aimVelX > 0 ? 1 : aimVelX < 0 ? -1 : 0) * speedWeak;
        }
        if ((aimVelY < 0 ? -aimVelY : aimVelY) < speedWeak) {
            aimVelY = 0;
        } else {
            aimVelY -= (aimVelY > 0 ? 1 : aimVelY < 0 ? -1 : 0) * speedWeak;
        }
        if ((keyState & 2) != 0) aimVelX += speedStrong;
        if ((keyState & 4) != 0) aimVelX -= speedStrong;
        if ((keyState & 1) != 0) aimVelY += speedStrong;
        if ((keyState & 8) != 0) aimVelY -= speedStrong;
        gameState.bounceAimX += ((aimVelX ^ dt) & 0x8000000) != 0 ? -(int) ((long) -aimVelX * dt >> 16) : (int) ((long) aimVelX * dt >> 16);
        gameState.bounceAimX = gameState.bounceAimX < 0 ? 0 : gameState.bounceAimX > 65536 ? 65536 : gameState.bounceAimX;
        gameState.bounceAimY += ((aimVelY ^ dt) & 0x8000000) != 0 ? -(int) ((long) -aimVelY * dt >> 16) : (int) ((long) aimVelY * dt >> 16);
        gameState.bounceAimY =  gameState.bounceAimY < 0 ? 0 : gameState.bounceAimY > 65536 ? 65536 : gameState.bounceAimY;
    }

    /** Move the aim towards the marker position. */
    private static void updateComputerAim() {
        // Moves the aim 0.5 per 1.0 toward the field marker, snapping to it when within one step.
        int step    = (int) (32768L * GameApp2.frameDelta >> 16);
        if ((gameState.bounceAimX - gameState.fieldMarkerX < 0 ? -(gameState.bounceAimX - gameState.fieldMarkerX) : gameState.bounceAimX - gameState.fieldMarkerX) < step) {
            gameState.bounceAimX = gameState.fieldMarkerX;
        }
        if ((gameState.bounceAimY - gameState.fieldMarkerY < 0 ? -(gameState.bounceAimY - gameState.fieldMarkerY) : gameState.bounceAimY - gameState.fieldMarkerY) < step) {
            gameState.bounceAimY = gameState.fieldMarkerY;
        }
        if (gameState.bounceAimX < gameState.fieldMarkerX) gameState.bounceAimX +=  step;
        if (gameState.bounceAimX > gameState.fieldMarkerX) gameState.bounceAimX -=  step;
        if (gameState.bounceAimY < gameState.fieldMarkerY) gameState.bounceAimY +=  step;
        if (gameState.bounceAimY > gameState.fieldMarkerY) gameState.bounceAimY -=  step;
        gameState.bounceAimX = gameState.bounceAimX < 0 ? 0 : gameState.bounceAimX > 65536 ? 65536 : gameState.bounceAimX;
        gameState.bounceAimY = gameState.bounceAimY < 0 ? 0 : gameState.bounceAimY > 65536 ? 65536 : gameState.bounceAimY;
    }


    private static void updateBatPower() {
        // Advances the swing only in the last 8192 (0.125) of the bat state, once a swing has
        // started, the batter is fielding, or playMode is not 0 in innings 1. Frame = batTimeAccum
        // × 4 × frameCount; with 6 frames, 0.125 elapsed gives 0.5 × 6, frame 3. The result is
        // clamped to 1..frameCount − 1, so frame 0 stays the idle pose.
        if (gameState.state == MatchState.STATE_BAT
            && (batterFrame > 0
                || gameState.isFielding
                || MenuScreen.playMode != 0 && gameState.inningsIndex == 1)
            && gameState.stateTicks >= gameState.stateDuration - 8192) {
            batTimeAccum += GameApp2.frameDelta;
            if (batterAnim != null) {
                batterFrame   = batTimeAccum << 2;
                batterFrame    = ((batterFrame ^ (batterAnim.frameCount < 0 ? -(-batterAnim.frameCount << 16) : batterAnim.frameCount << 16)) & 0x8000000) != 0 ? -(int) ((long) -batterFrame * (batterAnim.frameCount < 0 ? -(-batterAnim.frameCount << 16) : batterAnim.frameCount << 16) >> 16) : (int) ((long) batterFrame * (batterAnim.frameCount < 0 ? -(-batterAnim.frameCount << 16) : batterAnim.frameCount << 16) >> 16);
                batterFrame = batterFrame < 0 ? -(-batterFrame >> 16) : batterFrame >> 16;
                batterFrame    = batterFrame < 1 ? 1 : batterFrame > batterAnim.frameCount - 1 ? batterAnim.frameCount - 1 : batterFrame;
            }
        }
    }

    private static void updateBatHit() {
        // Continues the swing after contact with the same formula as updateBatPower but without
        // the time window. Any batter animation other than the swing is held at frame 0.
        if (batterFrame > 0 || gameState.isFielding || MenuScreen.playMode != 0 && gameState.inningsIndex == 1) {
            batTimeAccum += GameApp2.frameDelta;
            if (batterAnimIndex == 0 && batterAnim != null) {
                batterFrame   = batTimeAccum * 4;
                batterFrame    = ((batterFrame ^ (batterAnim.frameCount < 0 ? -(-batterAnim.frameCount << 16) : batterAnim.frameCount << 16)) & 0x8000000) != 0 ? -(int) ((long) -batterFrame * (batterAnim.frameCount < 0 ? -(-batterAnim.frameCount << 16) : batterAnim.frameCount << 16) >> 16) : (int) ((long) batterFrame * (batterAnim.frameCount < 0 ? -(-batterAnim.frameCount << 16) : batterAnim.frameCount << 16) >> 16);
                batterFrame = batterFrame < 0 ? -(-batterFrame >> 16) : batterFrame >> 16;
                batterFrame    = batterFrame < 1 ? 1 : batterFrame > batterAnim.frameCount - 1 ? batterAnim.frameCount - 1 : batterFrame;
            } else {
                batterFrame = 0;
            }
        }
        // The impact marker plays at 15 frames per 1.0 of stateTicks and becomes -1 after its last
        // frame, which hides it in drawBatter.
        if (gameState.state == MatchState.STATE_BALL_HIT && impactAnim != null) {
            markerFrame = gameState.stateTicks * 15;
            markerFrame  = markerFrame < 0 ? -(-markerFrame >> 16) : markerFrame >> 16;
            markerFrame = markerFrame < 0 ? 0 : markerFrame > impactAnim.frameCount ? impactAnim.frameCount : markerFrame;
            if (markerFrame == impactAnim.frameCount) {
                markerFrame = -1;
            }
        }
        // Run cycles advance only while dragOffset has a component of 16 or more. The frame index
        // is masked with frameCount − 1, so with 8 frames step 9 becomes frame 1.
        if (gameState.dragOffset[0] <= -16 || gameState.dragOffset[0] >= 16
            || gameState.dragOffset[1] <= -16 || gameState.dragOffset[1] >= 16) {
            if (bowlerAnim != null && (bowlerAnimIndex == 2 || bowlerAnimIndex == 3)) {
                if (batterHasSixFrames) {
                    bowlerFrame = gameState.stateTicks * 8;
                } else {
                    bowlerFrame = gameState.stateTicks * 16;
                }
                bowlerFrame = bowlerFrame < 0 ? -(-bowlerFrame >> 16) : bowlerFrame >> 16;
                bowlerFrame &= bowlerAnim.frameCount - 1;
            }
            if (fielderAnim != null && (fielderAnimIndex == 2 || fielderAnimIndex == 3 || fielderAnimIndex == 4 || fielderAnimIndex == 5)) {
                if (batterHasSixFrames) {
                    fielderFrame = gameState.stateTicks * 8;
                } else {
                    fielderFrame = gameState.stateTicks * 16;
                }
                fielderFrame = fielderFrame < 0 ? -(-fielderFrame >> 16) : fielderFrame >> 16;
                fielderFrame &= fielderAnim.frameCount - 1;
            }
        }
    }

    @Override
    public final void update() {
        // Blink flips every blinkPeriod ms. Subtracting the period instead of zeroing keeps the
        // leftover time, so the rate does not drift.
        blinkElapsed += GameApp2.frameMillis;
        if (blinkElapsed > blinkPeriod) {
            blinkOn = !blinkOn;
            blinkElapsed -= blinkPeriod;
        }
        // Tutorial batting runs at half speed. The halved value stays in GameApp2.frameDelta for
        // the rest of this frame, including everything below.
        if (tutorialMode && gameState.state == MatchState.STATE_BAT) GameApp2.frameDelta >>= 1;
        int next  = phase;
        // The phase advances 128.0 per 1.0 of frameDelta. The loops wrap it into 0..16777216 by
        // whole turns of 16777217.
        int increment = ((GameApp2.frameDelta ^ 0x800000) & 0x8000000) != 0 ? -(int) (-GameApp2.frameDelta * 8388608L >> 16) : (int) (GameApp2.frameDelta * 8388608L >> 16);
        for (;;) {
            phase = next + increment;
            if (phase >= 0)
                break;
            next = phase;
            increment  = 16777217;
        }
        while (phase > 16777216) {
            phase -= 16777217;
        }
        // The match is frozen while the tutorial waits before its info states, while the bonus
        // list shows, or while paused. Only bonusListTime advances, and gameState.updateFrame is
        // not reached.
        if (tutorialWaiting && gameState.state < MatchState.STATE_TUTORIAL_WELCOME || bonusListActive || paused) {
            bonusListTime += GameApp2.frameDelta;
            return;
        }
        updateMascot();
        // The batter moves from ball choice until contact.
        if (gameState.state >= MatchState.STATE_CHOOSE_BALL &&  gameState.state < MatchState.STATE_BALL_HIT) {
            updateBatter();
        }
        // During flight the camera is re-chosen every 500 ms. With the timer off (-1), a choice
        // happens at once while ballTicks is at most 1.
        if (gameState.state >= MatchState.STATE_BALL_HIT &&  gameState.state < MatchState.STATE_RESULT && (waitTimer > 0 || gameState.ballTicks <= 1)) {
            waitTimer -= GameApp2.frameMillis;
            if (waitTimer <= 0) {
                chooseCamera(gameState.ballPos);
                waitTimer = 500;
            }
        }
        switch (gameState.state) {
        case MatchState.STATE_PRE_DELIVERY:
            // Fire starts the delivery only after more than 1.0 in this state and when
            // MatchState.canContinue allows it.
            if ((keyState & 16) != 0 && gameState.stateTicks > 65536
                && MatchState.canContinue()) {
                gameState.setState(MatchState.STATE_CHOOSE_BALL);
            }
            break;
        case MatchState.STATE_CHOOSE_BALL:
            // Only the human bowler's innings (1) runs the line sweep.
            if (gameState.inningsIndex == 1) {
                updateBallChoice();
            }
            break;
        case MatchState.STATE_RUN_UP: {
            // bowlerAnim must be non-null here; unlike updateRunUpFrame, this line does not check for
            // it.
            int half = bowlerAnim.frameCount >> 1;
            updateRunUpFrame();
            // The aim can be steered only while the bowler is in the first half of the run frames.
            if (gameState.inningsIndex == 1 && bowlerFrame < half) {
                updateBounceAim();
            }
            if (gameState.isBowling) {
                updateComputerAim();
            }
            // Refreshes the target after either aim update may have moved it.
            updateBounceTarget();
            break;
        }
        case MatchState.STATE_BAT:
            updateBatPower();
            if (tutorialMode) {
                // The tutorial starts the power bar itself at 5.0 and feeds it once the ball has
                // passed that distance.
                if (batPowerBar.state == 0) batPowerBar.startAt(327680);
                if (gameState.ballPos[1] - MatchState.releasePoint[1] > 327680) batPowerBar.current = gameState.ballPos[1] - MatchState.releasePoint[1];
            }
            break;
        case MatchState.STATE_BALL_HIT:
        case MatchState.STATE_FLY:
        case MatchState.STATE_FIELD:
            updateBails();
            updateBatPower();
            updateBatHit();
            // projectedPoint is refreshed only while dragOffset x is 16 or more in size.
            if (gameState.dragOffset[0] > -16 && gameState.dragOffset[0] < 16) {
                break;
            }
            Renderer3D.projectVertex(projectedPoint, gameState.ballAtLine);
            projectedPoint[0] = projectedPoint[0] < 0 ? -(-projectedPoint[0] >> 16) : projectedPoint[0] >> 16;
            projectedPoint[1] = projectedPoint[1] < 0 ? -(-projectedPoint[1] >> 16) : projectedPoint[1] >> 16;
            break;
        case MatchState.STATE_RESULT:
            updateBails();
            // In attract mode, fire does nothing in the result state.
            if ((keyState & 16) != 0 && !attractMode) {
                gameState.setState(MatchState.STATE_PRE_DELIVERY);
            }
            break;
        case MatchState.STATE_REPLAY:
            updateBails();
            if ((keyState & 16) != 0) {
                gameState.setState(MatchState.STATE_PRE_DELIVERY);
            }
            break;
        case MatchState.STATE_TUTORIAL_WELCOME:
        case MatchState.STATE_TUTORIAL_SCORE:
        case MatchState.STATE_TUTORIAL_WICKETS:
        case MatchState.STATE_TUTORIAL_SUPER_SHOT:
        case MatchState.STATE_TUTORIAL_SUPER_BALL:
            // Each info screen moves to the next state constant once a key clears tutorialWaiting,
            // which relies on these constants being consecutive. The shot-aim screen returns to
            // PRE_DELIVERY.
            if (!tutorialWaiting) gameState.setState(gameState.state + 1);
            break;
        case MatchState.STATE_TUTORIAL_SHOT_AIM:
            if (!tutorialWaiting) gameState.setState(MatchState.STATE_PRE_DELIVERY);
            break;
        default:
            break;
        }
        // MatchState's own per-frame update runs last, after the input above may have changed the
        // state.
        gameState.updateFrame();
    }

    public static void setCamera(int index) {
        // The background is checked even when the preset is unchanged. A new preset is built from
        // its keyframes: row 3 is the position copied to viewOrigin, rows 0 to 2 form the basis,
        // and row 2 is copied to viewDirection. Setting cameraIndex to -1 beforehand forces the
        // same preset to be rebuilt.
        loadCamImage(index);
        if (cameraIndex == index) return;
        Renderer3D.buildBasisMatrix(cameraMatrix, Renderer3D.keyframes[index][3],
            Renderer3D.keyframes[index][0],
            Renderer3D.keyframes[index][1],
            Renderer3D.keyframes[index][2]);
        Renderer3D.setProjection(cameraProj, 98304, 3276800, Renderer3D.frameValues[index], 49152);
        Renderer3D.updateCamera(cameraMatrix, cameraProj, Renderer3D.keyframes[index][3]);
        viewOrigin[0] = Renderer3D.keyframes[index][3][0];
        viewOrigin[1] = Renderer3D.keyframes[index][3][1];
        viewOrigin[2] = Renderer3D.keyframes[index][3][2];
        viewDirection[0] = Renderer3D.keyframes[index][2][0];
        viewDirection[1] = Renderer3D.keyframes[index][2][1];
        viewDirection[2] = Renderer3D.keyframes[index][2][2];

        cameraIndex       = index;
        usingTopCamera     = cameraIndex != 0;
    }

    /** Is the ball visible (with margin) under a given preset? */
    private static boolean isVisibleOnScreen(int idx, int[] pos) {
        // Probing applies preset idx to the renderer and sets cameraIndex to -1, so the caller
        // must call setCamera afterwards to restore a real camera. Visible means the projected
        // point lies more than 32 pixels inside each side and strictly within the screen height.
        cameraIndex = -1;
        Renderer3D.buildBasisMatrix(cameraMatrix, Renderer3D.keyframes[idx][3],
            Renderer3D.keyframes[idx][0],
            Renderer3D.keyframes[idx][1],
            Renderer3D.keyframes[idx][2]);
        Renderer3D.setProjection(cameraProj, 98304, 3276800, Renderer3D.frameValues[idx], 49152);
        Renderer3D.updateCamera(cameraMatrix, cameraProj, Renderer3D.keyframes[idx][3]);
        Renderer3D.projectVertex(tmpScreen, pos);
        int screenX = tmpScreen[0] < 0 ? -(-tmpScreen[0] >> 16) : tmpScreen[0] >> 16;
        int screenY = tmpScreen[1] < 0 ? -(-tmpScreen[1] >> 16) : tmpScreen[1] >> 16;
        if (screenX > 32 && screenX < screenWidth - 32 && screenY > 0 && screenY < screenHeight) {
            return true;
        }
        return false;
    }

    /** Choose a camera preset that keeps the ball on screen. */
    private void chooseCamera(int[] pos) {
        // Picks a preset from the ball's world position, then switches only when the ball will
        // stay in view.
        int idx;
        // Beyond y −100.0 the far presets apply: 4 when x is below 19.5 and 5 otherwise.
        if (pos[1] < -6553600) {
            idx = pos[0] < 1277952 ? 4 : 5;
        } else {
            // lerp is 0 with the ball at y 0 and 1 at y = −6553600 − homePosition[1], clamped
            // between. The side bounds widen with it from ±10.0 to ±45.0; lerp 0.5 gives ±27.5.
            int lerp = 65536 - (int) (((long) (-6553600 - MatchState.homePosition[1] - pos[1]) << 16) / (-6553600 - MatchState.homePosition[1]));
            lerp = lerp < 0 ? 0 : lerp > 65536 ? 65536 : lerp;
            int boundRight = addScaled(lerp, 655360, 2949120);
            int boundLeft  = addScaled(lerp, -655360, -2949120);

            // Outside the bounds, presets 2 and 3 cover the two sides. Inside them, preset 1 is
            // used past y −35.0 and preset 0 nearer.
            if (pos[1] < -2293760) {
                idx = pos[0] > boundRight ? 2 : (pos[0] < boundLeft ? 3 : 1);
            } else {
                idx = pos[0] > boundRight ? 2 : (pos[0] < boundLeft ? 3 : 0);
            }
        }
        if (idx != cameraIndex) {
            int prevIdx = cameraIndex;
            // Right after contact the camera switches unless the bat hit the ball and the current
            // preset still shows it.
            if (gameState.ballTicks <= 1) {
                if (!gameState.batHit || !isVisibleOnScreen(cameraIndex, pos)) {
                    setCamera(idx);
                    return;
                }
            } else if (pos[1] < -7536640 || isVisibleOnScreen(idx, pos)) {
                setCamera(idx);
                return;
            }
            // isVisibleOnScreen left the probed matrices and cameraIndex -1 behind, so this call
            // rebuilds the previous preset.
            setCamera(prevIdx);
        }
    }

    private void updateCameraFollow(int angle) {
        // Builds the replay camera. The eye orbits the midpoint between the two sets of stumps at
        // ±3.0 across and ±6.0 along, rising from 2.0 to 6.0 as it swings out sideways, and looks
        // at the ball's trail position for time p.
        usingTopCamera     = true;
        cameraIndex        = -1;
        // The sine of the angle plus a quarter turn (4194304 of 16777216) gives the cosine; angle
        // × 32 sets the orbit position.
        cameraEye[0] = FixedMath.sin((((angle ^ 0x200000) & 0x8000000) != 0 ? -(int) (-angle * 2097152L >> 16) : (int) (angle * 2097152L >> 16)) + 4194304);
        cameraEye[1] = FixedMath.sin(((angle ^ 0x200000) & 0x8000000) != 0 ? -(int) (-angle * 2097152L >> 16) : (int) (angle * 2097152L >> 16));
        cameraEye[2] = 131072;
        cameraEye[2] += (cameraEye[0] < 0 ? -cameraEye[0] : cameraEye[0]) * 4;
        cameraEye[0] = ((cameraEye[0] ^ 0x30000) & 0x8000000) != 0 ? -(int) (-cameraEye[0] * 196608L >> 16) : (int) (cameraEye[0] * 196608L >> 16);
        cameraEye[1] = (((cameraEye[1] ^ 0x60000) & 0x8000000) != 0 ? -(int) (-cameraEye[1] * 393216L >> 16) : (int) (cameraEye[1] * 393216L >> 16)) + (MatchState.stumpsPosition[1] + MatchState.bowlerStumpsPosition[1]) / 2;
        int minFov         = 65536;
        int maxFov         = 1572864;
        int fov            = FixedMath.parse("47.41");
        int p;
        // p = stateTicks / 8, wrapped into 0..1.
        for (p = (int) (((long) gameState.stateTicks << 16) / 524288L); p < 0; p += 65537) {}
        for (; p > 65536; p -= 65537) {}
        // Moves ballPos along the trail and selects preset 6. This must come before buildTransform
        // below, or the preset would be applied after the follow view.
        setCameraSegment(p);
        // The target follows the ball until the segment before savedBallIndex, then stays where it
        // last was.
        if (currentSegment < gameState.savedBallIndex - 1) {
            cameraTarget[0] = gameState.ballPos[0];
            cameraTarget[1] = gameState.ballPos[1];
            cameraTarget[2] = 65536;
        }
        lookDir[0] = gameState.ballPos[0] - cameraEye[0];
        lookDir[1] = gameState.ballPos[1] - cameraEye[1];
        lookDir[2] = gameState.ballPos[2] - cameraEye[2];
        int   dist   = VectorMath.normalize(lookDir, lookDir);
        // For p between 0 and 1 the allowed eye distance falls from 16.0 to 8.0. An eye farther
        // away is pulled along lookDir by the excess.
        int maxDist      = (((65536 - p ^ 0x80000) & 0x8000000) != 0 ? -(int) ((-65536 - p) * 524288L >> 16) : (int) ((65536 - p) * 524288L >> 16)) + 524288;
        if (dist > maxDist) {
            cameraEye[0] = cameraEye[0] + (((lookDir[0] ^ dist - maxDist) & 0x8000000) != 0 ? -(int) ((long) -lookDir[0] * (dist - maxDist) >> 16) : (int) ((long) lookDir[0] * (dist - maxDist) >> 16));
            cameraEye[1] = cameraEye[1] + (((lookDir[1] ^ dist - maxDist) & 0x8000000) != 0 ? -(int) ((long) -lookDir[1] * (dist - maxDist) >> 16) : (int) ((long) lookDir[1] * (dist - maxDist) >> 16));
            cameraEye[2] = cameraEye[2] + (((lookDir[2] ^ dist - maxDist) & 0x8000000) != 0 ? -(int) ((long) -lookDir[2] * (dist - maxDist) >> 16) : (int) ((long) lookDir[2] * (dist - maxDist) >> 16));
        }
        Renderer3D.buildTransform(cameraEye, cameraTarget, worldUp, minFov, maxFov, fov, 49152);
    }

    private static void setCameraSegment(int pos) {
        // Maps pos in 0..1 onto the trail as pos × (trailLength − 1), clamped to trailLength − 2
        // so segment + 1 stays in range. The integer part picks the segment and the fraction
        // interpolates, writing over gameState.ballPos. With 11 points, pos 0.55 gives 5.5,
        // halfway between trail[5] and trail[6]; pos 1.0 stops at trail[9]. Preset 6 is then
        // selected.
        int scaled = ((pos ^ (gameState.trailLength - 1 < 0 ? -(-(gameState.trailLength - 1) << 16) : gameState.trailLength - 1 << 16)) & 0x8000000) != 0
            ? -(int) ((long) -pos * (gameState.trailLength - 1 < 0 ? -(-(gameState.trailLength - 1) << 16) : gameState.trailLength - 1 << 16) >> 16)
            : (int) ((long) pos * (gameState.trailLength - 1 < 0 ? -(-(gameState.trailLength - 1) << 16) : gameState.trailLength - 1 << 16) >> 16);
        int index = scaled < 0 ? 0 : scaled > (gameState.trailLength - 2 < 0 ? -(-(gameState.trailLength - 2) << 16) : gameState.trailLength - 2 << 16) ? (gameState.trailLength - 2 < 0 ? -(-(gameState.trailLength - 2) << 16) : gameState.trailLength - 2 << 16) : scaled;
        int resultX = index < 0 ? -index & 0xffff : index & 0xffff;
        currentSegment = index < 0 ? -(-index >> 16) : index >> 16;
        gameState.ballPos[0] = gameState.trail[currentSegment][0] + (((gameState.trail[currentSegment + 1][0] - gameState.trail[currentSegment][0] ^ resultX) & 0x8000000) != 0 ? -(int) ((long) -(gameState.trail[currentSegment + 1][0] - gameState.trail[currentSegment][0]) * resultX >> 16) : (int) ((long) (gameState.trail[currentSegment + 1][0] - gameState.trail[currentSegment][0]) * resultX >> 16));
        gameState.ballPos[1] = gameState.trail[currentSegment][1] + (((gameState.trail[currentSegment + 1][1] - gameState.trail[currentSegment][1] ^ resultX) & 0x8000000) != 0 ? -(int) ((long) -(gameState.trail[currentSegment + 1][1] - gameState.trail[currentSegment][1]) * resultX >> 16) : (int) ((long) (gameState.trail[currentSegment + 1][1] - gameState.trail[currentSegment][1]) * resultX >> 16));
        gameState.ballPos[2] = gameState.trail[currentSegment][2] + (((gameState.trail[currentSegment + 1][2] - gameState.trail[currentSegment][2] ^ resultX) & 0x8000000) != 0 ? -(int) ((long) -(gameState.trail[currentSegment + 1][2] - gameState.trail[currentSegment][2]) * resultX >> 16) : (int) ((long) (gameState.trail[currentSegment + 1][2] - gameState.trail[currentSegment][2]) * resultX >> 16));
        setCamera(6);
    }

    private static void updateBounceTarget() {
        // Maps the aim from 0..1 to the world: x = (aimX − 0.5) × 137712 (about 2.1), giving
        // ±1.05, and y = stumps y − aimY × 268697 (about 4.1). The target is then projected for
        // the aim sprites.
        gameState.bounceTarget[0] = ((gameState.bounceAimX - 32768 ^ 0x219f0) & 0x8000000) != 0 ? -(int) (-(gameState.bounceAimX - 32768) * 137712L >> 16) : (int) ((gameState.bounceAimX - 32768) * 137712L >> 16);
        gameState.bounceTarget[1] = MatchState.stumpsPosition[1] - (((gameState.bounceAimY ^ 0x41999) & 0x8000000) != 0 ? -(int) (-gameState.bounceAimY * 268697L >> 16) : (int) (gameState.bounceAimY * 268697L >> 16));
        Renderer3D.projectVertex(bounceTargetScreen, gameState.bounceTarget);
    }

    public static void drawBarFrame(Graphics g, Rect bounds) {
        // This clip step recurs before direct Graphics drawing throughout the class: when Sprite
        // marks the clip dirty, the clip is widened to twice the screen. The method then draws
        // three-pixel borders in colour 0 with a one-pixel line on each side of bounds, plus the
        // arrow caps above and below.
        if (Sprite.clipDirty) {
            g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            Sprite.clipDirty = false;
        }
        ColorUtil.setColor(g, 0);
        g.fillRect(bounds.x - 3, bounds.y, 3, bounds.height);
        g.fillRect(bounds.x + bounds.width, bounds.y, 3, bounds.height);
        ColorUtil.setColor(g, 8618883);
        g.drawLine(bounds.x - 2, bounds.y, bounds.x - 2, bounds.y + bounds.height);
        g.drawLine(bounds.x + bounds.width + 1, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height);
        if (barArrows != null) {
            barArrows.draw(g, 0, bounds.x - 3, bounds.y - barArrows.getHeight(0));
            barArrows.draw(g, 1, bounds.x - 3, bounds.y + bounds.height);
        }
    }

    private final void drawHud(Graphics g) {
        // Power bars show only in live play: the bowler's bar from CHOOSE_BALL and the batter's
        // bar from RUN_UP.
        if (gameState.state <= MatchState.STATE_RESULT && !attractMode) {
            if (gameState.inningsIndex == 1 && gameState.state >= MatchState.STATE_CHOOSE_BALL) {
                ballPowerBar.paintLabels(g);
            }
            if (gameState.inningsIndex == 0 && gameState.state >= MatchState.STATE_RUN_UP) {
                batPowerBar.paintBars(g);
            }
        }
        // Relies on the tutorial states being ordered after REPLAY: the bar appears in normal play
        // and from its own tutorial step onward.
        if (gameState.state >= MatchState.STATE_TUTORIAL_SUPER_SHOT || gameState.state <= MatchState.STATE_REPLAY) {
            int y = screenHeight - 4 - ssBar.getHeight(0);
            int fillY = y + 4;
            if (gameState.state == MatchState.STATE_TUTORIAL_SUPER_SHOT) {
                drawPointer(g, 4 + (ssBar.getWidth(0) >> 1), y + (ssBar.getHeight(0) >> 1));
            }
            ssBar.draw(g, 0, 4, y);
            if (gameState.pressure == 10 && blinkOn) {
                ssBar.draw(g, 2, 8, fillY);
            } else {
                // The fill is clipped to the share of pressure out of 10; when full it
                // blinks with frame 2.
                int[] clip = {8, fillY, ssBar.getWidth(1) * gameState.pressure / 10, ssBar.getHeight(1)};
                // For example, pressure 4 on a 50-pixel fill shows 20 pixels.
                ssBar.drawClipped(g, 1, 8, fillY, clip);
            }
        }
        if (gameState.state >= MatchState.STATE_TUTORIAL_SUPER_BALL || gameState.state <= MatchState.STATE_REPLAY) {
            if (gameState.state == MatchState.STATE_TUTORIAL_SUPER_BALL) {
                drawPointer(g, 4 + (sbBar.getWidth(0) >> 1), 4 + (sbBar.getHeight(0) >> 1));
            }
            sbBar.draw(g, 0, 4, 4);
            // Momentum fills the top-left bar in the same way, including the blink at 10.
            if (gameState.momentum == 10 && blinkOn) {
                sbBar.draw(g, 2, 8, 8);
                return;
            }
            int[] clip = {8, 8, sbBar.getWidth(1) * gameState.momentum / 10, sbBar.getHeight(1)};
            sbBar.drawClipped(g, 1, 8, 8, clip);
        }
    }

    private static void drawResult(Graphics g) {
        // Game mode 2 ends as STAGE CLEARED once two wickets are lost. Other modes compare the two
        // innings' runs, and a tie counts as a win. Result sprite frame 1 goes with a clear or a
        // win, frame 0 with a loss.
        short resultHeightP1 = MenuScreen.resultSprite != null ? MenuScreen.resultSprite.getHeight(0) : (short) 0;
        short resultHeightP2 = MenuScreen.resultSprite != null ? MenuScreen.resultSprite.getHeight(1) : (short) 0;
        if (MenuScreen.gameMode == 2 && gameState.wicketsLost == 2) {
            if (MenuScreen.resultSprite != null) {
                MenuScreen.resultSprite.draw(g, 1, screenWidth - MenuScreen.resultSprite.getWidth(1) >> 1, screenHeight - gameText.getHeight() - resultHeightP2 >> 1);
            }
            drawCenteredText(g, gameText, "STAGE", screenHeight + resultHeightP2 >> 1);
            drawCenteredText(g, gameText, "CLEARED", gameText.getHeight() + (screenHeight + resultHeightP2 >> 1));
        } else if (MenuScreen.gameMode != 2 && gameState.runsPerInnings[0] >= gameState.runsPerInnings[1]) {
            if (MenuScreen.resultSprite != null) {
                MenuScreen.resultSprite.draw(g, 1, screenWidth - MenuScreen.resultSprite.getWidth(1) >> 1, screenHeight - gameText.getHeight() - resultHeightP2 >> 1);
            }
            drawCenteredText(g, gameText, "YOU WIN", screenHeight + resultHeightP2 >> 1);
        } else {
            if (MenuScreen.resultSprite != null) {
                MenuScreen.resultSprite.draw(g, 0, screenWidth - MenuScreen.resultSprite.getWidth(0) >> 1, screenHeight - gameText.getHeight() - resultHeightP1 >> 1);
            }
            drawCenteredText(g, gameText, "YOU LOSE", screenHeight + resultHeightP1 >> 1);
        }
    }

    public static void showMessage(String text, boolean highlight) {
        // Result types 3 and 4 use the title font. With highlight set, "X2" follows each score
        // line. When the delivery scored no runs, the bonus line replaces the text and drops its
        // leading newline; a catch does the same when neither runs nor bonus were scored.
        BitmapFont font = gameText;
        if (gameState.resultType == 3 || gameState.resultType == 4) font = MenuScreen.titleFont;
        messageDialog.alignment = 3;
        messageDialog.lineHeight = gameText.getHeight() * 5 / 4;
        messageDialog.clear();
        messageDialog.append(font, text);
        if (highlight) messageDialog.append(font, "X2");
        String sep = "\n";
        if (gameState.extraRuns > 0) {
            if (gameState.lastDeliveryRuns == 0) {
                messageDialog.clear();
                sep = "";
            }
            messageDialog.append(font, new StringBuffer().append(sep).append("BONUS: ").append("+").append(gameState.extraRuns).toString());
            if (highlight) messageDialog.append(font, "X2");
            sep = "\n";
        }
        if (gameState.catchTaken) {
            if (gameState.lastDeliveryRuns == 0 && gameState.extraRuns == 0) {
                messageDialog.clear();
                sep = "";
            }
            messageDialog.append(font, new StringBuffer().append(sep).append("SUPERSHOT BONUS!").toString());
        }
        messageDialog.layout();
    }

    private static void drawMessageAt(Graphics g, int centerY) {
        // Offsets by half the screen height, so a centre of screenHeight/2 places the dialog at y
        // 0.
        messageDialog.bounds.y = (short)(centerY - (screenHeight >> 1));
        messageDialog.paint(g);
    }

    private static void drawResultCaption(Graphics g) {
        // Result type 1 shows HOWZAT!; otherwise the caption depends on batFailed.
        if (gameState.resultType == 1) {
            drawCenteredText(g, gameText, "HOWZAT!", screenHeight - gameText.getHeight() >> 1);
        } else {
            drawCenteredText(g, MenuScreen.titleFont, gameState.batFailed ? "DROPPED!" : "CATCH...", screenHeight - MenuScreen.titleFont.getHeight() >> 1);
        }
    }

    private static void drawScoreMilestone(Graphics g) {
        // runs / 50 − 1 picks the label: 120 runs give index 1, "100". Below 50 runs the index is
        // −1 and nothing is shown.
        int index = gameState.runsPerInnings[gameState.inningsIndex] / 50 - 1;
        if (index < scoreLabels.length && index >= 0) {
            drawCenteredText(g, gameText, scoreLabels[index], (screenHeight * 3 >> 2) - (gameText.getHeight() >> 1));
        }
    }

    public final void startHitEffect() {
        // Ignored while the effect is already running. The origin is the ball's world position at
        // the moment of the call.
        if (hitFxTimer == -1) {
            hitFxOrigin[0]  = gameState.ballPos[0];
            hitFxOrigin[1]  = gameState.ballPos[1];
            hitFxOrigin[2]  = gameState.ballPos[2];
            hitFxTimer = 0;
        }
    }

    private void drawHitEffect(Graphics g) {
        if (hitFxTimer > -1) {
            // The timer advances in the draw call, by frameMillis, only while the effect is
            // painted. It shows one frame per 128 ms, so 300 ms shows frame 2, and goes idle after
            // the last frame.
            hitFxTimer += GameApp2.frameMillis;
            int hitFxIndex = hitFxTimer >> 7;
            if (hitFxIndex < hitObjectAnim.frameCount) {
                Renderer3D.projectVertex(scratchVector, hitFxOrigin);
                hitObjectAnim.draw(g, hitFxIndex, (scratchVector[0] < 0 ? -(-scratchVector[0] >> 16) : scratchVector[0] >> 16) - (hitObjectAnim.getWidth(0) >> 1), (scratchVector[1] < 0 ? -(-scratchVector[1] >> 16) : scratchVector[1] >> 16) - (hitObjectAnim.getHeight(0) >> 1));
            } else {
                hitFxTimer = -1;
            }
        }
    }

    public final void startDustEffect() {
        // The dust sits on the ground (z 0) directly under the ball.
        if (dustTimer == -1) {
            dustOrigin[0]  = gameState.ballPos[0];
            dustOrigin[1]  = gameState.ballPos[1];
            dustOrigin[2]  = 0;
            dustTimer = 0;
        }
    }

    private void drawDustEffect(Graphics g) {
        if (dustTimer > -1) {
            dustTimer += GameApp2.frameMillis;
            // One dust frame per 256 ms.
            int dustIndex = dustTimer >> 8;
            if (dustIndex < dustAnim.frameCount) {
                Renderer3D.projectVertex(scratchVector, dustOrigin);
                dustAnim.draw(g, dustIndex, (scratchVector[0] < 0 ? -(-scratchVector[0] >> 16) : scratchVector[0] >> 16) - (dustAnim.getWidth(0) >> 1), (scratchVector[1] < 0 ? -(-scratchVector[1] >> 16) : scratchVector[1] >> 16) - (dustAnim.getHeight(0) >> 1));
            } else {
                dustTimer = -1;
            }
        }
    }

    public final void startSplashEffect() {
        if (splashTimer == -1) {
            splashOrigin[0]  = gameState.ballPos[0];
            splashOrigin[1]  = gameState.ballPos[1];
            splashOrigin[2]  = 0;
            splashTimer = 0;
        }
    }

    private void drawSplashEffect(Graphics g) {
        if (splashTimer > -1) {
            splashTimer += GameApp2.frameMillis;
            // One splash frame per 128 ms, the same rate as the hit effect.
            int splashIndex = splashTimer >> 7;
            if (splashIndex < splashAnim.frameCount) {
                Renderer3D.projectVertex(scratchVector, splashOrigin);
                splashAnim.draw(g, splashIndex, (scratchVector[0] < 0 ? -(-scratchVector[0] >> 16) : scratchVector[0] >> 16) - (splashAnim.getWidth(0) >> 1), (scratchVector[1] < 0 ? -(-scratchVector[1] >> 16) : scratchVector[1] >> 16) - (splashAnim.getHeight(0) >> 1));
            } else {
                splashTimer = -1;
            }
        }
    }

    private static void drawCountdown(Graphics g) {
        if (gameState.state == MatchState.STATE_RUN_UP) {
            // timeRatio × 5 splits the run-up into fifths. The integer part minus one, floored at
            // 0, picks the text, so READY? covers the first two fifths, followed by 3, 2, 1 and
            // GO!.
            int totalScaled = gameState.timeRatio() * 5;
            int frac   = totalScaled < 0 ? -totalScaled & 0xffff : totalScaled & 0xffff;
            int trans = 0;
            int ms = totalScaled < 0 ? -(-totalScaled >> 16) : totalScaled >> 16;
            // In the first fifth, READY? slides in from the left by −(1 − frac) × ¾ of the screen
            // width; frac 0.5 on a 240-pixel screen puts it 90 pixels left.
            if (ms == 0) {
                trans = -((65536 - frac) * (screenWidth * 3) / 4);
            }
            if (ms > 0) ms--;
            int textIndex = ms < 0 ? 0 : ms > 4 ? 4 : ms;
            drawCenteredText(g, gameText, countdownTexts[textIndex], trans < 0 ? -(-trans >> 16) : trans >> 16, screenHeight - gameText.getHeight() >> 1);
            return;
        }
        // For the first 0.5 of the bat state, GO! slides out to the left across the same ¾ width
        // at double speed.
        if (gameState.state == MatchState.STATE_BAT && gameState.stateTicks < 32768) {
            int frac   = gameState.stateTicks * 2 < 0 ? -(gameState.stateTicks * 2) & 0xffff : gameState.stateTicks * 2 & 0xffff;
            int trans = -frac * (screenWidth * 3) / 4;
            drawCenteredText(g, gameText, countdownTexts[4], trans < 0 ? -(-trans >> 16) : trans >> 16, screenHeight - gameText.getHeight() >> 1);
        }
    }

    private static void drawBonusLabel(Graphics g) {
        int labelY = (screenHeight * 3 >> 2) - 12;
        // While batting, the first flag set, in the order tested here, picks the two-line hint.
        // While fielding after batFailed, fieldFlag is tested first, then missedStumps, then a
        // default catch hint.
        if (gameState.inningsIndex == 0) {
            if (!gameState.isFielding && gameState.state >= MatchState.STATE_RUN_UP && gameState.resultType != 4
                && (gameState.leftEdgeFlag || gameState.pressedEarly || gameState.hitEdgeSide || gameState.edgeHit)) {
                String lineA = "";
                String lineB = "";
                if (gameState.leftEdgeFlag) {
                    lineA = "RELEASED TOO";
                    lineB = "LATE!";
                } else if (gameState.pressedEarly) {
                    lineA = "PRESSED TOO";
                    lineB = "EARLY!";
                } else if (gameState.hitEdgeSide) {
                    lineA = "PRESS 5 OR FIRE";
                    lineB = "TO HIT BALL";
                } else if (gameState.edgeHit) {
                    lineA = "HOLD FIRE KEY TO";
                    lineB = "INCREASE POWER!";
                }
                drawCenteredText(g, MenuScreen.smallFont, lineA, labelY);
                drawCenteredText(g, MenuScreen.smallFont, lineB, labelY + MenuScreen.smallFont.getHeight());
            }
        } else if (!gameState.isBowling && gameState.state >= MatchState.STATE_RUN_UP && gameState.batFailed) {
            String lineA;
            String lineB;
            if (gameState.fieldFlag) {
                lineA = "PRESSED TOO";
                lineB = "LATE TO CATCH!";
            } else if (gameState.missedStumps) {
                lineA = "PRESSED TOO";
                lineB = "EARLY TO CATCH!";
            } else {
                lineA = "PRESS 5 OR FIRE";
                lineB = "TO CATCH BALL";
            }
            drawCenteredText(g, MenuScreen.smallFont, lineA, labelY);
            drawCenteredText(g, MenuScreen.smallFont, lineB, labelY + MenuScreen.smallFont.getHeight());
        }
    }

    private static void drawCallout(Graphics g, TextDialog dialog, int rgb, boolean flip) {
        if (Sprite.clipDirty) {
            g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            Sprite.clipDirty = false;
        }
        // Fills and outlines a rounded box just around the dialog's laid-out text. The bubble tail
        // goes at the text's right edge when flip is set and at the dialog's left edge otherwise,
        // and the text is painted on top.
        ColorUtil.setColor(g, rgb);
        g.fillRoundRect(dialog.bounds.x + dialog.textBounds.x - 2, dialog.bounds.y + dialog.textBounds.y - 2, dialog.textBounds.width + 2, dialog.textBounds.height + 6, 16, 16);
        ColorUtil.setColor(g, 0);
        g.drawRoundRect(dialog.bounds.x + dialog.textBounds.x - 2, dialog.bounds.y + dialog.textBounds.y - 2, dialog.textBounds.width + 2 - 0, dialog.textBounds.height + 6 - 0, 16, 16);

        int rightX = dialog.bounds.x + dialog.textBounds.x + dialog.textBounds.width;
        short leftX = dialog.bounds.x;
        int labelY = dialog.bounds.y + dialog.textBounds.y + dialog.textBounds.height + 5;
        if (flip) {
            bubbleAnim.draw(g, 0, rightX - (bubbleAnim.getWidth(0) >> 1), labelY - bubbleAnim.getHeight(0));
        } else {
            bubbleAnim.draw(g, 1, leftX - (bubbleAnim.getWidth(1) >> 1), labelY - bubbleAnim.getHeight(1));
        }
        dialog.paint(g);
    }

    /** Linear blend helper: returns a + frac * (b - a) in 16.16 space. */
    private static int addScaled(int frac, int a, int b) {
        // frac is clamped to 0..1 first. For example, addScaled(32768, 655360, 2949120) gives 10.0
        // + 0.5 × 35.0 = 27.5.
        int clamped = frac < 0 ? 0 : frac > 65536 ? 65536 : frac;
        int delta = b - a;
        return (((delta ^ clamped) & 0x8000000) != 0 ? -(int) ((long) -delta * clamped >> 16) : (int) ((long) delta * clamped >> 16)) + a;
    }

    private final void drawVersusScreen(Graphics g) {
        // Pre-delivery screen: BATTING or BOWLING across the middle, portraits above and below it,
        // taunt callouts after 0.5 and 1.5, and a prompt after 1.5.
        int textY = screenHeight - gameText.getHeight() >> 1;
        drawCenteredText(g, gameText, batBowlLabels[gameState.inningsIndex], textY);
        if (VersusScreen.portraitFrame != null) {
            int leftPortraitX = scaleX(12);
            int rightPortraitX = screenWidth - VersusScreen.portraitImage.getWidth(0) - 3 - scaleX(12);
            int topBubbleX       = scaleX(4);
            int bottomBubbleX    = screenWidth - rightPanel.bounds.width - scaleX(4);

            int bubbleY1 = textY - VersusScreen.portraitImage.getHeight(0) - 8;
            int bubbleY2 = textY + gameText.getHeight() + 8;

            // With needsRestart set, the two portraits trade vertical places over half a second
            // (stateTicks × 2).
            int rightBubbleY = gameState.needsRestart ? addScaled(gameState.stateTicks * 2, bubbleY2, bubbleY1) : bubbleY1;
            int leftBubbleY = gameState.needsRestart ? addScaled(gameState.stateTicks * 2, bubbleY1, bubbleY2) : bubbleY2;

            // The innings decides which portrait takes the upper slot and which the lower.
            FramedPortrait.drawFramed(g, VersusScreen.portraitFrame, 0, leftPortraitX, gameState.inningsIndex == 1 ? rightBubbleY : leftBubbleY, null);
            FramedPortrait.drawFramed(g, VersusScreen.portraitFrame, 1, rightPortraitX, gameState.inningsIndex == 1 ? leftBubbleY : rightBubbleY, null);
            if (!tutorialMode && MenuScreen.gameMode <= 1 && gameState.canRunFree) {
                if (gameState.stateTicks > 0x8000) { // 0.5
                    leftPanel.bounds.x = (short)(gameState.inningsIndex == 1 ? bottomBubbleX : topBubbleX);
                    leftPanel.bounds.y = (short)rightBubbleY;
                    // The callout colour and tail side swap with the innings.
                    drawCallout(g, leftPanel, gameState.inningsIndex == 0 ? 14121034 : 10472927, gameState.inningsIndex != 1);
                }
                if (gameState.stateTicks > 0x10000 + 0x8000) { // 1.5
                    rightPanel.bounds.x = (short)(gameState.inningsIndex == 1 ? topBubbleX : bottomBubbleX);
                    rightPanel.bounds.y = (short)leftBubbleY;
                    drawCallout(g, rightPanel, gameState.inningsIndex == 1 ? 14121034 : 10472927, gameState.inningsIndex != 0);
                }
            }
        }
        // Without canContinue, the fire prompt becomes a message that the game is waiting for the
        // other player.
        if (MatchState.canContinue()) {
            if (gameState.stateTicks > 0x10000 + 0x8000 && !tutorialMode && !paused && !bonusListActive) {
                drawCenteredText(g, MenuScreen.smallFont, "PRESS 5 OR FIRE", screenHeight - MenuScreen.smallFont.getHeight() * 3 / 2 - 30);
            }
        } else if (gameState.stateTicks > 0x10000 + 0x8000 && !tutorialMode && !paused && !bonusListActive) {
            drawCenteredText(g, MenuScreen.smallFont, "WAITING FOR", screenHeight - (MenuScreen.smallFont.getHeight() * 7 >> 1));
            drawCenteredText(g, MenuScreen.smallFont, "OTHER PLAYER", screenHeight - (MenuScreen.smallFont.getHeight() * 5 >> 1));
        }
    }

    private void drawScoreboard(Graphics g) {
        if (gameState.state >= MatchState.STATE_TUTORIAL_WELCOME || gameState.state <= MatchState.STATE_REPLAY) {
            // The score string is rebuilt only when the total of both scores or the innings changes.
            if (lastScoreKey != (gameState.runsPerInnings[0] + gameState.runsPerInnings[1]) * 2 + gameState.inningsIndex) {
                // Shows the current innings' runs first, then the other innings'. With
                // runsPerInnings {40, 25} in innings 1 it reads "25-40".
                scoreText = new StringBuffer().append("").append(gameState.runsPerInnings[gameState.inningsIndex]).append("-").
                    append(gameState.runsPerInnings[1 - gameState.inningsIndex]).toString();
                scoreBounds.width = MenuScreen.titleFont.stringWidth(scoreText);
                scoreBounds.height = MenuScreen.titleFont.getHeight();
                // For example, runs 40 and 25 in innings 1 give key 65 × 2 + 1 = 131.
                lastScoreKey = (gameState.runsPerInnings[0] + gameState.runsPerInnings[1]) * 2 + gameState.inningsIndex;
            }
            int x2 = screenWidth - scoreBounds.width - 4;
            if (gameState.state == MatchState.STATE_TUTORIAL_SCORE) {
                drawPointer(g, x2 + (scoreBounds.width >> 1), 0 + (scoreBounds.height >> 1));
            }
            MenuScreen.titleFont.drawString(g, scoreText, x2, 0, screenClip);
        }
        // The shot dial appears from BAT to RESULT under preset 0, and also during its tutorial
        // step.
        if (gameState.state >= MatchState.STATE_BAT && gameState.state <= MatchState.STATE_RESULT && !usingTopCamera || gameState.state == MatchState.STATE_TUTORIAL_SHOT_AIM) {
            drawSuperShot(g);
        }
        if (gameState.inningsIndex == 0 && gameState.state == MatchState.STATE_RUN_UP) {
            // From the second fifth of the batter's run-up, the bowls-left text shows. The
            // super-ball and super-shot banners alternate on the blink.
            int ticksLeft = gameState.timeRatio() * 5;
            ticksLeft = ticksLeft < 0 ? -(-ticksLeft >> 16) : ticksLeft >> 16;
            if (ticksLeft > 0) {
                drawCenteredText(g, MenuScreen.smallFont, bowlsLeftText, 0, screenHeight / 6 - (MenuScreen.smallFont.getHeight() >> 1));
                if (gameState.powerPlay && blinkOn) {
                    drawCenteredText(g, MenuScreen.titleFont, "SUPER-BALL", screenHeight * 2 / 3 - 23);
                    drawCenteredText(g, MenuScreen.titleFont, ballTypeNames[gameState.bowlerZone], MenuScreen.titleFont.getHeight() + screenHeight * 2 / 3 - 23);
                }
                if (gameState.pressureMaxed && !blinkOn) {
                    drawCenteredText(g, MenuScreen.titleFont, "SUPER-SHOT", screenHeight * 2 / 3 - 23);
                }
            }
        }
        if (gameState.inningsIndex == 1 && gameState.state == MatchState.STATE_CHOOSE_BALL) {
            drawCenteredText(g, MenuScreen.smallFont, bowlsLeftText, 0, (screenHeight >> 3) - (MenuScreen.smallFont.getHeight() >> 1));
            if (gameState.powerPlay && blinkOn) {
                drawCenteredText(g, MenuScreen.titleFont, "SUPER-BALL", screenHeight * 2 / 3 - 23);
            }
            if (gameState.pressureMaxed && !blinkOn) {
                drawCenteredText(g, MenuScreen.titleFont, "SUPER-SHOT", screenHeight * 2 / 3 - 23);
            }
        }
        if (gameState.state >= MatchState.STATE_TUTORIAL_WICKETS || gameState.state <= MatchState.STATE_REPLAY) {
            if (gameState.state == MatchState.STATE_TUTORIAL_WICKETS) {
                drawPointer(g, screenWidth - bailIconAnim.getWidth(0) * 2, MenuScreen.titleFont.getHeight() + (bailIconAnim.getHeight(0) >> 1));
            }
            if (!attractMode && (gameState.wicketsLost < 2 || blinkOn)) {
                // One icon per wicket left out of 3, drawn right to left. With two wickets lost,
                // the last icon blinks.
                for (int balls = 0; balls < 3 - gameState.wicketsLost; balls++) {
                    bailIconAnim.draw(g, 0, screenWidth - (balls + 1) * bailIconAnim.getWidth(0) * 3 / 2, MenuScreen.titleFont.getHeight());
                }
            }
        }
        // The HUD bars are drawn only under preset 0.
        if (!usingTopCamera) {
            drawHud(g);
        }
        if (attractMode) {
            if (!tutorialMode) {
                drawResult(g);
            }
        } else {
            // From RESULT on, the result message is centred on screen. Before that, a result
            // caption shows after a bowling-side hit, after batFailed, or for result type 1.
            if (gameState.state >= MatchState.STATE_RESULT) {
                drawMessageAt(g, screenHeight >> 1);
            } else if (gameState.inningsIndex == 1 && gameState.batHit || gameState.batFailed || gameState.resultType == 1) {
                drawResultCaption(g);
            }
            drawBonusLabel(g);
            if (gameState.state == MatchState.STATE_PRE_DELIVERY) {
                drawVersusScreen(g);
            }
            if (hintVisible && blinkOn) {
                drawScoreMilestone(g);
            }
        }
    }

    public final void showPopup(int[] coord, String text) {
        // The coordinates are copied into a new array, so the caller may reuse coord. The popup
        // stays in floatingTexts until its paint returns false.
        FloatingText flyText;
        (flyText = new FloatingText(this)).position = new int[] {coord[0], coord[1], coord[2]};
        flyText.text = text;
        floatingTexts.addElement(flyText);
    }

    private static void drawFloatingTexts(Graphics g) {
        for (int idx = 0; idx < floatingTexts.size(); idx++) {
            FloatingText flyText;
            // Removing an element steps idx back, so the element that shifted into this slot is
            // not skipped.
            if (!(flyText = (FloatingText)floatingTexts.elementAt(idx)).paint(g)) {
                floatingTexts.removeElementAt(idx);
                idx--;
            }
        }
    }

    private void drawSuperShot(Graphics g) {
        // The dial frame is batSwing + 3, or 0 when batSwing is −999. The tutorial cycles through
        // all frames instead.
        int index = gameState.batSwing == -999 ? 0 : gameState.batSwing + 3;
        if (gameState.state == MatchState.STATE_TUTORIAL_SHOT_AIM) {
            index = gameState.scaledIndex(bataimAnim.frameCount);
        }
        bataimAnim.draw(g, index, screenWidth - bataimAnim.getWidth(0) >> 1, screenHeight - bataimAnim.getHeight(0));
        if (index > 0) {
            int angle;
            // The label angle starts at 206.0 and moves 25.0 per shot out of the 256.0 turn. The
            // loops only wrap it into range.
            for (angle = 13500416 + 1638400 * (index - 1); angle < 0; angle += 16777217) { }
            for (; angle > 16777216; angle -= 16777217) { }
            // The label sits on an ellipse: half the dial width across and the full dial height up
            // from the bottom edge.
            int radiusX = (bataimAnim.getWidth(0) >> 1) * FixedMath.sin(angle);
            int radiusY = bataimAnim.getHeight(0) * FixedMath.sin(angle + 4194304);
            int x = (screenWidth >> 1) + (radiusX < 0 ? -(-radiusX >> 16) : radiusX >> 16);
            int y = screenHeight - (radiusY < 0 ? -(-radiusY >> 16) : radiusY >> 16) - MenuScreen.smallFont.getHeight();
            short len = MenuScreen.smallFont.stringWidth(shotNames[index]);

            // Names on the left are right-aligned to the point, STRAIGHT is centred and lowered 10
            // pixels, and ON and OFF drop 7 pixels.
            if (index < 3) {
                x -= len;
            } else if (index == 3) {
                x -= len / 2;
                y += 10;
            }
            if (index == 2 || index == 4) {
                y += 7;
            }
            MenuScreen.smallFont.drawString(g, shotNames[index], x, y - 6, screenClip);
        }
        if (gameState.state == MatchState.STATE_TUTORIAL_SHOT_AIM) drawPointer(g, screenWidth >> 1, screenHeight - bataimAnim.getHeight(0));
    }

    private void drawBatter(Graphics g) {
        // The impact marker is drawn first, so it sits behind the batter, with its top a quarter
        // of its height above the ball point.
        if (markerFrame != -1 && gameState.ballSwung && impactAnim != null) {
            impactAnim.draw(g, markerFrame, MatchState.projectedBall[0]
                    - (impactAnim.getWidth(0) >> 1), MatchState.projectedBall[1]
                    - (impactAnim.getHeight(0) >> 2));
        }
        if (CricketGame.batterAnim != null) {
            // The feet are projected on every frame and the sprite's bottom centre is placed on
            // that point. The particles read the same batterScreen.
            Renderer3D.projectVertex(batterScreen, gameState.batterPos);
            int           screenX  = batterScreen[0] < 0 ? -(-batterScreen[0] >> 16) : batterScreen[0] >> 16;
            int           screenY  = batterScreen[1] < 0 ? -(-batterScreen[1] >> 16) : batterScreen[1] >> 16;
            short frameHeight = batterAnim.getHeight(batterFrame);
            int           halfWidth  = batterAnim.getWidth(batterFrame) / 2;
            batterAnim.draw(g, batterFrame, screenX - halfWidth, screenY - frameHeight);
            if (gameState.pressureMaxed) drawParticles(g);
            // During the batting run-up the tutorial shows blinking arrows on either side of the
            // batter.
            if (tutorialMode && gameState.inningsIndex == 0 && gameState.state == MatchState.STATE_RUN_UP) {
                MenuScreen.leftArrow.draw(g, blinkOn ? 1 : 0, screenX - scaleX(24), screenY - (frameHeight >> 1));
                MenuScreen.rightArrow.draw(g, blinkOn ? 1 : 0, screenX + scaleX(40), screenY - (frameHeight >> 1));
            }
        }
    }

    private static void resetParticle(int idx) {
        // Spawns within a third of the batter frame's width on either side of the feet, with zero
        // x speed and a negative y speed of 32.0 to 64.0 in size. The timer starts between −0.5
        // and 0.5, so the particles run out of step.
        int       range  = batterAnim.getWidth(batterFrame) / 3;
        int       spread = range < 0 ? -(-range << 16) : range << 16;
        particlePos[idx][0] = batterScreen[0] + MatchState.randomInRange(-spread, spread);
        particlePos[idx][1] = batterScreen[1];
        particleVel[idx][0] = 0;
        particleVel[idx][1] = MatchState.randomInRange(-2097152, -4194304);
        particleTimers[idx] = MatchState.randomInRange(-32768, 32768);
    }

    private static void initParticles() {
        if (batterAnim != null) {
            for (int idx = 0; idx < 15; idx++) {
                resetParticle(idx);
            }
        }
    }

    private static void drawParticles(Graphics g) {
        // Moves, ages and draws each sparkle at 3 frames per 1.0. A negative timer holds frame 0,
        // and going past the last frame respawns the particle.
        for (int idx = 0; idx < 15; idx++) {
            particlePos[idx][0] += ((particleVel[idx][0] ^ GameApp2.frameDelta) & 0x8000000) != 0 ? -(int) ((long) -particleVel[idx][0] * GameApp2.frameDelta >> 16) : (int) ((long) particleVel[idx][0] * GameApp2.frameDelta >> 16);
            particlePos[idx][1] += ((particleVel[idx][1] ^ GameApp2.frameDelta) & 0x8000000) != 0 ? -(int) ((long) -particleVel[idx][1] * GameApp2.frameDelta >> 16) : (int) ((long) particleVel[idx][1] * GameApp2.frameDelta >> 16);
            particleTimers[idx] += GameApp2.frameDelta;
            int index = particleTimers[idx] * 3 < 0 ? -(-(particleTimers[idx] * 3) >> 16) : particleTimers[idx] * 3 >> 16;
            if (index >= sparkleAnim.frameCount) {
                resetParticle(idx);
            } else {
                sparkleAnim.draw(g, index > 0 ? index : 0, particlePos[idx][0] < 0 ? -(-particlePos[idx][0] >> 16) : particlePos[idx][0] >> 16, particlePos[idx][1] < 0 ? -(-particlePos[idx][1] >> 16) : particlePos[idx][1] >> 16);
            }
        }
    }

    private void drawFielders(Graphics g) {
        // Preset 6 is an overhead view, so each fielder is drawn as a single plotted pixel.
        if (cameraIndex == 6) {
            for (int idx = 0; idx < gameState.fielderCount; idx++) {
                Renderer3D.projectVertex(projectedPoint, gameState.fielderPositions[idx]);
                projectedPoint[0]  = projectedPoint[0] < 0 ? -(-projectedPoint[0] >> 16) : projectedPoint[0] >> 16;
                projectedPoint[1]  = projectedPoint[1] < 0 ? -(-projectedPoint[1] >> 16) : projectedPoint[1] >> 16;
                ColorUtil.setColor(g, 16777215);
                ColorUtil.plot(g, projectedPoint[0], projectedPoint[1]);
            }
            return;
        }
        // Camera indexes up to 3 draw sprites; presets 4 and 5 draw no fielders.
        if (cameraIndex <= 3 && CricketGame.bowlerAnim != null) {
            for (int idx = 0; idx < gameState.fielderCount; idx++) {
                int frame;
                Sprite sprite;
                // Slots are visited from last to first, so slot 0, the bowler, is drawn last. Slot
                // 1 is the umpire, slot fielderIndex is the active fielder and the rest use the
                // idle pose.
                int slot = gameState.fielderCount - idx - 1;
                if (slot == 0) {
                    sprite = CricketGame.bowlerAnim;
                    frame = CricketGame.bowlerFrame;
                } else if (slot == 1) {
                    sprite = umpireAnim;
                    frame = umpireFrame;
                } else if (slot == gameState.fielderIndex) {
                    sprite = fielderAnim;
                    frame = fielderFrame;
                } else {
                    sprite = fielderIdleAnim;
                    frame = 0;
                }

                if (sprite != null) {
                    int           halfWidth  = sprite.getWidth(frame) >> 1;
                    short frameHeight = sprite.getHeight(frame);
                    relPos[0] = gameState.fielderPositions[slot][0] - viewOrigin[0];
                    relPos[1] = gameState.fielderPositions[slot][1] - viewOrigin[1];
                    // Skips a fielder when its x-y offset from the camera has a non-positive dot
                    // product with viewDirection, meaning it lies level with or behind the camera.
                    if ((((relPos[0] ^ viewDirection[0]) & 0x8000000) != 0 ? -(int) ((long) -relPos[0] * viewDirection[0] >> 16) : (int) ((long) relPos[0] * viewDirection[0] >> 16))
                        + (((relPos[1] ^ viewDirection[1]) & 0x8000000) != 0 ? -(int) ((long) -relPos[1] * viewDirection[1] >> 16) : (int) ((long) relPos[1] * viewDirection[1] >> 16)) > 0) {
                        Renderer3D.projectVertex(projectedPoint, gameState.fielderPositions[slot]);
                        projectedPoint[0]  = projectedPoint[0] < 0 ? -(-projectedPoint[0] >> 16) : projectedPoint[0] >> 16;
                        projectedPoint[1]  = projectedPoint[1] < 0 ? -(-projectedPoint[1] >> 16) : projectedPoint[1] >> 16;
                        sprite.draw(g, frame, projectedPoint[0] - halfWidth, projectedPoint[1] - frameHeight);
                    }
                }
            }
            if (gameState.powerPlay) {
                drawSplashes(g);
            }
        }
    }

    private static void drawRing(Graphics g, int[] center, int radius, int rgb) {
        ColorUtil.setColor(g, rgb);
        // Draws a ground-level circle as 16 lines through 17 points spaced 16.0 apart on the 256.0
        // turn, so the last point meets the first. projEnds alternates slots so that each line
        // joins this point to the previous one.
        int prev  = 0;
        for (int tick  = 0; tick < 17; tick++) {
            int sinA = FixedMath.sin((tick < 0 ? -(-tick << 16) : tick << 16) * 16);
            int cosA = FixedMath.sin((tick < 0 ? -(-tick << 16) : tick << 16) * 16 + 4194304);
            tmpVertex[0] = center[0] + (((sinA ^ radius) & 0x8000000) != 0 ? -(int) ((long) -sinA * radius >> 16) : (int) ((long) sinA * radius >> 16));
            tmpVertex[1] = center[1] + (((cosA ^ radius) & 0x8000000) != 0 ? -(int) ((long) -cosA * radius >> 16) : (int) ((long) cosA * radius >> 16));
            tmpVertex[2] = 0;
            Renderer3D.projectVertex(projEnds[prev], tmpVertex);
            if (tick > 0) {
                g.drawLine(projEnds[prev][0] < 0 ? -(-projEnds[prev][0] >> 16) : projEnds[prev][0] >> 16,
                    projEnds[prev][1] < 0 ? -(-projEnds[prev][1] >> 16) : projEnds[prev][1] >> 16,
                    projEnds[1 - prev][0] < 0 ? -(-projEnds[1 - prev][0] >> 16) : projEnds[1 - prev][0] >> 16,
                    projEnds[1 - prev][1] < 0 ? -(-projEnds[1 - prev][1] >> 16) : projEnds[1 - prev][1] >> 16);
            }
            prev = 1 - prev;
        }
    }

    private static void resetSplash(int idx) {
        // Works like resetParticle but around projectedPoint, shifted back from pixels to 16.16,
        // and uses the bowler frame's width for the spread.
        int       range  = bowlerAnim.getWidth(bowlerFrame) / 3;
        int       spread = range < 0 ? -(-range << 16) : range << 16;
        splashPos[idx][0] = (projectedPoint[0] < 0 ? -(-projectedPoint[0] << 16) : projectedPoint[0] << 16) + MatchState.randomInRange(-spread, spread);
        splashPos[idx][1] = projectedPoint[1] < 0 ? -(-projectedPoint[1] << 16) : projectedPoint[1] << 16;
        splashVel[idx][0] = 0;
        splashVel[idx][1] = MatchState.randomInRange(-1048576, -2097152);
        splashPhase[idx] = MatchState.randomInRange(-32768, 32768);
    }

    private static void initSplashes() {
        if (CricketGame.bowlerAnim != null) {
            for (int idx = 0; idx < 7; idx++) {
                resetSplash(idx);
            }
        }
    }

    private static void drawSplashes(Graphics g) {
        // Same aging and respawn rule as drawParticles, for seven sparkles.
        for (int idx = 0; idx < 7; idx++) {
            splashPos[idx][0] += ((splashVel[idx][0] ^ GameApp2.frameDelta) & 0x8000000) != 0 ? -(int) ((long) -splashVel[idx][0] * GameApp2.frameDelta >> 16) : (int) ((long) splashVel[idx][0] * GameApp2.frameDelta >> 16);
            splashPos[idx][1] += ((splashVel[idx][1] ^ GameApp2.frameDelta) & 0x8000000) != 0 ? -(int) ((long) -splashVel[idx][1] * GameApp2.frameDelta >> 16) : (int) ((long) splashVel[idx][1] * GameApp2.frameDelta >> 16);
            splashPhase[idx] += GameApp2.frameDelta;
            int index = splashPhase[idx] * 3 < 0 ? -(-(splashPhase[idx] * 3) >> 16) : splashPhase[idx] * 3 >> 16;
            if (index >= sparkleAnim.frameCount) {
                resetSplash(idx);
            } else {
                sparkleAnim.draw(g, index > 0 ? index : 0, splashPos[idx][0] < 0 ? -(-splashPos[idx][0] >> 16) : splashPos[idx][0] >> 16, splashPos[idx][1] < 0 ? -(-splashPos[idx][1] >> 16) : splashPos[idx][1] >> 16);
            }
        }
    }

    private static void drawStumps(Graphics g) {
        ColorUtil.setColor(g, 255);
        Renderer3D.projectVertex(scratchVector, MatchState.stumpsPosition);
        // stumpsDamage picks the frame, clamped to the sprite's last frame.
        int frame = stumpsDamage < 0 ? 0 : stumpsDamage > stumpsAnim.frameCount - 1 ? stumpsAnim.frameCount - 1 : stumpsDamage;
        stumpsAnim.draw(g, frame, (scratchVector[0] < 0 ? -(-scratchVector[0] >> 16) : scratchVector[0] >> 16) - (stumpsAnim.getWidth(frame) >> 1), (scratchVector[1] < 0 ? -(-scratchVector[1] >> 16) : scratchVector[1] >> 16) - stumpsAnim.getHeight(frame));
        if (stumpsDamage > 0) {
            int baseFrame  = bailTime >> 6;
            for (int idx  = 0; idx < 2; idx++) {
                Renderer3D.projectVertex(scratchVector, bailPos[idx]);
                // Each bail spins through four frames, with the second bail one frame ahead.
                // baseFrame + idx & 3 groups as (baseFrame + idx) & 3.
                bailAnim.draw(g, baseFrame + idx & 3, (scratchVector[0] < 0 ? -(-scratchVector[0] >> 16) : scratchVector[0] >> 16) - (bailAnim.getWidth(0) >> 1), (scratchVector[1] < 0 ? -(-scratchVector[1] >> 16) : scratchVector[1] >> 16) - (bailAnim.getHeight(0) >> 1));
            }
        }
    }

    private static void drawModels(Graphics g) {
        // Shades meshes lit by lightDir and viewed towards cameraEye: the batterPoints mesh at
        // each of the three stump positions and the bowlerPoints mesh at each bail, rotated once
        // the stumps are hit.
        viewVector[0] = cameraEye[0] - MatchState.stumpsPosition[0];
        viewVector[1] = cameraEye[1] - MatchState.stumpsPosition[1];
        viewVector[2] = cameraEye[2] - MatchState.stumpsPosition[2];
        VectorMath.normalize(viewVector, viewVector);
        for (int idx = 0; idx < 3; idx++) {
            int depth;
            // A depth at or below −1.0 skips the model. Between −1.0 and 1.0 the transform is set
            // but nothing is drawn.
            if ((depth = Renderer3D.cameraDepth(basisMatrix[idx])) > -65536) {
                Renderer3D.setTranslation(modelMatrix, basisMatrix[idx]);
                if (stumpsDamage > 0) {
                    Renderer3D.rotate(modelMatrix, stumpRotation[idx]);
                }
                Renderer3D.setViewMatrix(modelMatrix);
                if (depth > 65536) {
                    Renderer3D.drawShadedFaces(g, batterPoints, batterFaces, batterNormals, lightDir, viewVector);
                }
            }
        }
        for (int idx = 0; idx < 2; idx++) {
            int depth;
            if ((depth = Renderer3D.cameraDepth(bailPos[idx])) > -65536) {
                Renderer3D.setTranslation(modelMatrix, bailPos[idx]);
                if (stumpsDamage > 0) {
                    Renderer3D.rotate(modelMatrix, bailAngle[idx]);
                }
                Renderer3D.setViewMatrix(modelMatrix);
                if (depth > 65536) {
                    Renderer3D.drawShadedFaces(g, bowlerPoints, bowlerFaces, bowlerNormals, lightDir, viewVector);
                }
            }
        }
        // Clearing the view matrix after the loop keeps the last model's transform from carrying
        // over to later drawing.
        Renderer3D.setViewMatrix(null);
    }

    private static void drawStumpModel(Graphics g) {
        // Replay scene helpers: the stump mesh faces and its first four points as a polyline, a
        // point at the last pick position, the shadow mesh midway between leftEdge and rightEdge
        // at the batter's y, and a point at ballAtLineAlt.
        ColorUtil.setColor(g, 49152);
        Renderer3D.drawFaces(g, stumpPoints, stumpFaces);
        ColorUtil.setColor(g, 36864);
        Renderer3D.drawPolyline(g, stumpPoints, 0, 4);
        ColorUtil.setColor(g, 255);
        Renderer3D.drawPoint(g, gameState.lastPickPos, 1048576);
        viewVector[0] = cameraEye[0] - gameState.batterPos[0];
        viewVector[1] = cameraEye[1] - gameState.batterPos[1];
        viewVector[2] = cameraEye[2] - gameState.batterPos[2];
        VectorMath.normalize(viewVector, viewVector);
        int[]          pos;
        int aboveGround;
        if ((aboveGround = Renderer3D.cameraDepth(pos = new int[] {(gameState.leftEdge + gameState.rightEdge) / 2, gameState.batterPos[1], 0})) > -65536) {
            Renderer3D.setTranslation(modelMatrix, pos);
            Renderer3D.setViewMatrix(modelMatrix);
            if (aboveGround > 65536) {
                Renderer3D.drawShadedFaces(g, shadowPoints, shadowFaces, shadowNormals, lightDir, viewVector);
            }
        }
        Renderer3D.setViewMatrix(null);
        ColorUtil.setColor(g, 16711680);
        Renderer3D.drawPoint(g, gameState.ballAtLineAlt, 1048576);
    }

    private static void drawTrajectory(Graphics g) {
        // Draws the trail up to currentSegment, then a final segment to the current ballPos, each
        // as a two-pixel-wide line.
        int current = 0;
        if (Sprite.clipDirty) {
            g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            Sprite.clipDirty = false;
        }
        for (int idx = 0; idx <= currentSegment; idx++) {
            Renderer3D.projectVertex(projEnds[current], gameState.trail[idx]);
            projDepth[current] = Renderer3D.clipPlane.signedDistance(gameState.trail[idx]);
            // Skips the first two points and any segment with an end that is not past the near
            // plane.
            if (idx > 1 && projDepth[current] > Renderer3D.nearPlane && projDepth[1 - current] > Renderer3D.nearPlane) {
                // The colour blends with height as z / 6.0, clamped; z 3.0 gives 0.5.
                int           frac1 = (int) (((long) gameState.trail[idx][2] << 16) / 393216L);
                ColorUtil.setColor(g, ColorUtil.blend(frac1 < 0 ? 0 : frac1 > 65536 ? 65536 : frac1, 16776960, 65280));
                g.drawLine(projEnds[current][0] < 0 ? -(-projEnds[current][0] >> 16) : projEnds[current][0] >> 16,
                    projEnds[current][1] < 0 ? -(-projEnds[current][1] >> 16) : projEnds[current][1] >> 16,
                    projEnds[1 - current][0] < 0 ? -(-projEnds[1 - current][0] >> 16) : projEnds[1 - current][0] >> 16,
                    projEnds[1 - current][1] < 0 ? -(-projEnds[1 - current][1] >> 16) : projEnds[1 - current][1] >> 16);
                g.drawLine((projEnds[current][0] < 0 ? -(-projEnds[current][0] >> 16) : projEnds[current][0] >> 16) + 1,
                    projEnds[current][1] < 0 ? -(-projEnds[current][1] >> 16) : projEnds[current][1] >> 16,
                    (projEnds[1 - current][0] < 0 ? -(-projEnds[1 - current][0] >> 16) : projEnds[1 - current][0] >> 16) + 1,
                    projEnds[1 - current][1] < 0 ? -(-projEnds[1 - current][1] >> 16) : projEnds[1 - current][1] >> 16);
            }
            // Copies this point into the other slot and then swaps, so the next point overwrites
            // the copy while this slot keeps the current point.
            projEnds[1 - current][0] = projEnds[current][0];
            projEnds[1 - current][1] = projEnds[current][1];
            projDepth[1 - current] = projDepth[current];
            current = 1 - current;
        }
        // The last segment joins the trail end to ballPos in whatever colour was set last.
        Renderer3D.projectVertex(projEnds[current], gameState.ballPos);
        projDepth[current] = Renderer3D.clipPlane.signedDistance(gameState.ballPos);
        if (projDepth[current] > Renderer3D.nearPlane && projDepth[1 - current] > Renderer3D.nearPlane) {
            g.drawLine(projEnds[current][0] < 0 ? -(-projEnds[current][0] >> 16) : projEnds[current][0] >> 16,
                projEnds[current][1] < 0 ? -(-projEnds[current][1] >> 16) : projEnds[current][1] >> 16,
                projEnds[1 - current][0] < 0 ? -(-projEnds[1 - current][0] >> 16) : projEnds[1 - current][0] >> 16,
                projEnds[1 - current][1] < 0 ? -(-projEnds[1 - current][1] >> 16) : projEnds[1 - current][1] >> 16);
            g.drawLine((projEnds[current][0] < 0 ? -(-projEnds[current][0] >> 16) : projEnds[current][0] >> 16) + 1,
                projEnds[current][1] < 0 ? -(-projEnds[current][1] >> 16) : projEnds[current][1] >> 16,
                (projEnds[1 - current][0] < 0 ? -(-projEnds[1 - current][0] >> 16) : projEnds[1 - current][0] >> 16) + 1,
                projEnds[1 - current][1] < 0 ? -(-projEnds[1 - current][1] >> 16) : projEnds[1 - current][1] >> 16);
        }
    }

    private void drawTrails(Graphics g) {
        if (showTrails) {
            // Outlines every cached box as a polyline and draws a ring for each of the three
            // wicket boxes, using each box's [2] as the radius.
            ColorUtil.setColor(g, 16711680);
            for (int idx = 0; idx < gameState.cachedBoxes.size(); idx++) {
                int[][] trail = (int[][]) gameState.cachedBoxes.elementAt(idx);
                Renderer3D.drawPolyline(g, trail, 0, trail.length);
            }
            for (int idx  = 0; idx < 3; idx++) {
                drawRing(g, MatchState.wicketBoxes[idx], MatchState.wicketBoxes[idx][2], 255);
            }
        }
    }

    private void drawBallShadow(Graphics g) {
        // Draws the ball and its shadow while ball y is below viewOrigin y or a non-zero camera is
        // active.
        if (gameState.ballPos[1] < viewOrigin[1] || usingTopCamera) {
            // ballCopy's z is never written, so the shadow is projected at ground level beneath
            // the ball.
            ballCopy[0] = gameState.ballPos[0];
            ballCopy[1] = gameState.ballPos[1];
            Renderer3D.projectVertex(scratchVector, ballCopy);
            int shadowX  = scratchVector[0] < 0 ? -(-scratchVector[0] >> 16) : scratchVector[0] >> 16;
            int shadowY  = scratchVector[1] < 0 ? -(-scratchVector[1] >> 16) : scratchVector[1] >> 16;
            // Projected depth picks the frame as (1 − depth) × frameCount, clamped; depth 0.75
            // with 4 frames gives frame 1.
            int normDist = (65536 - scratchVector[2]) * shadowAnim.frameCount;
            int shadowIdx = normDist < 0 ? -(-normDist >> 16) : normDist >> 16;
            shadowIdx = shadowIdx < 0 ? 0 : shadowIdx > shadowAnim.frameCount - 1 ? shadowAnim.frameCount - 1 : shadowIdx;
            shadowAnim.draw(g, shadowIdx, shadowX - (shadowAnim.getWidth(shadowIdx) >> 1), shadowY - (shadowAnim.getHeight(shadowIdx) >> 1));

            // Spin marks follow a super ball before the swing, or a super shot during its first
            // ticks after the swing.
            if (gameState.powerPlay && !gameState.ballSwung || gameState.pressureMaxed && gameState.ballSwung && gameState.ballTicks < 3) {
                drawSpinMarks(g);
            }
            Renderer3D.projectVertex(ballProjected, gameState.ballPos);
            int ballX  = ballProjected[0] < 0 ? -(-ballProjected[0] >> 16) : ballProjected[0] >> 16;
            int ballY  = ballProjected[1] < 0 ? -(-ballProjected[1] >> 16) : ballProjected[1] >> 16;
            int ballDist = (65536 - ballProjected[2]) * ballAnim.frameCount;
            int ballIdx = ballDist < 0 ? -(-ballDist >> 16) : ballDist >> 16;
            ballIdx = ballIdx < 0 ? 0 : ballIdx > ballAnim.frameCount - 1 ? ballAnim.frameCount - 1 : ballIdx;
            ballAnim.draw(g, ballIdx, ballX - (ballAnim.getWidth(ballIdx) >> 1), ballY - (ballAnim.getHeight(ballIdx) >> 1));
        }
    }

    private static void drawSpinMarks(Graphics g) {
        // Three probes step back 0.5 at a time against the ball's normalised velocity. Each
        // visible probe becomes a blended 2 × 2 dot under a non-zero camera, or a flame frame
        // cycling at 8 per 1.0 and offset by the probe index.
        int spin   = gameState.stateTicks * 8 < 0 ? -(-(gameState.stateTicks * 8) >> 16) : gameState.stateTicks * 8 >> 16;
        shadowProbe[0] = gameState.ballPos[0];
        shadowProbe[1] = gameState.ballPos[1];
        shadowProbe[2] = gameState.ballPos[2];
        VectorMath.normalize(shadowNormal, gameState.ballVelocity);
        for (int idx = 0; idx < 3; idx++) {
            shadowProbe[0] = shadowProbe[0] + (((shadowNormal[0] ^ 0xffff8000) & 0x8000000) != 0 ? -(int) (-shadowNormal[0] * -32768L >> 16) : (int) (shadowNormal[0] * -32768L >> 16));
            shadowProbe[1] = shadowProbe[1] + (((shadowNormal[1] ^ 0xffff8000) & 0x8000000) != 0 ? -(int) (-shadowNormal[1] * -32768L >> 16) : (int) (shadowNormal[1] * -32768L >> 16));
            shadowProbe[2] = shadowProbe[2] + (((shadowNormal[2] ^ 0xffff8000) & 0x8000000) != 0 ? -(int) (-shadowNormal[2] * -32768L >> 16) : (int) (shadowNormal[2] * -32768L >> 16));
            if (Renderer3D.projectVertex(scratchVector, shadowProbe)) {
                int screenX = scratchVector[0] < 0 ? -(-scratchVector[0] >> 16) : scratchVector[0] >> 16;
                int screenY = scratchVector[1] < 0 ? -(-scratchVector[1] >> 16) : scratchVector[1] >> 16;
                int frame = spin + idx & 7;
                if (usingTopCamera) {
                    // Gives a blend fraction of 0, 1/3 and 2/3 across the three dots.
                    int frac  = (idx < 0 ? -(-idx << 16) : idx << 16) / 3;
                    ColorUtil.setColor(g, ColorUtil.blend(frac, colorStart, colorEnd));
                    g.fillRect(screenX - 1, screenY - 1, 2, 2);
                } else {
                    flameAnim.draw(g, frame, screenX - (flameAnim.getWidth(frame) >> 1), screenY - (flameAnim.getHeight(frame) >> 1));
                }
            }
        }
    }

    private static void drawAimMarker(Graphics g, boolean batter) {
        if (Sprite.clipDirty) {
            g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            Sprite.clipDirty = false;
        }
        // Pitch zones other than 2 and 3 show a sideways arrow whose direction and length follow
        // spinLevel around 0.5. Zones 2 and 3 show a downward chevron under the cursor. batter
        // selects a filled shape; otherwise a two-pixel outline is drawn.
        int cx      = aimScreenX;
        int           cy      = aimScreenY;
        if (gameState.pitchZone != 2 && gameState.pitchZone != 3) {
            // For example, spinLevel 0.25 gives 0.25; with lineBias above 0.5 the arrow then
            // points right by a quarter of scaleX(64).
            int visAngle = -(gameState.spinLevel - 32768);
            int depth;
            if (gameState.lineBias > 32768) {
                ColorUtil.setColor(g, batter ? 65280 : 57088);
                depth = visAngle * scaleX(64);
            } else {
                ColorUtil.setColor(g, batter ? 255 : 191);
                depth = visAngle * scaleX(48);
            }
            int driveDist  = depth < 0 ? -(-depth >> 16) : depth >> 16;
            int halfH  = scaleY(6);
            int topY      = cy - halfH;
            int bot   = cy + halfH;
            int midY  = (bot - topY) * 2 / 3 + topY;
            int sideTan;
            // The arrow starts a third of the cursor width out, on the side it points to.
            if (driveDist < 0) {
                sideTan = cx - cursorAnim.getWidth(0) / 3;
            } else {
                sideTan = cx + cursorAnim.getWidth(0) / 3;
            }
            if (batter) {
                g.fillTriangle(sideTan, topY, sideTan, bot, sideTan + driveDist, midY);
                return;
            }
            g.drawLine(sideTan, topY, sideTan + driveDist, midY);
            g.drawLine(sideTan, bot, sideTan + driveDist, midY);
            g.drawLine(sideTan, topY + 1, sideTan + driveDist, midY);
            g.drawLine(sideTan, bot - 1, sideTan + driveDist, midY);
        } else {
            ColorUtil.setColor(g, batter ? 16776960 : 16760576);
            int           halfW   = scaleX(4);
            int           height  = scaleY(12);
            int baseY         = cy + cursorAnim.getHeight(0) / 3;
            if (!batter) {
                g.drawLine(cx - halfW, baseY, cx, baseY + height);
                g.drawLine(cx + halfW, baseY, cx, baseY + height);
                g.drawLine(cx - halfW - 1, baseY, cx - 1, baseY + height);
                g.drawLine(cx + halfW + 1, baseY, cx + 1, baseY + height);
                return;
            }
            g.fillTriangle(cx - halfW, baseY, cx + halfW, baseY, cx, baseY + height);
        }
    }

    private void drawAimArrow(Graphics g) {
        // Refreshes aimScreenX and aimScreenY from the bounce target. It must run before
        // drawAimCursor, which reads them.
        if (gameState.state >= 1 && gameState.state < MatchState.STATE_RESULT) {
            updateBounceTarget();
            aimScreenX = bounceTargetScreen[0] < 0 ? -(-bounceTargetScreen[0] >> 16) : bounceTargetScreen[0] >> 16;
            aimScreenY = bounceTargetScreen[1] < 0 ? -(-bounceTargetScreen[1] >> 16) : bounceTargetScreen[1] >> 16;
            if (tutorialWaiting && gameState.inningsIndex == 1 && gameState.state == MatchState.STATE_RUN_UP) {
                drawPointer(g, aimScreenX, aimScreenY);
            }
            drawAimMarker(g, true);
            cursorAnim.draw(g, 2, aimScreenX - (cursorAnim.getWidth(0) >> 1), aimScreenY - (cursorAnim.getHeight(0) >> 1));
        }
    }

    private void drawAimCursor(Graphics g) {
        if (gameState.state >= 1 && gameState.state < MatchState.STATE_RESULT) {
            // The cursor blinks frame 1 while the human bowler is in the first 8 run-up frames.
            boolean pick = gameState.inningsIndex == 1 && gameState.state == MatchState.STATE_RUN_UP && bowlerFrame < 8 && blinkOn;
            cursorAnim.draw(g, pick ? 1 : 0, aimScreenX - (cursorAnim.getWidth(0) >> 1), aimScreenY - (cursorAnim.getHeight(0) >> 1));
            drawAimMarker(g, false);
        }
    }

    private void resetMascot() {
        try {
            // Parks the mascot at x 8.0 only when this level's archive is loaded and has a mascot;
            // the phase restarts in every case.
            if (currentLevel != -1 && currentLevel == lastLevel && hasMascot) {
                mascotPos[0] = 524288;
                mascotPos[1] = mascotInitVel[currentLevel];
                mascotPos[2] = 0;
            }
            mascotPhase = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMascot(AnimFile file) {
        // hasMascot follows whether the level archive contains a "mascot" sprite.
        hasMascot = false;
        mascotAnim = file.getSprite("mascot");
        hasMascot = mascotAnim != null;
        resetMascot();
    }

    private static void releaseLevelAnims() {
        // Drops the mascot sprite, then unloads and disposes the level archive when one is held.
        if (mascotAnim != null) mascotAnim = null;

        if (levelAnims != null) {
            levelAnims.unload();
            levelAnims.dispose();
            levelAnims = null;
        }
        hasMascot = false;
    }

    private void updateMascot() {
        try {
            // The phase advances 4.0 per 1.0. While active, x moves at the level's speed, doubled
            // under boost, until it is more than 16.0 from 0; starting at −12.0 with speed 2.0,
            // the mascot leaves after 14.0.
            if (currentLevel != -1 && hasMascot) {
                mascotPhase += GameApp2.frameDelta << 2;
                if (mascotActiveFlag && mascotPos != null) {
                    int delta = ((mascotSpeeds[currentLevel] ^ GameApp2.frameDelta) & 0x8000000) != 0
                        ? -(int) ((long) -mascotSpeeds[currentLevel] * GameApp2.frameDelta >> 16) : (int) ((long) mascotSpeeds[currentLevel] * GameApp2.frameDelta >> 16);
                    mascotPos[0] += mascotBoost ? delta * 2 : delta;
                    if ((mascotPos[0] < 0 ? -mascotPos[0] : mascotPos[0]) > 1048576) {
                        mascotActiveFlag = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startMascotJump() {
        // Starts 10.0 to 14.0 from the centre on the side opposite its travel, so a negative speed
        // starts at positive x, and re-arms the countdown.
        mascotPos[0] = -MatchState.randomInRange(655360, 917504);
        mascotPos[0] *= mascotSpeeds[currentLevel] > 0 ? 1 : mascotSpeeds[currentLevel] < 0 ? -1 : 0;
        mascotPos[1] = mascotInitVel[currentLevel];
        mascotPos[2] = 0;
        mascotBoost        = false;
        mascotActiveFlag   = true;
        mascotCountdown    = 4;
    }

    private void drawMascot(Graphics g) {
        if (currentLevel != -1 && mascotActiveFlag && mascotAnim != null) {
            Renderer3D.projectVertex(scratchVector, mascotPos);
            // The sprite is anchored at its bottom centre. The integer part of mascotPhase modulo
            // frameCount picks the frame.
            int frameIdx = (mascotPhase < 0 ? -(-mascotPhase >> 16) : mascotPhase >> 16) % mascotAnim.frameCount;
            mascotAnim.draw(g, frameIdx, (scratchVector[0] < 0 ? -(-scratchVector[0] >> 16) : scratchVector[0] >> 16)
                    - (mascotAnim.getWidth(frameIdx) >> 1), (scratchVector[1] < 0 ? -(-scratchVector[1] >> 16) : scratchVector[1] >> 16)
                    - mascotAnim.getHeight(frameIdx) + 0);
        }
    }

    private static void drawTextAt(Graphics g, String text, int x, int y) {
        // Right-aligns the text to x and centres it vertically on y.
        short w = MenuScreen.smallFont.stringWidth(text);
        short h = MenuScreen.smallFont.getHeight();
        MenuScreen.smallFont.drawString(g, text, x - w, y - (h >> 1), screenClip);
    }

    private static void showTutorialText(int newState) {
        // Sets the panel text for the new state and usually makes the tutorial wait for a key.
        // Bowling steps use different text, and the pre-delivery text depends on ballsThisInnings
        // 1 to 3.
        tutorialPanel.clear();
        boolean bowling = gameState.inningsIndex == 1;

        switch (newState) {
        case MatchState.STATE_PRE_DELIVERY:
            if (bowling) {
                switch (gameState.ballsThisInnings) {
                case 1:
                    tutorialPanel.append(MenuScreen.smallFont, "BOWL 1 OF 3\n\nSPIN BALLS CHANGE DIRECTION ON THE FIRST BOUNCE - THE SLOWEST BALL TYPE.");
                    break;
                case 2:
                    tutorialPanel.append(MenuScreen.smallFont, "BOWL 2 OF 3\n\nSEAM BALLS ARE FAST AND SWERVE IN THE AIR - HARD TO PREDICT.\n\nBALLS WHICH HIT THE EDGES OF THE BAT ARE HIT AT AN ANGLE.");
                    break;
                case 3:
                    tutorialPanel.append(MenuScreen.smallFont, "BOWL 3 OF 3\n\nFAST BALLS LEAVE LITTLE REACTION TIME AND CANNOT BE HIT WITH THE EDGES OF THE BAT.\n\nBALLS WHICH HIT THE CENTRE OF THE BAT WILL GO STRAIGHT FORWARD.");
                    break;
                default:
                    break;
                }
            } else {
                switch (gameState.ballsThisInnings) {
                case 1:
                    tutorialPanel.append(MenuScreen.smallFont, "BAT 1 OF 3\n\nSPIN BALLS CHANGE DIRECTION ON THE FIRST BOUNCE.\n\nRELEASE FIRE BEFORE THE BALL REACHES THE BAT OR YOU WILL FUMBLE THE SHOT");
                    break;
                case 2:
                    tutorialPanel.append(MenuScreen.smallFont, "BAT 2 OF 3\n\nSEAM BALLS ARE FAST AND SWERVE IN THE AIR - HARD TO PREDICT.\n\nIF THE BATTER GETS HIT, HE LOSES SUPER-SHOT POWER AND MAY DEFLECT THE BALL INTO THE WICKETS.");
                    break;
                case 3:
                    tutorialPanel.append(MenuScreen.smallFont, "BAT 3 OF 3\n\nFAST BALLS FLY STRAIGHT BUT CANNOT BE HIT WITH THE EDGES OF THE BAT.\n\nIF THE BALL LANDS NEAR TO THE BOWLER YOU MAY BE CAUGHT OUT");
                    break;
                default:
                    break;
                }
            }
            tutorialWaiting = true;
            break;
        case MatchState.STATE_CHOOSE_BALL:
            if (bowling) {
                tutorialPanel.append(MenuScreen.smallFont, "PRESS 5 OR FIRE TO CHOOSE BOWL TYPE");
                tutorialWaiting = true;
            }
            break;
        case MatchState.STATE_RUN_UP:
            tutorialPanel.append(MenuScreen.smallFont, bowling ? "JOYSTICK OR 2468 TO MOVE BALL BOUNCE AIM POSITION" : "JOYSTICK OR 2468 TO MOVE BATTER TO INTERCEPT BALL");
            tutorialWaiting = true;
            break;
        case MatchState.STATE_BAT:
            if (!bowling) {
                tutorialPanel.append(MenuScreen.smallFont, "HOLD 5 OR FIRE TO POWER UP SHOT. RELEASE KEY WHEN THE POWER REACHES THE DESIRED AMOUNT.");
                tutorialWaiting = true;
            }
            break;
        case MatchState.STATE_TUTORIAL_WELCOME:
            tutorialPanel.append(MenuScreen.smallFont, "WELCOME TO THE TUTORIAL.\n\nHERE WE'LL GO THROUGH THE KEY PRESSES AND ON SCREEN ACTION, JUST SIT BACK AND WATCH\n\nPRESS FIRE OR 5 TO MOVE ONTO THE NEXT SCREEN.");
            tutorialWaiting = true;
            break;
        case MatchState.STATE_TUTORIAL_SCORE:
            tutorialPanel.append(MenuScreen.smallFont, "RUNS SCORED.\n\nTHIS INDICATES THE RUNS YOU HAVE VS YOUR OPPONENT");
            tutorialWaiting = true;
            break;
        case MatchState.STATE_TUTORIAL_WICKETS:
            tutorialPanel.append(MenuScreen.smallFont, "NUMBER OF WICKETS.\nYOU START WITH 3.\n\nEACH TIME YOU ARE BOWLED OUT OR CAUGHT YOU LOSE A WICKET!");
            tutorialWaiting = true;
            break;
        case MatchState.STATE_TUTORIAL_SUPER_SHOT:
            tutorialPanel.append(MenuScreen.smallFont, "THIS IS THE SUPER SHOT POWER BAR:\n\nSCORING 4'S AND 6'S FILLS THE POWER UP.\nWHEN FULL A SUPER SHOT CAN BE MADE FOR MORE POINTS");
            tutorialWaiting = true;
            break;
        case MatchState.STATE_TUTORIAL_SUPER_BALL:
            tutorialPanel.append(MenuScreen.smallFont, "THIS IS THE SUPER BALL POWER BAR:\n\nTHIS FILLS UP WITH EACH BOWLED NEAR MISS OR 0 SCORED.\nWHEN FULL A SUPER BOWL CAN BE MADE");
            tutorialWaiting = true;
            break;
        case MatchState.STATE_TUTORIAL_SHOT_AIM:
            tutorialPanel.append(MenuScreen.smallFont, "WHEN BATTING YOU CAN DIRECT YOUR SHOTS \nBY PRESSING\nLEFT, UP OR RIGHT\nAFTER RELEASING FIRE");
            tutorialWaiting = true;
            break;
        default:
            break;
        }
        // The panel spans the full width and the middle six eighths. It moves to the top while
        // gameState.state is RUN_UP in the bowling innings.
        tutorialPanel.bounds.x = 0;
        tutorialPanel.bounds.y = (short)(screenHeight / 8);
        tutorialPanel.bounds.width   = (short)screenWidth;
        tutorialPanel.bounds.height  = (short)(screenHeight * 6 / 8);

        if (bowling && gameState.state == MatchState.STATE_RUN_UP) tutorialPanel.bounds.y = 0;

        tutorialPanel.layout();
    }

    private static void drawTutorialPanel(Graphics g) {
        // The panel is hidden during play states unless the tutorial is waiting for a key.
        if (!tutorialWaiting && gameState.state < MatchState.STATE_TUTORIAL_WELCOME) {
            return;
        }
        try {
            // A strip of the menu background sits behind the text, or a solid fill when there is
            // no image. Drawing errors here are ignored.
            if (GameApp2.menuScreen.backgroundImage != null) {
                g.drawRegion(GameApp2.menuScreen.backgroundImage, 0, tutorialPanel.bounds.y + tutorialPanel.textBounds.y - 4, GameApp2.menuScreen.backgroundImage.getWidth() < screenWidth ? GameApp2.menuScreen.backgroundImage.getWidth() : screenWidth, tutorialPanel.textBounds.height + 20, 0, 0, tutorialPanel.bounds.y + tutorialPanel.textBounds.y - 18, 20);
            } else {
                if (Sprite.clipDirty) {
                    g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                    Sprite.clipDirty = false;
                }
                ColorUtil.setColor(g, GameApp2.menuScreen.backgroundColor);
                g.fillRect(0, tutorialPanel.bounds.y + tutorialPanel.textBounds.y - 4, screenWidth, tutorialPanel.textBounds.height + 16);
            }
        } catch (Exception e) {
        }
        tutorialPanel.paint(g);
        // Banners frame the text above and below. The header reads DEMONSTRATION in play states,
        // TUTORIAL on the welcome screen and GAME DISPLAY on the later info states.
        int headerY = tutorialPanel.bounds.y + tutorialPanel.textBounds.y - MenuScreen.bannerSprite.getHeight(0) - 2;
        MenuScreen.bannerSprite.draw(g, 0, 0, headerY);
        int textY = headerY + (MenuScreen.bannerSprite.getHeight(0) - MenuScreen.smallFont.getHeight() >> 1);
        if (gameState.state <= MatchState.STATE_RESULT) drawCenteredText(g, MenuScreen.smallFont, "DEMONSTRATION", textY);
        if (gameState.state == MatchState.STATE_TUTORIAL_WELCOME) drawCenteredText(g, MenuScreen.smallFont, "TUTORIAL", textY);
        if (gameState.state > MatchState.STATE_TUTORIAL_WELCOME) drawCenteredText(g, MenuScreen.smallFont, "GAME DISPLAY", textY);
        int ptrY = tutorialPanel.bounds.y + tutorialPanel.textBounds.y + tutorialPanel.textBounds.height + 4;
        MenuScreen.bannerSprite.draw(g, 0, 0, ptrY);
    }

    private static void drawPointer(Graphics g, int x, int y) {
        if (Sprite.clipDirty) {
            g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            Sprite.clipDirty = false;
        }
        // Draws a triangle from a 16-pixel base at the centre of the tutorial text to the target
        // point, so tutorialPanel must already be laid out.
        int baseY = tutorialPanel.bounds.y + tutorialPanel.textBounds.y + tutorialPanel.textBounds.height / 2;
        ColorUtil.setColor(g, 16776960);
        g.fillTriangle((screenWidth >> 1) - 8, baseY, (screenWidth >> 1) + 8, baseY, x, y);
    }

    private void drawTutorialDiagram(Graphics g) {
        // States that break out of the switch reach drawTutorialPanel at the end; states that
        // return either skip the panel or have already drawn it.
        switch (gameState.state) {
        case MatchState.STATE_PRE_DELIVERY:
            drawTutorialPanel(g);
            return;
        case MatchState.STATE_CHOOSE_BALL:
            if (gameState.inningsIndex == 1) {
                // Three wedges beside the ball power bar: seam at the top, fast in the middle and
                // spin at the bottom.
                int x = ballPowerBar.bounds.x - 2;
                int leftX = x - scaleX(16);
                short y = ballPowerBar.bounds.y;
                int y2 = ballPowerBar.bounds.y + ballPowerBar.bounds.height;
                int midIconY = y + (ballPowerBar.bounds.height >> 1);
                int topY = midIconY - scaleY(4);
                int bottomY = midIconY + scaleY(4);
                if (Sprite.clipDirty) {
                    g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                    Sprite.clipDirty = false;
                }
                ColorUtil.setColor(g, 65280);
                g.fillTriangle(leftX, y, x, y, x, topY);
                drawTextAt(g, "SEAM BALL", leftX, (y * 2 + topY) / 3);
                ColorUtil.setColor(g, 16776960);
                g.fillTriangle(leftX, midIconY, x, topY, x, bottomY);
                drawTextAt(g, "FAST BALL", leftX, midIconY);
                ColorUtil.setColor(g, 255);
                g.fillTriangle(x, bottomY, x, y2, leftX, y2);
                drawTextAt(g, "SPIN BALL", leftX, (bottomY + y2 * 2) / 3);
                break;
            }
            return;
        case MatchState.STATE_RUN_UP:
            drawTutorialPanel(g);
            return;
        case MatchState.STATE_BAT: {
            if (gameState.inningsIndex == 1) {
                return;
            }
            // POWER wedge beside the bat bar, shown only while the human bats.
            int leftX = batPowerBar.bounds.x + batPowerBar.bounds.width + 2;
            int rightX = leftX + scaleX(16);
            short midY = batPowerBar.bounds.y;
            int bottomY = batPowerBar.bounds.y + batPowerBar.bounds.height;
            if (Sprite.clipDirty) {
                g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                Sprite.clipDirty = false;
            }
            ColorUtil.setColor(g, 16383);
            g.fillTriangle(leftX, midY, rightX, midY, leftX, bottomY);
            MenuScreen.smallFont.drawString(g, "POWER", leftX, midY - (MenuScreen.smallFont.getHeight() >> 1), screenClip);
            break;
        }
        case MatchState.STATE_TUTORIAL_WELCOME:
        case MatchState.STATE_TUTORIAL_SCORE:
        case MatchState.STATE_TUTORIAL_WICKETS:
        case MatchState.STATE_TUTORIAL_SUPER_SHOT:
        case MatchState.STATE_TUTORIAL_SUPER_BALL:
        case MatchState.STATE_TUTORIAL_SHOT_AIM:
            break;
        default:
            return;
        }
        drawTutorialPanel(g);
    }

    private void drawGameScene(Graphics g) {
        // Scene for every camera other than preset 0. The ball is drawn in one layer, and the
        // stumps, aim and countdown layers of the play scene are left out.
        drawSky(g);
        drawTrails(g);
        drawSplashEffect(g);
        drawFielders(g);
        if (cameraIndex == 0) {
            drawBatter(g);
        }
        drawBallShadow(g);
        // After 2.0 into the result, deliveries with more than 4 runs or any hits replay the
        // ball's path along the trail at a quarter of the elapsed time.
        if (gameState.state == MatchState.STATE_RESULT && gameState.stateTicks > 131072 && (gameState.lastDeliveryRuns > 4 || gameState.hitCount > 0)) {
            setCameraSegment((gameState.stateTicks - 131072) / 4);
            drawTrajectory(g);
        }
        // Bonus arrows show in game mode 1 or once bonus runs are scored. The bonus text stays
        // until RESULT.
        if (MenuScreen.gameMode == 1 || gameState.extraRuns > 0) {
            drawBonusHighlight(g);
            if (gameState.state < MatchState.STATE_RESULT) {
                bonusDialog.paint(g);
            }
        }
        drawFloatingTexts(g);
        drawScoreboard(g);
        drawDustEffect(g);
        drawHitEffect(g);
    }

    private void drawSummaryScene(Graphics g) {
        // Replay scene: sets up the follow camera, resets the bails at segment 0 and knocks them
        // off when the replay reaches savedBallIndex for result type 2, then draws the meshes,
        // trail and ball over a background.
        updateCameraFollow(gameState.timeRatio());
        if (currentSegment == 0) {
            resetBails();
        }
        if (stumpsDamage == 0 && currentSegment == gameState.savedBallIndex && gameState.resultType == 2) {
            startBailsFlying();
        }
        if (GameApp2.menuScreen.backgroundImage == null) {
            if (Sprite.clipDirty) {
                g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                Sprite.clipDirty = false;
            }
            ColorUtil.setColor(g, 4934560);
            g.fillRect(0, 0, screenWidth, screenHeight);
        } else {
            if (Sprite.clipDirty) {
                g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                Sprite.clipDirty = false;
            }
            g.drawImage(GameApp2.menuScreen.backgroundImage, 0, 0, 20);
        }
        drawStumpModel(g);
        drawTrajectory(g);
        drawModels(g);
        drawBallShadow(g);
        drawMessageAt(g, screenHeight >> 3);
        drawBonusLabel(g);
        if (blinkOn) {
            replayAnim.draw(g, 0, screenWidth - replayAnim.getWidth(0) - scaleX(8), screenHeight - replayAnim.getHeight(0) - scaleY(8));
        }
    }

    private static void drawSky(Graphics g) {
        // Draws the camera background when one is loaded, otherwise a flat fill.
        if (camImage != null) {
            if (Sprite.clipDirty) {
                g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                Sprite.clipDirty = false;
            }
            g.drawImage(camImage, 0, 0, 20);
            return;
        }
        if (Sprite.clipDirty) {
            g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            Sprite.clipDirty = false;
        }
        ColorUtil.setColor(g, 3162270);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private void drawPlayScene(Graphics g) {
        // Preset-0 scene painted back to front. The ball is drawn in the one layer that matches
        // its y: before the fielders, between them and the batter, between the batter and the
        // stumps, or after the stumps, so it overlaps each figure by depth.
        drawSky(g);
        if (gameState.state <= MatchState.STATE_REPLAY) {
            drawTrails(g);
            // A ball short of the line point is drawn under the fielders.
            if (gameState.state >= MatchState.STATE_BAT && gameState.ballPos[1] < gameState.ballAtLine[1]) {
                drawBallShadow(g);
            }
            drawFielders(g);
            drawSplashEffect(g);
            if (cameraIndex == 0) {
                drawMascot(g);
                drawAimArrow(g);
            }
            if (gameState.state >= MatchState.STATE_BAT && gameState.ballPos[1] > gameState.ballAtLine[1] && gameState.ballPos[1] < gameState.batterPos[1]) {
                drawBallShadow(g);
            }
            if (gameState.state == MatchState.STATE_RESULT && gameState.stateTicks > 131072 && (gameState.lastDeliveryRuns > 4 || gameState.hitCount > 0)) {
                setCameraSegment((gameState.stateTicks - 131072) / 4);
                drawTrajectory(g);
            }
            if (cameraIndex == 0) {
                drawBatter(g);
            }
            if (gameState.state >= MatchState.STATE_BAT && gameState.ballPos[1] > gameState.batterPos[1] && gameState.ballPos[1] < MatchState.stumpsPosition[1]) {
                drawBallShadow(g);
            }
            if (cameraIndex == 0) {
                drawStumps(g);
                drawAimCursor(g);
            }
            if (gameState.state >= MatchState.STATE_BAT && gameState.ballPos[1] > MatchState.stumpsPosition[1]) {
                drawBallShadow(g);
            }
            if (MenuScreen.gameMode == 1 || gameState.extraRuns > 0) {
                drawBonusHighlight(g);
                if (gameState.state < MatchState.STATE_RESULT) {
                    bonusDialog.paint(g);
                }
            }
            drawFloatingTexts(g);
            if (gameState.inningsIndex == 0 && gameState.state >= MatchState.STATE_RUN_UP && gameState.state <= MatchState.STATE_BAT) {
                drawCountdown(g);
            }
        }
        drawScoreboard(g);
        drawDustEffect(g);
        drawHitEffect(g);
        if (tutorialMode) {
            drawTutorialDiagram(g);
        }
    }

    private static void drawCenteredText(Graphics g, BitmapFont font, String text, int y) {
        // screenWidth − textW >> 1 groups as (screenWidth − textW) >> 1.
        short textW = font.stringWidth(text);
        font.drawString(g, text, screenWidth - textW >> 1, y, screenClip);
    }

    /**
     * Same centring, shifted by baseX, which drawCountdown uses to slide text sideways.
     */
    private static void drawCenteredText(Graphics g, BitmapFont font, String text, int baseX, int y) {
        short textW = font.stringWidth(text);
        font.drawString(g, text, baseX + (screenWidth - textW >> 1), y, screenClip);
    }

    /**
     * Right-aligned on the bottom edge; a larger yOffset pushes the text down and off screen.
     */
    private static void drawRightText(Graphics g, BitmapFont font, String text, int yOffset) {
        short textW = font.stringWidth(text);
        short height = font.getHeight();
        font.drawString(g, text, (short)(screenWidth - textW), (short)(screenHeight - height + yOffset), GameScreen.screenClip);
    }

    public static void updateBonusText() {
        // Game mode 1 names the special object for the current over and its run value. Other modes
        // show the count of objects found, with singular wording for one.
        overDialog.clear();
        if (MenuScreen.gameMode == 1) {
            overDialog.append(MenuScreen.titleFont, MatchState.currentOver == 0 ? "SPECIAL BONUS OBJECT:" : "NEXT SPECIAL BONUS OBJECT:");
            overDialog.append(MenuScreen.titleFont, new StringBuffer().append("\n\n").append(gameState.objectDescription(MatchState.currentPatternValue())).append("\n+").append(gameState.runsFor(MatchState.currentPatternValue())).append(" RUNS").toString());
        } else {
            overDialog.append(MenuScreen.titleFont, "FIND THE HIDDEN BONUS OBJECTS.");
            int bonusCount;
            if ((bonusCount = gameState.countObjectsFound()) > 0) {
                overDialog.append(MenuScreen.titleFont, new StringBuffer().append("\n\n").append(bonusCount).append(bonusCount > 1 ? " OBJECTS FOUND" : " OBJECT FOUND").toString());
            }
        }
        overDialog.layout();
    }

    /** Render the full bonus-object list screen. */
    private void drawBonusScene(Graphics g) {
        // Bonus list view; paint selects preset 6 before calling it.
        drawSky(g);
        drawCenteredText(g, MenuScreen.titleFont, "BONUS OBJECTS", MenuScreen.titleFont.getHeight() >> 1);
        drawBonusIcons(g);
        drawTrails(g);
    }

    private void drawBonusIcons(Graphics g) {
        try {
            // Reveals icons over time: bonusListTime × 2 is how many may show, so 1.5 allows 3.
            // Once every qualifying icon is shown, overDialog appears when the allowance exceeds
            // their count by more than one; 3 icons need an allowance of 5, at 2.5.
            int drawn    = 0;
            int bonusIconsPerResult = bonusListTime * 2;
            bonusIconsPerResult = bonusIconsPerResult < 0 ? -(-bonusIconsPerResult >> 16) : bonusIconsPerResult >> 16;
            for (int idx = 0; idx < MatchState.objectValues.length; idx++) {
                if (drawn >= bonusIconsPerResult) {
                    return;
                }
                // Game mode 1 lists every bonus object; other modes list only those set in
                // outMask.
                if (gameState.isBonusObject(idx) && (MenuScreen.gameMode == 1
                    || MenuScreen.gameMode != 1
                    && (gameState.outMask & 1L << idx) != 0L)) {
                    // Objects without a positive value count toward the reveal but draw nothing.
                    if (MatchState.objectValues[idx] > 0) {
                        drawBonusIcon(g, idx,
                            (gameState.outMask & 1L << idx) != 0L,
                            gameState.hitIndex == idx || MenuScreen.gameMode == 1);
                    }
                    drawn++;
                }
            }
            if (bonusIconsPerResult > drawn + 1) {
                overDialog.paint(g);
                if (blinkOn) {
                    drawCenteredText(g, MenuScreen.smallFont, "PRESS 5 OR FIRE", screenHeight
                            - MenuScreen.smallFont.getHeight() * 3 / 2 - 30);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    private void drawBonusHighlight(Graphics g) {
        // Game mode 1 marks only the current special object. Other modes mark every found object
        // that has a value and bob the one last hit.
        if (MenuScreen.gameMode == 1) {
            int idx  = MatchState.currentPatternValue();
            drawBonusIcon(g, idx, (gameState.outMask & 1L << idx) != 0L, gameState.hitIndex == idx);
            return;
        }
        for (int idx = 0; idx < MatchState.objectValues.length; idx++) {
            if (MatchState.objectValues[idx] > 0
                && (gameState.outMask & 1L << idx) != 0L) {
                drawBonusIcon(g, idx, true, gameState.hitIndex == idx);
            }
        }
    }

    private void drawBonusIcon(Graphics g, int idx, boolean collected, boolean highlighted) {
        MatchState.fillRegionCenter(bonusPos, idx);
        // Objects beyond y −100.0 are hidden from presets 0 to 3.
        if (cameraIndex < 4 && bonusPos[1] < -6553600) {
            return;
        }
        // Doubling z raises the marker before it is projected.
        bonusPos[2]         = bonusPos[2] << 1;
        Renderer3D.projectVertex(projEnds[0], bonusPos);
        int screenX = (projEnds[0][0] < 0 ? -(-projEnds[0][0] >> 16) : projEnds[0][0] >> 16)
                - (arrowAnim.getWidth(0) >> 1);
        int screenY = (projEnds[0][1] < 0 ? -(-projEnds[0][1] >> 16) : projEnds[0][1] >> 16)
                - (arrowAnim.getHeight(0) >> 1);
        int bounce  = 0;
        if (highlighted) {
            // Highlighted arrows bob by (sin(phase) + 1) × scaleY(4), which ranges from 0 to twice
            // scaleY(4) pixels.
            int           pulseAmount  = (FixedMath.sin(phase) + 65536) * scaleY(4);
            bounce                   = pulseAmount < 0 ? -(-pulseAmount >> 16) : pulseAmount >> 16;
        }
        arrowAnim.draw(g, collected ? 0 : 1, screenX, screenY - bounce);
    }

    /** Main render callback each frame. */
    @Override
    public final void paint(Graphics g) {
        // Nothing is drawn while a camera image is loading. Otherwise one scene is chosen (the
        // bonus list, the replay, the preset-0 play scene or the other-preset scene), followed by
        // the prompt, pause and menu-hint overlays.
        if (GameApp2.loadingImage) return;
        if (bonusListActive) {
            setCamera(6);
            drawBonusScene(g);
        } else if (gameState.state == MatchState.STATE_REPLAY && !attractMode) {
            drawSummaryScene(g);
        } else if (cameraIndex == 0) {
            drawPlayScene(g);
        } else {
            drawGameScene(g);
        }
        // The continue prompt appears once the result has lasted its stateDuration.
        if (gameState.state == MatchState.STATE_RESULT && gameState.stateTicks > gameState.stateDuration
            && !tutorialMode && !paused && !bonusListActive && !attractMode) {
            drawCenteredText(g, MenuScreen.smallFont, "PRESS 5 OR FIRE", screenHeight - MenuScreen.smallFont.getHeight() * 3 / 2 - 30);
        }
        if (paused) {
            if (pausedByOther) {
                drawCenteredText(g, MenuScreen.smallFont, "GAME PAUSED", screenHeight - MenuScreen.smallFont.getHeight() >> 1);
                drawCenteredText(g, MenuScreen.smallFont, "BY OTHER PLAYER", screenHeight + MenuScreen.smallFont.getHeight() >> 1);
            } else {
                // The local menu animates and draws over the scene; the early return skips the
                // MENU hint while paused.
                menuRoot.update();
                MenuScreen.drawMenuBackdrop(g, menuRoot);
                menuRoot.paint(g);
            }
            return;
        }
        if (!bonusListActive && menuHintTime > 0) {
            menuHintTime -= GameApp2.frameDelta;
            menuHintTime = menuHintTime > 0 ? menuHintTime : 0;
            int animOffset  = 0;
            // During the hint's last 1.0 it slides down by up to one font height.
            if (menuHintTime < 65536) {
                int slide = (65536 - menuHintTime) * MenuScreen.smallFont.getHeight();
                animOffset = slide < 0 ? -(-slide >> 16) : slide >> 16;
            }
            drawRightText(g, MenuScreen.smallFont, "MENU", animOffset);
        }
    }

    @Override
    public final void keyPressed(int keyCode) {
        try {
            // Guards are checked in order: loading, attract mode with a time limit, closing the
            // bonus list, soft-key pause, menu navigation and clearing a tutorial wait. Each one
            // consumes the key before any gameplay handling.
            if (GameApp2.loadingImage) return;
            if (attractMode && gameState.timeLimit >= 0) {
                return;
            }
            if (bonusListActive && !paused) {
                bonusListActive = false;
                setCamera(0);
                return;
            }
            // keyState is read only after the base class has handled this key.
            super.keyPressed(keyCode);
            // Soft keys −7 and −11 open the local menu, even on top of a remote pause, which
            // pendingPause records.
            if ((keyCode == -7 || keyCode == -11) && (!paused || pausedByOther)) {
                paused        = true;
                pendingPause  = pausedByOther;
                pausedByOther = false;
                updateMusic();
                return;
            }
            if (paused && !pausedByOther) {
                menuRoot.handleKeys(keyState, -1);
                return;
            }
            if (tutorialWaiting && !paused) {
                tutorialWaiting = false;
                return;
            }
            // In the bowling innings, fire starts the ball bar, resolves a hit or flags a late
            // catch. In the batting innings it handles the swing.
            if (gameState.inningsIndex != 0 || gameState.isFielding) {
                if (gameState.inningsIndex == 1 && !gameState.isBowling) {
                    if (gameState.state == MatchState.STATE_RUN_UP && (keyState & 16) != 0) {
                        ballPowerBar.startAt(gameState.stateTicks);
                    }
                    if (gameState.batHit && (keyState & 16) != 0) {
                        gameState.checkHitResult();
                    }
                    if (gameState.batFailed && (keyState & 16) != 0
                        && gameState.state < MatchState.STATE_RESULT) {
                        gameState.fieldFlag = true;
                    }
                }
            } else {
                if (gameState.state == MatchState.STATE_RUN_UP && (keyState & 16) != 0) {
                    gameState.pressedEarly = true;
                    batterFrame    = 0;
                }
                if (gameState.state >= MatchState.STATE_BAT && gameState.state < MatchState.STATE_BALL_HIT && (keyState & 16) != 0
                    && batPowerBar.state == 0) {
                    gameState.pressedEarly     = false;
                    // Fire during the approach starts the bat bar at the ball's distance from the
                    // release point and the swing at frame 1. yawLevel holds 0.25 until the key is
                    // released.
                    batPowerBar.startAt(gameState.ballPos[1] - MatchState.releasePoint[1]);
                    batterFrame      = 1;
                    gameState.yawLevel = 16384;
                }
                // Direction keys count only while the bar runs and before the swing has connected.
                if (batPowerBar.state <= 0 || gameState.ballSwung) {
                    return;
                }
                if ((keyState & 2) != 0) {
                    // Repeated presses toggle between −1 and −2 (ON and PULL) or between 1 and 2
                    // (OFF and COVER); key bit 1 selects STRAIGHT.
                    if (gameState.batSwing == -1) {
                        gameState.batSwing = -2;
                    } else {
                        gameState.batSwing = -1;
                    }
                }
                if ((keyState & 4) != 0) {
                    if (gameState.batSwing == 1) {
                        gameState.batSwing = 2;
                    } else {
                        gameState.batSwing = 1;
                    }
                }
                if ((keyState & 1) != 0) {
                    gameState.batSwing = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        try {
            // keyState is captured before the base class updates it, so a change in the fire bit
            // (16) can be detected.
            int previousKeys = keyState;
            super.keyReleased(keyCode);
            // Releasing fire in the human batter's bat window stops a running bar and turns its
            // position into yawLevel.
            if (gameState.inningsIndex == 0 && !gameState.isFielding && gameState.state >= MatchState.STATE_BAT && gameState.state < MatchState.STATE_BALL_HIT && ((keyState ^ previousKeys) & 16) != 0) {
                if (batPowerBar.state == 1) {
                    batPowerBar.stopAt(gameState.ballPos[1] - MatchState.releasePoint[1]);
                }
                gameState.yawLevel = batPowerBar.computePosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveState(DataOutputStream out) {
        // Writes true and then the match snapshot only for an active match with playMode 0 and
        // gameMode at most 1; otherwise it writes just false. readState reads the fields in the
        // same order.
        try {
            if (isPlayActive() && MenuScreen.playMode == 0 && MenuScreen.gameMode <= 1) {
                out.writeBoolean(true);
                out.writeInt(gameState.pressure);
                out.writeInt(gameState.momentum);
                out.writeInt(gameState.runsPerInnings[0]);
                out.writeInt(gameState.runsPerInnings[1]);
                out.writeInt(gameState.wicketsLost);
                out.writeInt(gameState.ballsThisInnings);
                out.writeInt(gameState.inningsCount);
                out.writeInt(gameState.inningsIndex);
                out.writeLong(gameState.outMask);
                out.writeInt(gameState.hitIndex);
                out.writeInt(gameState.hitCount);
                out.writeInt(currentLevel);
                out.writeInt(VersusScreen.selectedPlayer);
                out.writeInt(MatchState.strategy);
                out.writeInt(MenuScreen.difficulty);
                out.writeInt(MenuScreen.gameMode);
                out.writeInt(MatchState.currentOver);
                // Nine stats per side, side 0 first.
                for (int idx = 0; idx < 2; idx++) {
                    out.writeInt(MatchStats.ballsFaced[idx]);
                    out.writeInt(MatchStats.ballsPerWicket[idx]);
                    out.writeInt(MatchStats.totalRuns[idx]);
                    out.writeInt(MatchStats.runRate[idx]);
                    out.writeInt(MatchStats.bowledWickets[idx]);
                    out.writeInt(MatchStats.catches[idx]);
                    out.writeInt(MatchStats.fours[idx]);
                    out.writeInt(MatchStats.sixes[idx]);
                    out.writeInt(MatchStats.objectHits[idx]);
                }
                out.writeBoolean(MenuScreen.inMatch);
            } else {
                out.writeBoolean(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void readState(DataInputStream in) {
        try {
            // Nothing more is read after a false flag.
            if (in.readBoolean()) {
                // The field order must match saveState exactly. startLevel(0) resets the match
                // before the saved values overwrite it.
                startLevel(0);
                gameState.pressure = in.readInt();
                gameState.momentum = in.readInt();
                gameState.runsPerInnings[0] = in.readInt();
                gameState.runsPerInnings[1] = in.readInt();
                gameState.wicketsLost = in.readInt();
                gameState.ballsThisInnings = in.readInt();
                gameState.inningsCount = in.readInt();
                gameState.inningsIndex = in.readInt();
                gameState.outMask = in.readLong();
                gameState.hitIndex = in.readInt();
                gameState.hitCount = in.readInt();
                currentLevel     = in.readInt();
                VersusScreen.selectedPlayer         = in.readInt();
                MatchState.strategy = in.readInt();
                MenuScreen.difficulty       = in.readInt();
                MenuScreen.gameMode       = in.readInt();
                MatchState.currentOver          = in.readInt();
                // The opponent tables are rebuilt from the restored selectedPlayer, which must be
                // at least 1.
                MatchState.opponentAttributes =  VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1];
                MatchState.fieldZoneWeights    =  VersusScreen.playerTraits[VersusScreen.selectedPlayer - 1];
                if (MenuScreen.gameMode == 1) {
                    // Three special objects per stage, picked by strategy.
                    MatchState.currentOverPattern =  MatchState.specialObjectPatterns[MenuScreen.difficulty * 3 + MatchState.strategy];
                }
                // The restored match resumes at PRE_DELIVERY.
                gameState.setState(MatchState.STATE_PRE_DELIVERY);
                for (int idx = 0; idx < 2; idx++) {
                    MatchStats.ballsFaced[idx] = in.readInt();
                    MatchStats.ballsPerWicket[idx] = in.readInt();
                    MatchStats.totalRuns[idx] = in.readInt();
                    MatchStats.runRate[idx] = in.readInt();
                    MatchStats.bowledWickets[idx] = in.readInt();
                    MatchStats.catches[idx] = in.readInt();
                    MatchStats.fours[idx] = in.readInt();
                    MatchStats.sixes[idx] = in.readInt();
                    MatchStats.objectHits[idx] = in.readInt();
                }
                MenuScreen.inMatch = in.readBoolean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Getters

    public static int[] getScratchVector() {
        // Returns the shared buffer itself, so callers write into the same array this class
        // projects into.
        return scratchVector;
    }

    public static Sprite getPowerupAnim() {
        return powerupAnim;
    }
}
