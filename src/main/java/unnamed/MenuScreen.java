/*
 * Runs the menu side of the game. loadAssets builds the fonts, sprites, four GameMenus and a fixed
 * table of ten MenuOverlay pages; show switches menuPage, lays out the page and starts slide-in
 * MoveAnimations that update steps through MenuManager. keyPressed routes the held-key bits by
 * game state and shown page: in the title state a key opens the sound question, and in the level
 * state keys drive dialogs, the versus page, menus, results, statistics, name entry and score
 * tables. showScore and showResult build the result text, may unlock an opponent and note a score
 * that ranks so name entry follows the statistics page. paint draws the background, the page
 * content with its extras, then the soft-key bar; writeSettings and readSettings handle the
 * settings in a fixed order.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp2;
import com.dorbeno.j2me.lib.sys.Application2;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen of the 176x220 game (GameApp2.menuScreen): logo, title, sound question, the menu
 * pages (main menu, game mode, difficulty, opponent select, options, score tables, dialogs) and
 * what follows a match (result, statistics, name entry). Its statics hold the menu fonts and
 * sprites and the settings and match set-up that the play screen reads.
 */
public final class MenuScreen extends GameScreen implements MenuListener {

    // --- Settings and match set-up ---
    public static boolean soundOn = false;
    /** A bowled wicket shows the replay scene (MatchState state 9). */
    public static boolean endOnWicket = false;
    /** 0 local play; other values are linked two-player play, which nothing here starts. */
    public static int playMode = 0;
    /** 0 QUICK MATCH, 1 WORLD TOUR, 2 PRACTICE (a 3-ball stage); VersusScreen.modeNames. */
    public static int gameMode = 0;
    /** Tier 0..2, also the venue the match is played at. */
    public static int difficulty = 0;
    /**
     * Row order matches tierMenu, so row i+1 sets difficulty i.
     */
    public static final String[] difficultyNames = new String[]{"EASY", "MEDIUM", "HARD"};
    /** [0] is the highest unlocked opponent (VersusScreen.selectedPlayer 1..9). */
    public static int[] unlockLimits = new int[]{1};
    public static boolean tutorialDone = false;
    /** A match was started from the menu and has not handed its result back yet. */
    public static boolean inMatch = false;
    /** The player's runs at the end of a match, handed to showScore. */
    public static int matchResult = 0;
    /** After the tutorial, go to altScreen (the page the player was heading for) instead of mainScreen. */
    public static boolean returnToAltScreen = false;

    // --- Fonts and sprites ---
    public static BitmapFont smallFont;
    public static BitmapFont titleFont;
    public static Sprite leftArrow;
    public static Sprite rightArrow;
    public static Sprite resultSprite;
    public static Sprite bannerSprite;
    public static Sprite panelImage;
    private static AnimFile smallFontAnims;
    private static AnimFile titleFontAnims;
    private static AnimFile menuAnims;
    public static SoftKeyBar softKeys = new SoftKeyBar();

    // --- Pages; menuPage indexes pages ---
    public static MenuOverlay mainScreen;
    public static MenuOverlay gameModePage;
    public static MenuOverlay tierPage;
    public static MenuOverlay versusPage;
    public static MenuOverlay optionsPage;
    public static MenuOverlay scoresPage;
    public static MenuOverlay dialogPage;
    public static MenuOverlay resultPage;
    public static MenuOverlay statsPage;
    public static MenuOverlay namePage;
    public static MenuOverlay altScreen;
    /**
     * Filled in loadAssets; show finds a page's slot by identity. Until then every slot is null,
     * so SoftKeyBar.refresh returns early.
     */
    static MenuOverlay[] pages = new MenuOverlay[10];
    public static int menuPage = 0;
    /** Slide-in kind of a page's content: 16 from the left, 17 right, 18 top, 19 bottom. */
    public static int transition = 16;

    /**
     * All four menus report to this screen as their listener; actionPerformed tells them apart by
     * identity.
     */
    private static GameMenu mainMenu = new GameMenu();
    private static GameMenu modeMenu = new GameMenu();
    private static GameMenu tierMenu = new GameMenu();
    private static GameMenu optionsMenu = new GameMenu();
    /**
     * Kept as fields because actionPerformed compares the chosen item against them.
     */
    private static MenuItem continueItem = new MenuItem(true);
    private static MenuItem playItem = new MenuItem(true);
    private static MenuItem tutorialItem = new MenuItem(true);
    private static MenuItem optionsItem = new MenuItem(true);
    private static MenuItem scoresItem = new MenuItem(true);
    private static MenuItem quitItem = new MenuItem(true);
    private static MenuItem soundItem = new MenuItem(true);
    private static MenuItem wicketItem = new MenuItem(true);
    private static TextDialog dialogText = new TextDialog();
    private static TextDialog resultText = new TextDialog();
    private static TextDialog namesText = new TextDialog();
    private static TextDialog scoresText = new TextDialog();
    private static TextDialog nameText = new TextDialog();
    private static MatchStats statsInfo;
    private static StatTableWidget statsTable;
    public static VersusScreen versusScreen;

