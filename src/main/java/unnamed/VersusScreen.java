/*
 * Runs the opponent-selection screen shown before a match: the user's portrait and name on the
 * left, the selected opponent's on the right, an animated vs image between them, a title row, and
 * a stat area that a scrollable description can cover. The static selectedPlayer is shared state.
 * selectPlayer keeps it in the reachable range, arrange and paint read it, and confirmSelection
 * hands the matching rows of playerAttributes and playerTraits to MatchState. open must run before
 * paint draws anything; it reloads the animation files that close unloads, then starts the
 * staggered slide-ins.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp2;

import javax.microedition.lcdui.Graphics;

public final class VersusScreen extends LayoutContainer
{
    public ImageCell vsSprite;
    public ImageCell leftPortrait;
    public ImageCell rightPortrait;
    /**
     * Background strips for the title row, the user's name row and the opponent's name row, in
     * that order.
     */
    public ImageCell[] panels = new ImageCell[3];
    public TextLabel titleLabel;
    public TextLabel leftNameLabel;
    public TextLabel rightNameLabel;
    public TextPanel descriptionPanel = new TextPanel();
    public Widget statBars;
    public static final String[] modeNames = new String[]{"QUICK MATCH", "WORLD TOUR", "PRACTICE"};
    /**
     * Index 0 is the user's name shown on the left; indices 1 to 9 are opponents and match
     * selectedPlayer.
     */
    public static final String[] playerNames = new String[]{"FREDDIE FLINTOFF", "THEO FOX", "MOHAN CHANDRA", "JACK ARMSTRONG",
            "DAN GRIMSTONE", "SAMUEL JUDD", "XAVIER MAJOO", "RYAN POWER",
            "RAMA RAZA", "LORD WILLOW"};
    /**
     * Indexed by selectedPlayer - 1, one entry per opponent.
     */
    public static final String[] playerDescriptions = new String[]{
        "AGE: 21\nHEIGHT: 5'9\nWEIGHT: 11 ST 3\nNATIONALITY: ENGLISH\n\nTHEO HAS JUST TURNED PROFESSIONAL BUT NEEDS TO IMPROVE HIS GAME IF HE'S GOING TO CHALLENGE AT THIS LEVEL. MAKES UP FOR HIS LACK OF ABILITY WITH SHEER DETERMINATION.\n\n",
        "AGE: 27\nHEIGHT: 5'11\nWEIGHT: 12 ST 5\nNATIONALITY:JAMAICAN\n\nMOHAN IS A BIT OF A LIGHTWEIGHT, HE IS NOT BAD WHEN IN BAT BUT HIS FIELDING IS POOR, HE STILL HAS MUCH TO LEARN.\n\n",
        "AGE: 28\nHEIGHT: 6'0\nWEIGHT: 11 ST 9\nNATIONALITY: NEW ZEALAND\n\nTHIS COMPETENT PLAYER IS EAGER TO PROVE HIMSELF. OFTEN UNDER RATED, JACK CAN HIT A MEAN SHOT, ONLY HIS CONSISTENCY LETS HIM DOWN.\n\n",
        "AGE: 32\nHEIGHT: 6'1\nWEIGHT: 13 ST 1\nNATIONALITY: SOUTH AFRICAN\n\nJOURNEYMAN DAN IS A REASONABLE ALROUNDER.  HONEST AND GUTSY HE GIVES 100% EVERY TIME.\n\n",
        "AGE: 30\nHEIGHT: 6'2\nWEIGHT: 12 ST 5\nNATIONALITY: AUSTRALIAN\n\nSAMUEL IS NOT THE MOST ACCURATE PLAYER, BUT HE IS RESILIENT AND ON HIS DAY HE CAN BEAT ANYONE.\n\n",
        "AGE: 33\nHEIGHT: 5'11\nWEIGHT: 12 ST\nNATIONALITY: INDIANI\n\nXAVIER  ALWAYS PLAYS WITH SHEER PASSION AND PUTS ON A BIT OF A SHOW FOR THE CROWDS. A MAVERICK OF THE BAT AND BALL HE IS NEVER DULL.\n\n",
        "AGE: 32\nHEIGHT: 6'1\nWEIGHT: 13 ST 4\nNATIONALITY: AUSTRALIAN\n\nDOGGED AND DETERMINED, RYAN HAS BEEN A MASTER AT CRICKET FOR MANY YEARS. HE MAKES A FORMIDABLE OPPONENT.\n\n",
        "AGE: 29\nHEIGHT: 6'3\nWEIGHT: 13 ST 6\nNATIONALITY: SRI LANKAN\n\nRAMA IS A FAST BOWL SPECIALIST THAT USES HIS AWSOME STRENGTH TO THE MAXIMUM, HIS BATTING IS JUST AS POWERFUL BUT SOMETIMES LACKS FOCUS.\n\n",
        "AGE: ?\nHEIGHT: 6'6\nWEIGHT: 16 ST 9\nNATIONALITY: ENGLISH?\n\nDEADLY IS ALL AREAS, THIS MAN MOUNTAIN WILL TAKE SOME BEATING, BUT IS HE MAN OR GHOST?\n\n"};
    /**
     * One row per opponent, indexed by selectedPlayer - 1. The rating getters read columns 3 and
     * 4, 5, 6 and 7, and 8, and confirmSelection passes the whole row to MatchState. playerTraits
     * is the parallel table passed on as field zone weights.
     */
    public static final int[][] playerAttributes = new int[][]{
        {100, 0, 0, 30,  45,  10, 65, 40, 10},
        {90,  10, 0, 40,  50,  20, 70, 55, 20},
        {70,  30, 0, 50,  55,  40, 75, 50, 30},
        {60,  20, 20, 75,  60,  60, 80, 55, 40},
        {55,  30, 15, 60,  65,  65, 85, 60, 50},
        {10,  70, 20, 85,  75,  75, 90, 70, 60},
        {30,  40, 30, 85,  90,  80, 92, 80, 70},
        {10,  60, 30, 90,  95,  90, 95, 90, 80},
        {10,  50, 40, 98,  100, 100,99, 95, 90}
    }, playerTraits = new int[][] {
        {0,  0,  0,  0,  0,  0, 50, 10, 0},
        {0, 0,  0,  0,  0,   0, 50, 25, 0},
        {0, 20, 0, 10,  0,  0, 30, 10, 0},
        {0,  10, 0,  0,  10,  10, 0,  30, 30},
        {0,  10, 0,  0,  10,  10, 0,  30, 30},
        {5,  20, 5, 0,   30, 0, 0,  30, 30},
        {0,  10, 5, 10,  5,  10, 2,  5, 1},
        {0,  10, 10, 10,  5,  10, 5,  1, 2},
        {10,  5,  10, 10, 10, 5, 20, 5, 2}
    };
    public static Sprite vsImage;
    public static Sprite portraitImage;
    /**
     * 1-based opponent index; selectPlayer wraps it into 1..the last reachable opponent.
     */
    public static int selectedPlayer = 1;
    /**
     * Pixel tops of the stacked rows, computed once in the constructor.
     */
    public int rowTop;
    public int titleRowBottom;
    public int nameRowTop;
    public int portraitBandTop;
    public int opponentRowTop;
    public int statBarsTop;
    public int rowHeight;
    public int gap;
    public int portraitHeight;
    public int barRowHeight;
    public static boolean descriptionVisible = false;
    /**
     * Gates paint: true only between open and close.
     */
    private static boolean active = false;

    public static AnimFile portraitAnim;
    public static AnimFile versusAnim;
    public static Sprite portraitFrame;
    private int animFrame = 0;
    /**
     * Millisecond countdowns: animTimer flips the arrow frame, vsTimer steps vsFrame down.
     */
    private int animTimer = 200;
    private int vsFrame = 99;
    private int vsTimer = 50;
    public static boolean portraitRendered = false;

    /**
     * Sums columns 6 and 7 of the opponent's row and scales by 65536/200, so a sum of 200 gives
     * 65536. The negative branch shifts the magnitude and restores the sign, and a locked opponent
     * gives 0. Example: opponent 1 has 65 + 40 = 105, giving 105 * 65536 / 200 = 34406.
     */
    public static int getFieldingRating(){
        if (VersusScreen.selectedPlayer > MenuScreen.unlockLimits[0]) return 0;
        return (VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][6] + VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][7] < 0 ? -(-(VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][6] + VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][7]) << 16) :
                (VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][6] + VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][7]) << 16) / 200;
    }

    /**
     * Same scale from columns 3 and 4: opponent 1 has 30 + 45 = 75, giving 24576.
     */
    public static int getBowlingRating(){
        if (VersusScreen.selectedPlayer > MenuScreen.unlockLimits[0]) return 0;
        return (VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][3] + VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][4] < 0 ? -(-(VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][3] + VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][4]) << 16) :
                (VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][3] + VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][4]) << 16) / 200;
    }

    /**
     * Column 5 over 100 on the same scale: opponent 1's 10 gives 6553.
     */
    public static int getPowerRating(){
        if (VersusScreen.selectedPlayer > MenuScreen.unlockLimits[0]) return 0;
        return (VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][5] < 0 ? -(-VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][5] << 16) :
                VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][5] << 16) / 100;
    }

    /**
     * Column 8 plus 10, over 85: opponent 1 gives 20 * 65536 / 85 = 15420.
     */
    public static int getStaminaRating(){
        if (VersusScreen.selectedPlayer > MenuScreen.unlockLimits[0]) return 0;
        return (VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][8] + 10 < 0 ? -(-(VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][8] + 10) << 16) :
                (VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1][8] + 10) << 16) / 85;
    }

    public VersusScreen()
    {
        super(2);
        portraitAnim = new AnimFile("/portraits.is.anim", false, false);
        VersusScreen.portraitImage = portraitAnim.getSprite("portrait");
        versusAnim = new AnimFile("/versus.is.anim", false, false);
        VersusScreen.vsImage = versusAnim.getSprite("vs");

        if (VersusScreen.portraitImage != null)
        {
            // Holds room for two portrait frames, twice the width of frame 0, which renderPortrait
            // fills.
            VersusScreen.portraitFrame = Sprite.create(VersusScreen.portraitImage.getWidth(0) << 1, VersusScreen.portraitImage.getHeight(0), 2);
        }

        if (VersusScreen.vsImage != null)
        {
            this.vsSprite = new ImageCell(VersusScreen.vsImage, 0);
        }

        if (VersusScreen.portraitImage != null)
        {
            this.leftPortrait = new FramedPortrait(VersusScreen.portraitImage, 0);
            // The left portrait is frame 0 and the right one the selected opponent's frame.
            this.rightPortrait = new FramedPortrait(VersusScreen.portraitImage, VersusScreen.selectedPlayer);
        }

        // MenuScreen.panelImage, titleFont and smallFont are used directly here, so they must
        // exist before construction.
        this.panels[0] = new ImageCell(MenuScreen.panelImage, 0);
        this.panels[1] = new ImageCell(MenuScreen.panelImage, 0);
        this.panels[2] = new ImageCell(MenuScreen.panelImage, 0);
        this.titleLabel = new TextLabel(MenuScreen.titleFont, "VERSUS");
        this.leftNameLabel = new TextLabel(MenuScreen.smallFont, VersusScreen.playerNames[0]);
        this.rightNameLabel = new TextLabel(MenuScreen.smallFont, VersusScreen.playerNames[VersusScreen.selectedPlayer]);
        this.rowHeight = MenuScreen.panelImage.getHeight(0);
        this.gap = 4;
        // The band is the portrait height plus gap above and below, 8 pixels extra with gap 4.
        this.portraitHeight = VersusScreen.portraitImage != null ? VersusScreen.portraitImage.getHeight(0) + (this.gap << 1) : 0;
        this.barRowHeight = MenuScreen.smallFont.getHeight() + 4;
        this.rowTop = 2;
        // Rows stack top to bottom: title, name row, portrait band, opponent name row, then the
        // stat bars. Each offset depends on the one before, so reordering these lines shifts the
        // whole layout.
        this.titleRowBottom = 4 + this.rowHeight;
        this.nameRowTop = this.titleRowBottom + BaseCanvas.scaleY(6);
        this.portraitBandTop = this.nameRowTop + this.rowHeight;
        this.opponentRowTop = this.portraitBandTop + this.portraitHeight;
        this.statBarsTop = this.opponentRowTop + this.rowHeight;
        this.statBars = new StatBarsWidget(this);
        this.statBars.layout();
        // Each child is given the vertical midpoint of its row.
        this.addChild(this.titleLabel, this.rowTop + this.rowHeight / 2 + 0);
        this.addChild(this.leftNameLabel, this.nameRowTop + this.rowHeight / 2 + 0);
        if (VersusScreen.vsImage != null)
        {
            this.addChild(this.vsSprite, this.portraitBandTop + this.portraitHeight / 2);
        }

        this.addChild(this.rightNameLabel, this.opponentRowTop + this.rowHeight / 2 + 0);
        this.addChild(this.statBars, this.statBarsTop + this.statBars.bounds.height / 2);
        this.arrange();
        this.descriptionPanel.content.alignment = 1;
        // The description panel covers the stat bars area at full screen width and reaches down to
        // the soft keys' top plus 4 pixels.
        this.descriptionPanel.bounds.x = this.statBars.bounds.x;
        this.descriptionPanel.bounds.y = this.statBars.bounds.y;
        this.descriptionPanel.bounds.width = (short)BaseCanvas.screenWidth;
        this.descriptionPanel.bounds.height = (short)(BaseCanvas.screenHeight - this.statBars.bounds.y - MenuScreen.softKeys.height + 4);
        this.descriptionPanel.content.setText(MenuScreen.smallFont, VersusScreen.playerDescriptions[VersusScreen.selectedPlayer - 1]);
        this.descriptionPanel.arrange();
    }

    /**
     * Load failures are printed and otherwise ignored.
     */
    private static void reloadAll()
    {
        try
        {
            portraitAnim.load();
            versusAnim.load();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of reloadAll: close calls this and open calls reloadAll.
     */
    private static void releaseAll()
    {
        try
        {
            portraitAnim.unload();
            versusAnim.unload();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called when the screen is shown: reloads images released in close, then staggers the
     * slide-ins by their delays.
     */
    public final void open()
    {
        descriptionVisible = false;
        VersusScreen.reloadAll();
        this.arrange();
        super.update();
        // Reapplies the current selection so it is wrapped back into range and the name,
        // description and right portrait match it.
        this.selectPlayer(selectedPlayer);
        MenuScreen.slideIn(this.panels[0], 16, 0, 250);
        MenuScreen.slideIn(this.titleLabel, 18, 700, 300);
        MenuScreen.slideIn(this.panels[1], 16, 200, 500);
        MenuScreen.slideIn(this.panels[2], 16, 400, 500);
        MenuScreen.slideIn(this.statBars, 19, 1200, 750);
        MenuScreen.slideIn(this.leftNameLabel, 16, 900, 350);

        if (this.leftPortrait != null)
        {
            MenuScreen.slideIn(this.leftPortrait, 16, 900, 350);
        }

        MenuScreen.slideIn(this.rightNameLabel, 17, 1200, 350);

        if (this.rightPortrait != null)
        {
            MenuScreen.slideIn(this.rightPortrait, 17, 1200, 350);
        }

        if (VersusScreen.vsImage != null)
        {
            // vsFrame starts at frameCount, one past the last frame, behind a 1250 ms wait. After
            // that, paint steps it down one frame per 50 ms and holds it at 0.
            this.vsFrame = VersusScreen.vsImage.frameCount;
            this.vsSprite.index = this.vsFrame;
            this.vsTimer = 1250;
        }

        active = true;
    }

    public final void close()
    {
        active = false;
        // active is cleared first so paint stops drawing before the images are released.
        super.close();
        VersusScreen.releaseAll();
    }

    public final void arrange()
    {
        super.arrange();
        // The title shows the mode name, except in mode 1 where it shows the difficulty name.
        if (MenuScreen.gameMode != 1)
        {
            this.titleLabel.setText(VersusScreen.modeNames[MenuScreen.gameMode]);
        }
        else
        {
            this.titleLabel.setText(MenuScreen.difficultyNames[MenuScreen.difficulty]);
        }

        this.rightNameLabel.setText(VersusScreen.playerNames[VersusScreen.selectedPlayer]);
        if (VersusScreen.portraitImage != null)
        {
            // Portraits are centred at one fifth and four fifths of the screen width and on the
            // band's midpoint; both positions use leftPortrait's size.
            this.leftPortrait.bounds.x = (short)(BaseCanvas.screenWidth / 5 - this.leftPortrait.bounds.width / 2);
            this.leftPortrait.bounds.y = (short)(this.portraitBandTop + this.portraitHeight / 2 - this.leftPortrait.bounds.height / 2);
            this.rightPortrait.bounds.x = (short)(4 * BaseCanvas.screenWidth / 5 - this.leftPortrait.bounds.width / 2);
            this.rightPortrait.bounds.y = (short)(this.portraitBandTop + this.portraitHeight / 2 - this.leftPortrait.bounds.height / 2);
            // Frame 10 is shown in place of a locked opponent's portrait.
            this.rightPortrait.index = VersusScreen.selectedPlayer > MenuScreen.unlockLimits[0] ? 10 : VersusScreen.selectedPlayer;
        }

        // Panels sit at the left edge on the tops of their rows.
        this.panels[0].bounds.x = 0;
        this.panels[0].bounds.y = (short)this.rowTop;
        this.panels[1].bounds.x = 0;
        this.panels[1].bounds.y = (short)this.nameRowTop;
        this.panels[2].bounds.x = 0;
        this.panels[2].bounds.y = (short)this.opponentRowTop;
    }

    public final void paint(final Graphics graphics)
    {
        if (active == false)
            return;

        // The description is painted first, so panels, labels and portraits are drawn over it.
        if (VersusScreen.descriptionVisible)
        {
            // The scroll step is derived from GameApp2.offset with its sign handled separately;
            // key bit 1 held scrolls by it, bit 8 by its negation.
            int scroll = ((GameApp2.offset ^ 8388608) & 134217728) != 0 ? -(int)(-GameApp2.offset * 8388608L >> 16) : (int)(GameApp2.offset * 8388608L >> 16);
            if ((MenuScreen.keyState & 1) != 0)
                this.descriptionPanel.content.scrollBy(scroll);
            else if ((MenuScreen.keyState & 8) != 0)
                this.descriptionPanel.content.scrollBy(-scroll);

            this.descriptionPanel.scrollBar.setOffset(-this.descriptionPanel.content.textBounds.height);
            this.descriptionPanel.paint(graphics);
        }

        this.panels[0].paint(graphics);
        this.panels[1].paint(graphics);
        // The opponent row panel uses frame 1 for a locked opponent and frame 0 otherwise.
        this.panels[2].index = VersusScreen.selectedPlayer > MenuScreen.unlockLimits[0] ? 1 : 0;
        this.panels[2].paint(graphics);
        super.paint(graphics);
        if (VersusScreen.portraitImage != null)
        {
            this.leftPortrait.paint(graphics);
            this.rightPortrait.paint(graphics);
        }

        if (VersusScreen.vsImage != null)
        {
            // At most one frame step per paint, since the timer gains only 50 ms per step. Example
            // with frameCount 10: 1250 ms after open the index drops from 10 to 9, and it reaches
            // 0 450 ms later.
            this.vsTimer -= GameApp2.deltaTime;
            if (this.vsTimer < 0)
            {
                this.vsTimer += 50;
                --this.vsFrame;
                this.vsFrame = this.vsFrame < 0 ? 0 : (this.vsFrame > VersusScreen.vsImage.frameCount - 1 ? VersusScreen.vsImage.frameCount - 1 : this.vsFrame);
                this.vsSprite.index = this.vsFrame;
            }
        }

        // Arrows around the opponent name are drawn only in the modes where handleKeys lets the
        // user cycle opponents.
        if (MenuScreen.gameMode != 1)
        {
            this.animTimer -= GameApp2.deltaTime;

            if (this.animTimer < 0)
            {
                this.animTimer += 200;
                // Alternates arrow frames 0 and 1 every 200 ms.
                this.animFrame = 1 - this.animFrame;
            }

            // Arrows sit 2 pixels outside either side of the name label, centred on it vertically.
            MenuScreen.leftArrow.draw(graphics, this.animFrame, this.rightNameLabel.bounds.x - MenuScreen.leftArrow.getWidth(0) - 2, this.rightNameLabel.bounds.y + this.rightNameLabel.bounds.height / 2 - MenuScreen.leftArrow.getHeight(0) / 2);
            MenuScreen.rightArrow.draw(graphics, this.animFrame, this.rightNameLabel.bounds.x + this.rightNameLabel.bounds.width + 2, this.rightNameLabel.bounds.y + this.rightNameLabel.bounds.height / 2 - MenuScreen.rightArrow.getHeight(0) / 2);
        }
    }

    public static void renderPortrait()
    {
        if (VersusScreen.portraitFrame != null && VersusScreen.portraitImage != null)
        {
            // The animation file is loaded only for the copy and unloaded right after it.
            VersusScreen.portraitAnim.load();
            // Slot 0 gets the user's portrait and slot 1 the selected opponent's.
            VersusScreen.portraitFrame.copyFrame(VersusScreen.portraitImage, 0, 0);
            VersusScreen.portraitFrame.copyFrame(VersusScreen.portraitImage, VersusScreen.selectedPlayer, 1);
            portraitRendered = true;
            VersusScreen.portraitAnim.unload();
        }
    }

    public static void confirmSelection()
    {
        // Stores references to the opponent's rows, not copies, so MatchState shares the arrays
        // with these tables.
        if (VersusScreen.selectedPlayer > 0) {
            MatchState.opponentAttributes = VersusScreen.playerAttributes[VersusScreen.selectedPlayer - 1];
            MatchState.fieldZoneWeights = VersusScreen.playerTraits[VersusScreen.selectedPlayer - 1];
        }

        VersusScreen.renderPortrait();
        // In mode 0 each group of three opponents maps to one difficulty: opponents 1-3 give 0, 4-6
        // give 1, 7-9 give 2.
        if (MenuScreen.gameMode == 0)
            MenuScreen.difficulty = (VersusScreen.selectedPlayer - 1) / 3;

        // A locked opponent brings up the locked message except in mode 2; otherwise the soft keys
        // are refreshed.
        if (VersusScreen.selectedPlayer > MenuScreen.unlockLimits[0] && MenuScreen.gameMode != 2)
            MenuScreen.showLocked(VersusScreen.selectedPlayer);
        else
            MenuScreen.softKeys.refresh();
    }

    public final void selectPlayer(final int player)
    {
        // Last selectable index: one past the highest unlocked opponent, capped at 9. Example:
        // unlockLimits[0] = 3 gives 4, so opponent 4 can be reached but is shown as locked.
        final int lastUnlockedIndex = MenuScreen.unlockLimits[0] + 1 < playerNames.length - 1 ? MenuScreen.unlockLimits[0] + 1 : VersusScreen.playerNames.length - 1;
        VersusScreen.selectedPlayer = player;

        // Wraps within 1..lastUnlockedIndex: with a limit of 4, 0 becomes 4 and 5 becomes 1.
        while (VersusScreen.selectedPlayer < 1)
            VersusScreen.selectedPlayer += lastUnlockedIndex - 1 + 1;
        while (VersusScreen.selectedPlayer > lastUnlockedIndex)
            VersusScreen.selectedPlayer -= lastUnlockedIndex - 1 + 1;

        this.rightNameLabel.setText(VersusScreen.playerNames[VersusScreen.selectedPlayer]);
        this.descriptionPanel.content.reset();
        if (VersusScreen.selectedPlayer > MenuScreen.unlockLimits[0])
            this.descriptionPanel.content.setText(MenuScreen.smallFont, "OPPONENT IS LOCKED");
        else
            this.descriptionPanel.content.setText(MenuScreen.smallFont, VersusScreen.playerDescriptions[VersusScreen.selectedPlayer - 1]);

        // The panel is arranged for its new text, then the screen so the title, name and right
        // portrait frame follow the new selection.
        this.descriptionPanel.arrange();
        this.arrange();

    }

    public final boolean handleKeys(final int keys, final int value)
    {
        // Key bits 2 and 4 step to the previous and next opponent, except in mode 1.
        if (MenuScreen.gameMode != 1)
        {
            if ((keys & 2) != 0)
                this.selectPlayer(VersusScreen.selectedPlayer - 1);

            if ((keys & 4) != 0)
                this.selectPlayer(VersusScreen.selectedPlayer + 1);
        }

        // Keys reach the description panel only while it is shown.
        if (VersusScreen.descriptionVisible)
            this.descriptionPanel.handleKeys(keys, value);

        // Mask 528 confirms and bit 1024 toggles the description; every key is reported as
        // handled.
        if ((keys & 528) != 0)
            confirmSelection();

        if ((keys & 1024) != 0)
            VersusScreen.descriptionVisible = !VersusScreen.descriptionVisible;

        return true;
    }

}