    // dialog commands
    private static final int CMD_QUIT = 2;
    private static final int CMD_CLOSE = 3;
    private static final int CMD_SOUND_ON = 10;
    private static final int CMD_SOUND_OFF = 11;
    private static final int CMD_TUTORIAL = 12;
    private static final int CMD_NO_TUTORIAL = 13;
    private static int dialogYes = -1;
    private static int dialogNo = -1;

    // score waiting for a name, and the table the scores page shows
    private static HighScores pendingTable;
    private static int pendingScore;
    private static HighScores shownTable;
    /**
     * Three letters A..Z; showNameEntry resets only the cursor, so the previous name is the
     * starting value.
     */
    private static char[] nameChars = new char[]{'A', 'A', 'A'};
    private static int nameCursor = 0;

    public int backgroundColor = 0;
    public Image backgroundImage;
    /**
     * Until showTitleScreen sets this, keyPressed only records key bits and paint shows no key
     * prompt.
     */
    private boolean titleShown = false;
    private int blinkTime = 0;
    private boolean blinkOn = true;

    public MenuScreen() {
        ready = true;
    }

    public final void loadLogo(String path) {
        backgroundImage = AnimFile.loadImage(path);
    }

    /** Fonts first: the sprites, menus and the versus page are measured with them. */
    public final void loadAssets() {
        // Each font's archive is read right before its BitmapFont, since the constructor takes the
        // character list the archive just left behind.
        smallFontAnims = new AnimFile("/font_small.is.anim", true, true);
        smallFont = new BitmapFont(smallFontAnims, "font-small");
        titleFontAnims = new AnimFile("/font_title.is.anim", true, true);
        titleFont = new BitmapFont(titleFontAnims, "font-title");
        menuAnims = new AnimFile("/menu.is.anim", true, false);
        leftArrow = menuAnims.getSprite("arrow-left");
        rightArrow = menuAnims.getSprite("arrow-right");
        resultSprite = menuAnims.getSprite("result");
        bannerSprite = menuAnims.getSprite("banner");
        panelImage = menuAnims.getSprite("panel");
        // Four pixels of padding around the label line; the page area used below is the screen
        // height minus this bar.
        softKeys.height = smallFont.getHeight() + 4;

        // Row 0 of every menu is an unselectable title, so a selectable row's index minus 1 is its
        // choice.
        addItem(mainMenu, new MenuItem(false), titleFont, "MAIN MENU");
        addItem(mainMenu, continueItem, smallFont, "CONTINUE");
        addItem(mainMenu, playItem, smallFont, "PLAY");
        addItem(mainMenu, tutorialItem, smallFont, "TUTORIAL");
        addItem(mainMenu, optionsItem, smallFont, "OPTIONS");
        addItem(mainMenu, scoresItem, smallFont, "HIGH SCORES");
        addItem(mainMenu, quitItem, smallFont, "QUIT");
        addItem(modeMenu, new MenuItem(false), titleFont, "GAME MODE");
        // Mode rows follow modeNames, so row i+1 is gameMode i.
        for (int i = 0; i < VersusScreen.modeNames.length; i++) {
            addItem(modeMenu, new MenuItem(true), smallFont, VersusScreen.modeNames[i]);
        }
        addItem(tierMenu, new MenuItem(false), titleFont, "DIFFICULTY");
        for (int i = 0; i < difficultyNames.length; i++) {
            addItem(tierMenu, new MenuItem(true), smallFont, difficultyNames[i]);
        }
        addItem(optionsMenu, new MenuItem(false), titleFont, "OPTIONS");
        // Labels start empty; onMenuEvent fills them with the current setting values.
        addItem(optionsMenu, soundItem, smallFont, "");
        addItem(optionsMenu, wicketItem, smallFont, "");

        // the statics were made before the screen size was set
        mainMenu.bounds.width = modeMenu.bounds.width = tierMenu.bounds.width = optionsMenu.bounds.width = (short) screenWidth;
        mainMenu.gap = modeMenu.gap = tierMenu.gap = optionsMenu.gap = 3;
        dialogText.bounds.width = resultText.bounds.width = nameText.bounds.width = scoresText.bounds.width = (short) screenWidth;
        dialogText.lineHeight = nameText.lineHeight = namesText.lineHeight = scoresText.lineHeight = smallFont.getHeight() + 2;
        resultText.lineHeight = titleFont.getHeight() + 2;
        int pageHeight = screenHeight - softKeys.height;
        // The page content fields get their sizes here because they exist before the screen size
        // is known.
        dialogText.alignment = resultText.alignment = nameText.alignment = 3;
        dialogText.bounds.height = resultText.bounds.height = (short) pageHeight;
        // Half the page, leaving room under it for the letter cells paint draws.
        nameText.bounds.height = (short) (pageHeight / 2);
        // The names column starts at scaleX(24); scoresText shares its top and height and is
        // right-aligned by showScores.
        namesText.bounds.x = (short) scaleX(24);
        namesText.bounds.width = (short) (screenWidth - scaleX(48));
        namesText.bounds.y = scoresText.bounds.y = (short) (titleFont.getHeight() * 2);
        namesText.bounds.height = scoresText.bounds.height = (short) (pageHeight - namesText.bounds.y);
        // One MatchStats instance gives the table its row height; its mode switches between the
        // batting and bowling views.
        statsInfo = new MatchStats();
        statsInfo.rowHeight = smallFont.getHeight() + 2;
        statsTable = new StatTableWidget(statsInfo);
        statsTable.layout();
        // Centres the table in the page area above the soft-key bar.
        statsTable.bounds.y = (short) ((pageHeight - statsTable.bounds.height) / 2);

        versusScreen = new VersusScreen();

        // The second argument is where BACK goes; showDialog sets the dialog's parent, and a game
        // mode choice rewrites the versus page's parent.
        pages[0] = mainScreen = new MenuOverlay(mainMenu, null, "SELECT", null);
        pages[1] = gameModePage = new MenuOverlay(modeMenu, mainScreen, "SELECT", "BACK");
        pages[2] = tierPage = new MenuOverlay(tierMenu, gameModePage, "SELECT", "BACK");
        pages[3] = versusPage = new MenuOverlay(versusScreen, gameModePage, "SELECT", "INFO");
        pages[4] = optionsPage = new MenuOverlay(optionsMenu, mainScreen, "SELECT", "BACK");
        pages[5] = scoresPage = new MenuOverlay(namesText, mainScreen, "OK", "BACK");
        pages[6] = dialogPage = new MenuOverlay(dialogText, null, "YES", "NO");
        pages[7] = resultPage = new MenuOverlay(resultText, null, "OK", null);
        pages[8] = statsPage = new MenuOverlay(statsTable, null, "OK", null);
        pages[9] = namePage = new MenuOverlay(nameText, null, "OK", null);
        mainMenu.listener = modeMenu.listener = tierMenu.listener = optionsMenu.listener = this;
    }

    private static void addItem(GameMenu menu, MenuItem item, BitmapFont font, String text) {
        item.child = new TextLabel(font, text);
        menu.add(item);
    }

    public final void showTitleScreen() {
        backgroundImage = AnimFile.loadImage("/title.png");
        titleShown = true;
    }

    /** Entering the menu state: the menu background, and the menu music when it is not playing. */
    public final void onEnter() {
        backgroundImage = AnimFile.loadImage("/menu_bg.png");
        // Starts track 0 only when it is not already the current one, so re-entering the menu does
        // not restart the music.
        if (soundOn && SoundManager.currentIndex != 0) {
            SoundManager.queueTrack(0, 0, true);
        }
    }

    public final void onLeave() {
        // Snaps every running slide to its end so no widget is left off its resting place.
        MenuManager.finishAll();
        if (pages[menuPage] == versusPage) versusScreen.close();
    }

    public final void showMainMenu() {
        show(mainScreen, transition);
    }

    public final void openOverlay(MenuOverlay page) {
        show(page, transition);
    }

    /** Shows a page, its content sliding in as kind says; the versus page runs its own slide-ins. */
    public final void show(MenuOverlay page, int kind) {
        // slideIn offsets a widget from its current position, so any slide still running must be
        // finished first or the widget would start from a moved place.
        MenuManager.finishAll();
        if (pages[menuPage] == versusPage && page != versusPage) versusScreen.close();
        // A page missing from the table leaves menuPage unchanged.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == page) menuPage = i;
        }
        if (page.content instanceof GameMenu) {
            GameMenu menu = (GameMenu) page.content;
            // each menu opens on its first row
            menu.selectedIndex = -1;
            // Lays the menu out and centres it before the slides, so each row is offset from its
            // final position.
            onMenuEvent(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                // Rows slide in staggered: row 3 starts 225 after row 0, each taking 250.
                slideIn((MenuItem) menu.items.elementAt(i), kind, i * 75, 250);
            }
        } else if (page == versusPage) {
            versusScreen.open();
        } else {
            // Kind 0 makes slideIn return at once, so dialogs and similar pages appear without
            // motion.
            slideIn(page.content, kind, 0, 250);
        }
        // Soft-key labels follow the page just shown.
        softKeys.refresh();
    }

    /** Starts a MoveAnimation that brings w from off screen back to where it is now. */
    public static void slideIn(Widget w, int kind, int delay, int duration) {
        // Example: kind 16 on a 176-wide screen moves a widget at x 10 to -166, and the animation
        // moves it back by 176 to 10.
        int dx = kind == 16 ? BaseCanvas.screenWidth : kind == 17 ? -BaseCanvas.screenWidth : 0;
        int dy = kind == 18 ? BaseCanvas.screenHeight : kind == 19 ? -BaseCanvas.screenHeight : 0;
        // Kinds other than 16..19 leave the widget where it is.
        if (dx == 0 && dy == 0) return;
        w.bounds.x -= dx;
        w.bounds.y -= dy;
        MenuManager.addEffect(new MoveAnimation(delay, duration, w, 0, dx, dy));
    }

    private static void showDialog(String text, int yes, int no) {
        dialogYes = yes;
        dialogNo = no;
        // With no second command the dialog offers only OK on the left key.
        dialogPage.leftKey = no == -1 ? "OK" : "YES";
        dialogPage.rightKey = no == -1 ? null : "NO";
        // When a dialog replaces another dialog, the first one's parent is kept, so closing
        // returns to the page beneath rather than to a dialog.
        dialogPage.parent = pages[menuPage] == dialogPage ? dialogPage.parent : pages[menuPage];
        dialogText.setText(smallFont, text);
        // A static method, so it goes through the screen instance; kind 0 shows the dialog without
        // a slide.
        GameApp2.menuScreen.show(dialogPage, 0);
    }

    /** Confirming a locked opponent: says so, and OK goes back to the page it came from. */
    public static void showLocked(int player) {
        showDialog(VersusScreen.playerNames[player] + "\n\nOPPONENT IS LOCKED", CMD_CLOSE, -1);
    }

    public static void finishTutorial() {
        tutorialDone = true;
        GameApp2.saveAll();
    }

    private static void startTutorial() {
        inMatch = false;
        // Level -1 is the tutorial; inMatch stays false, since no match result is expected.
        GameApp2.playScreen.startLevel(-1);
        GameApp2.setState(GameApp2.SCREEN_GAME);
    }

    /** The venue is the tier. */
    private static void startMatch() {
        inMatch = true;
        // The difficulty doubles as the level index, so each tier plays at its own venue.
        GameApp2.playScreen.startLevel(difficulty);
        GameApp2.setState(GameApp2.SCREEN_GAME);
    }

    /** The page after the game mode: QUICK MATCH picks the opponent, the others a tier first. */
    private static MenuOverlay modeNextPage() {
        // WORLD TOUR and PRACTICE both go through the tier page.
        return gameMode == 0 ? versusPage : tierPage;
    }

    private void onCommand(int command) {
        switch (command) {
            case CMD_QUIT:
                Application2.instance.quit(true);
                break;
            case CMD_CLOSE:
                // CLOSE returns to the page the dialog covered.
                show(dialogPage.parent, 0);
                break;
            case CMD_SOUND_ON:
            case CMD_SOUND_OFF:
                // Answer to the first sound question: records the choice and hands over to
                // GameApp2.showMenu.
                soundOn = command == CMD_SOUND_ON;
                GameApp2.showMenu();
                break;
            case CMD_TUTORIAL:
                // The page the player was heading for is kept in altScreen so the tutorial's end
                // can go there.
                returnToAltScreen = true;
                altScreen = modeNextPage();
                startTutorial();
                break;
            case CMD_NO_TUTORIAL:
                // Declining also marks the tutorial done, so the question is not asked again.
                finishTutorial();
                show(modeNextPage(), transition);
                break;
            default:
                break;
        }
    }

    /** The main menu offers CONTINUE only while a match can be resumed; options show their values. */
    public final void onMenuEvent(MenuComponent menu) {
        if (menu == mainMenu) {
            // When CONTINUE becomes hidden, the layout below makes GameMenu.update move the
            // selection off it.
            continueItem.hidden = !CricketGame.isPlayActive();
        }
        if (menu == optionsMenu) {
            ((TextLabel) soundItem.child).setText(soundOn ? "SOUND: ON" : "SOUND: OFF");
            ((TextLabel) wicketItem.child).setText(endOnWicket ? "WICKET REPLAY: ON" : "WICKET REPLAY: OFF");
        }
        // Two passes: a layout at y 0 gives the height from the last row's bottom plus 4, then the
        // menu is centred in the page area and laid out again so its rows follow. Example: rows
        // ending at 120 give height 124, and on a 220 screen with a 14 bar y is 41.
        GameMenu m = (GameMenu) menu;
        m.bounds.y = 0;
        m.layout();
        MenuItem last = (MenuItem) m.items.elementAt(m.items.size() - 1);
        m.bounds.height = (short) (last.bounds.y + last.bounds.height + 4);
        m.bounds.y = (short) ((screenHeight - softKeys.height - m.bounds.height) / 2);
        m.layout();
    }

    public final void actionPerformed(MenuComponent menu, MenuItem item) {
        int index = ((GameMenu) menu).selectedIndex;
        if (menu == mainMenu) {
            if (item == continueItem) {
                // Resumes the running match without starting a level.
                GameApp2.setState(GameApp2.SCREEN_GAME);
            } else if (item == playItem) {
                show(gameModePage, transition);
            } else if (item == tutorialItem) {
                returnToAltScreen = false;
                startTutorial();
            } else if (item == optionsItem) {
                show(optionsPage, transition);
            } else if (item == scoresItem) {
                // The scores page always opens on the main table; left or right swaps it.
                shownTable = GameApp2.hiScores;
                showScores();
            } else if (item == quitItem) {
                showDialog("QUIT GAME?", CMD_QUIT, CMD_CLOSE);
            }
        } else if (menu == modeMenu) {
            gameMode = index - 1;
            // BACK from the opponent list returns to the page that led to it: the mode page for
            // QUICK MATCH, otherwise the tier page.
            versusPage.parent = gameMode == 0 ? gameModePage : tierPage;
            // Until the tutorial is played or declined, the first match attempt asks about it.
            if (!tutorialDone) {
                showDialog("PLAY THE TUTORIAL FIRST?", CMD_TUTORIAL, CMD_NO_TUTORIAL);
            } else {
                show(modeNextPage(), transition);
            }
        } else if (menu == tierMenu) {
            difficulty = index - 1;
            if (gameMode == 1) {
                // the tour plays the tier's opponents in order: the highest unlocked one of the
                // tier, or its first when none of it is unlocked yet
                int first = 3 * difficulty + 1;
                // Example: tier 2 has opponents 7..9. With 5 unlocked, 7 is beyond 6 and the tier
                // is locked; with 6 unlocked, opponent 7 is picked.
                if (first > unlockLimits[0] + 1) {
                    showLocked(first);
                    return;
                }
                // Clamps the highest unlocked opponent into first..first+2; with 9 unlocked on
                // tier 1 (opponents 4..6), 6 is picked.
                VersusScreen.selectedPlayer = unlockLimits[0] < first ? first : unlockLimits[0] > first + 2 ? first + 2 : unlockLimits[0];
            }
            show(versusPage, transition);
        } else if (menu == optionsMenu) {
            if (item == soundItem) {
                // The sound setting takes effect at once, and the menu music restarts when it is
                // turned on.
                soundOn = !soundOn;
                SoundManager.setEnabled(soundOn);
                if (soundOn) SoundManager.queueTrack(0, 0, true);
            } else if (item == wicketItem) {
                endOnWicket = !endOnWicket;
            }
            // Refreshes the option labels and re-centres the menu.
            onMenuEvent(menu);
        }
    }

    private void showScores() {
        // Score tables always go back to the main menu, including after name entry.
        scoresPage.parent = mainScreen;
        namesText.setText(smallFont, shownTable.namesText());
        scoresText.setText(smallFont, shownTable.scoresText());
        // textBounds comes from setText, so this must follow it; the scores column then ends where
        // the names column ends.
        scoresText.bounds.x = (short) (namesText.bounds.x + namesText.bounds.width - scoresText.textBounds.width);
        show(scoresPage, 0);
    }

    private static void back() {
        MenuOverlay page = pages[menuPage];
        // Leaving the options page saves the settings.
        if (page == optionsPage) GameApp2.saveAll();
        // Kind 17 slides the parent in from the right; pages with no parent ignore BACK.
        if (page.parent != null) GameApp2.menuScreen.show(page.parent, 17);
    }

    /** End of a QUICK MATCH or WORLD TOUR match: beating the highest unlocked opponent unlocks the next. */
    public final void showScore(int score) {
        int[] runs = CricketGame.gameState.runsPerInnings;
        // A tie counts as a win: 50 - 50 gives YOU WIN.
        boolean won = runs[0] >= runs[1];
        String text = (won ? "YOU WIN" : "YOU LOSE") + "\n\n" + runs[0] + " - " + runs[1] + "\n";
        // Only beating the highest unlocked opponent unlocks the next, and never past the last
        // entry of playerNames.
        if (won && VersusScreen.selectedPlayer == unlockLimits[0] && unlockLimits[0] < VersusScreen.playerNames.length - 1) {
            unlockLimits[0]++;
            text += "\nNEW OPPONENT UNLOCKED:\n" + VersusScreen.playerNames[unlockLimits[0]] + "\n";
        }
        showMatchEnd(text, GameApp2.hiScores, score);
    }

    /** End of a PRACTICE stage: a cleared stage's runs go into the challenge table. */
    public final void showResult(boolean won) {
        int runs = CricketGame.gameState.runsPerInnings[0];
        // Only a cleared stage is checked against the challenge table; a lost stage records no
        // score.
        showMatchEnd((won ? "STAGE CLEARED" : "YOU LOSE") + "\n\n" + runs + " RUNS\n", won ? GameApp2.challengeScores : null, runs);
    }

    private void showMatchEnd(String text, HighScores table, int score) {
        inMatch = false;
        // Cleared first, so a score from an earlier match that was never named cannot carry over.
        pendingTable = null;
        if (table != null) {
            ScoreEntry entry = new ScoreEntry(score);
            // A positive rank means the score earns a place; the name is asked for after the
            // statistics page.
            if (table.rankOf(entry) > 0) {
                pendingTable = table;
                pendingScore = score;
                text += "\nNEW HIGH SCORE!";
            }
        }
        GameApp2.saveAll();
        resultText.setText(titleFont, text);
        // Statistics always open on the batting view.
        statsInfo.mode = 0;
        GameApp2.showOverlay(resultPage);
    }

    private void showNameEntry() {
        nameCursor = 0;
        nameText.setText(smallFont, "NEW HIGH SCORE\n\n" + pendingScore + "\n\nENTER YOUR NAME");
        show(namePage, transition);
    }

    private void enterName() {
        ScoreEntry entry = new ScoreEntry(pendingScore);
        // The three letters become the entry's name.
        entry.name = new String(nameChars);
        shownTable = pendingTable;
        pendingTable = null;
        // Submitted before showScores so the new entry appears in the table shown.
        shownTable.submit(entry);
        showScores();
    }

    public final void keyPressed(int keyCode) {
        // The superclass records this key first, so keys holds every held key including this one.
        super.keyPressed(keyCode);
        if (!titleShown) return;
        int keys = keyState;
        MenuOverlay page = pages[menuPage];
        // 528 is FIRE/5 (16) plus the left soft key (512).
        boolean fire = (keys & 528) != 0;
        // The title state: the first key switches to the menu background and asks the sound
        // question; later keys answer it.
        if (GameApp2.gameState == GameApp2.SCREEN_MENU) {
            if (page != dialogPage) {
                backgroundImage = AnimFile.loadImage("/menu_bg.png");
                showDialog("ENABLE SOUND?", CMD_SOUND_ON, CMD_SOUND_OFF);
            } else if (fire) {
                onCommand(dialogYes);
            } else if ((keys & 1024) != 0) {
                onCommand(dialogNo);
            }
            return;
        }
        // Keys are ignored in every other state, such as while a match is playing.
        if (GameApp2.gameState != GameApp2.SCREEN_LEVEL) return;
        if (page == dialogPage) {
            if (fire) onCommand(dialogYes);
            else if ((keys & 1024) != 0 && dialogNo != -1) onCommand(dialogNo);
        } else if (page == versusPage) {
            versusScreen.handleKeys(keys, -1);
            // The page is read again after handleKeys, so a match starts only if the versus page
            // is still shown; a locked opponent can still be played in PRACTICE.
            if (fire && pages[menuPage] == versusPage && (VersusScreen.selectedPlayer <= unlockLimits[0] || gameMode == 2)) {
                startMatch();
            } else if (keyCode == -8) {
                back();
            }
        } else if (page.content instanceof GameMenu) {
            GameMenu menu = (GameMenu) page.content;
            // On the options page LEFT or RIGHT (6 = 2 | 4) toggles the selected option.
            if (menu == optionsMenu && (keys & 6) != 0) {
                actionPerformed(menu, menu.getSelected());
            } else if (!menu.handleKeys(keys, -1) && ((keys & 1024) != 0 || keyCode == -8)) {
                back();
            }
        } else if (page == resultPage) {
            if (fire) show(statsPage, transition);
        } else if (page == statsPage) {
            if ((keys & 6) != 0) {
                // LEFT or RIGHT switches between the batting and bowling views.
                statsInfo.mode = 1 - statsInfo.mode;
            } else if (fire) {
                if (pendingTable != null) showNameEntry();
                else showMainMenu();
            }
        } else if (page == namePage) {
            if ((keys & 9) != 0) {
                // UP adds 1 and DOWN adds 25, which is minus 1 modulo 26: Z with UP becomes A, and
                // A with DOWN becomes Z.
                int c = nameChars[nameCursor] - 'A' + ((keys & 1) != 0 ? 1 : 25);
                nameChars[nameCursor] = (char) ('A' + c % 26);
            } else if ((keys & 2) != 0 && nameCursor > 0) {
                nameCursor--;
            } else if ((keys & 4) != 0 && nameCursor < nameChars.length - 1) {
                nameCursor++;
            } else if (fire) {
                // FIRE moves to the next letter and confirms on the last.
                if (nameCursor < nameChars.length - 1) nameCursor++;
                else enterName();
            }
        } else if (page == scoresPage) {
            if ((keys & 6) != 0) {
                // LEFT or RIGHT swaps between the main and challenge tables.
                shownTable = shownTable == GameApp2.hiScores ? GameApp2.challengeScores : GameApp2.hiScores;
                showScores();
            } else if (fire || (keys & 1024) != 0 || keyCode == -8) {
                back();
            }
        }
    }

    public final void updateIntro() {
        blink();
    }

    public final void update() {
        blink();
        // Labels are refreshed each frame because the left label on the versus page depends on the
        // selected opponent.
        MenuManager.update();
        softKeys.refresh();
    }

    private void blink() {
        blinkTime += Application2.frameMillis;
        // blinkOn flips once more than 400 has built up, and the count restarts from 0.
        if (blinkTime > 400) {
            blinkTime = 0;
            blinkOn = !blinkOn;
        }
    }

    /** Panel behind a menu: the colours of the statistics table. */
    public static void drawMenuBackdrop(Graphics g, GameMenu menu) {
        resetClip(g);
        g.setColor(0x3D5B39);
        g.fillRect(menu.bounds.x, menu.bounds.y, menu.bounds.width, menu.bounds.height);
        g.setColor(0x1D2806);
        // One less than the size keeps the outline inside the bounds.
        g.drawRect(menu.bounds.x, menu.bounds.y, menu.bounds.width - 1, menu.bounds.height - 1);
    }

    private static void drawCentered(Graphics g, BitmapFont font, String s, int y) {
        font.drawString(g, s, (BaseCanvas.screenWidth - font.stringWidth(s)) / 2, y, BaseCanvas.screenClip);
    }

    private static void resetClip(Graphics g) {
        // Sets a clip twice the screen size, leaving the whole screen drawable, but only when
        // Sprite.clipDirty is set; the flag is then cleared.
        if (Sprite.clipDirty) {
            g.setClip(0, 0, BaseCanvas.screenWidth * 2, BaseCanvas.screenHeight * 2);
            Sprite.clipDirty = false;
        }
    }

    public final void paint(Graphics g) {
        resetClip(g);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, (screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        // Before loadAssets only the background can be drawn.
        if (smallFont == null) return;
        MenuOverlay page = pages[menuPage];
        // In the title state only the blinking prompt is drawn, unless the sound question is
        // shown.
        if (GameApp2.gameState == GameApp2.SCREEN_MENU && page != dialogPage) {
            if (titleShown && blinkOn) drawCentered(g, smallFont, "PRESS ANY KEY", screenHeight - smallFont.getHeight() * 3);
            return;
        }
        // Nothing is drawn over the match state.
        if (GameApp2.gameState == GameApp2.SCREEN_GAME) return;
        if (page.content instanceof GameMenu) {
            drawMenuBackdrop(g, (GameMenu) page.content);
        }
        page.content.paint(g);
        if (page == scoresPage) {
            drawCentered(g, titleFont, shownTable == GameApp2.hiScores ? "HIGH SCORES" : "CHALLENGE SCORES", titleFont.getHeight() / 2);
            // The scores column is not the page content, so it is painted here.
            scoresText.paint(g);
            resetClip(g);
            // The arrow frame alternates with the blink.
            leftArrow.draw(g, blinkOn ? 0 : 1, 2, titleFont.getHeight() / 2);
            rightArrow.draw(g, blinkOn ? 0 : 1, screenWidth - rightArrow.getWidth(0) - 2, titleFont.getHeight() / 2);
        } else if (page == statsPage) {
            // The heading sits two font heights above the table.
            drawCentered(g, titleFont, statsInfo.mode == 0 ? "BATTING" : "BOWLING", statsTable.bounds.y - titleFont.getHeight() * 2);
            // YOU is centred between the label column and rightColumnX; CPU is centred between
            // rightColumnX and the screen edge.
            smallFont.drawString(g, "YOU", statsTable.leftColumnWidth + (statsTable.rightColumnX - statsTable.leftColumnWidth - smallFont.stringWidth("YOU")) / 2, statsTable.bounds.y - smallFont.getHeight() - 2, BaseCanvas.screenClip);
            smallFont.drawString(g, "CPU", statsTable.rightColumnX + (screenWidth - statsTable.rightColumnX - smallFont.stringWidth("CPU")) / 2, statsTable.bounds.y - smallFont.getHeight() - 2, BaseCanvas.screenClip);
        } else if (page == namePage) {
            // Each letter cell is the title font height plus 4. Example: height 12 gives 16-pixel
            // cells, 48 for three, starting at x 64 on a 176 screen.
            int w = titleFont.getHeight() + 4;
            int x = (screenWidth - w * nameChars.length) / 2;
            int y = nameText.bounds.y + nameText.bounds.height + 8;
            for (int i = 0; i < nameChars.length; i++) {
                String c = String.valueOf(nameChars[i]);
                titleFont.drawString(g, c, x + i * w + (w - titleFont.stringWidth(c)) / 2, y, BaseCanvas.screenClip);
                // A blinking bar under the letter being edited.
                if (i == nameCursor && blinkOn) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(x + i * w, y + titleFont.getHeight() + 2, w - 2, 2);
                }
            }
        }
        // Drawn last, over the page content.
        softKeys.paint(g);
    }

    /** Writes sound, wicket replay, the unlocked opponent and the tutorial flag; readSettings reads them in this order. */
    public static void writeSettings(DataOutputStream d) {
        try {
            d.writeBoolean(soundOn);
            d.writeBoolean(endOnWicket);
            d.writeInt(unlockLimits[0]);
            d.writeBoolean(tutorialDone);
        } catch (Exception ex) {
            // On an error, the fields written before it stay written and the rest are skipped.
            ex.printStackTrace();
        }
    }

    public static void readSettings(DataInputStream d) {
        try {
            // The same order as writeSettings; on an error, fields already read keep their new
            // values and the rest keep their old ones.
            soundOn = d.readBoolean();
            endOnWicket = d.readBoolean();
            unlockLimits[0] = d.readInt();
            tutorialDone = d.readBoolean();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The soft-key labels of the shown page along the bottom of the screen. */
    public static final class SoftKeyBar {
        public int height;
        private String left;
        private String right;

        /** Takes the labels of the shown page; a locked opponent cannot be selected, except in PRACTICE. */
        public final void refresh() {
            MenuOverlay page = pages[menuPage];
            if (page == null) return;
            left = page.leftKey;
            right = page.rightKey;
            // A locked opponent hides the left label, matching the check keyPressed makes before
            // starting a match.
            if (page == versusPage && VersusScreen.selectedPlayer > unlockLimits[0] && gameMode != 2) left = null;
        }

        public final void paint(Graphics g) {
            // The labels sit 2 pixels below the top of the bar.
            int y = BaseCanvas.screenHeight - height + 2;
            if (left != null) smallFont.drawString(g, left, 2, y, BaseCanvas.screenClip);
            // The right label is right-aligned with a 2-pixel margin.
            if (right != null) smallFont.drawString(g, right, BaseCanvas.screenWidth - smallFont.stringWidth(right) - 2, y, BaseCanvas.screenClip);
        }
    }
}
