/*
 * Runs the game's front-end menu screen. It loads fonts, bar and overlay sprites, then builds the
 * main, game-select, options and help menus and their text panels. After that it reacts to keys,
 * item activations, dialog commands and screen-shown events. Each screen change sets the state
 * bits that paint reads to pick soft keys. layoutItems staggers item animations, and paint moves
 * the title and middle bar between an expanded main-menu layout and a collapsed one used by every
 * other menu or text screen. Most state is static and shared with other screens, and loadResources
 * must run before paint or layoutItems use the sprites and items it creates.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application1;
import com.cyreria.util.AppProperties;

import game.BaseScreen;
import game.TextArea;
import game.Component;
import game.Sprite;
import game.ImageItem;
import game.Item;
import game.Menu;
import game.FontRenderer;
import game.Game;
import game.TextPanel;
import game.ResourceLoader;
import game.Row;
import game.SoundPlayer;
import game.Styles;
import game.Fonts;
import game.TextItem;
import game.Transition;
import game.Widget;
import game.ColorBlender;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen{

	/**
	 * Set by the constructor; restartGame calls through it, so a MenuScreen must be built before
	 * that static method runs.
	 */
	public static MenuScreen instance;
	/**
	 * Mode chosen on the game-select menu, 0 to 5 in the order of its entries; it picks the
	 * mode-info text and is passed to GameWorld.startMode.
	 */
	public static int gameMode=0;
	/**
	 * Set from the opening sound prompt or the options toggle; the toggle icon shows frame 0 when
	 * it is on and frame 1 when it is off.
	 */
	public static boolean soundOn=false;
	/**
	 * Written by saveSettings and read back by loadSettings.
	 */
	private static boolean vibrateOn=true;
	
	public static Menu mainMenu=new Menu();
	private static Menu optionsMenu=new Menu();
	private static Menu helpMenu=new Menu();
	public static Menu gameSelectMenu=new Menu();
	/**
	 * Created in loadResources; if construction throws, the exception is only printed and this
	 * stays null.
	 */
	public static MatchSetupScreen matchSetupScreen;
	
	private static TextArea modeInfoText=new TextArea();
	private static TextPanel controlsText=new TextPanel();
	private static TextPanel howToPlayText=new TextPanel();
	private static TextPanel aboutText=new TextPanel();
	private static TextArea creditsText=new TextArea();
	
	/**
	 * Drawn beside the selected menu item by paintItems.
	 */
	private static Sprite menuBallSprite;
	/**
	 * Shared by the volume row's arrow items and by paintArrows.
	 */
	private static Sprite leftTriangleSprite;
	private static Sprite rightTriangleSprite;
	private static Sprite[] confettiSprites = new Sprite[4];
	
	static {
		new Item(false);
	}
	
	/**
	 * Hidden whenever GameWorld has no game to resume; this is checked at load time and again each
	 * time the main menu is shown.
	 */
	private static Item continueItem  = new Item(true);
	/**
	 * Its label is switched to "Restart" while a game exists and back to "Start" otherwise.
	 */
	public static Item startItem  = new Item(true);
	private static Item gameSelectItem  = new Item(false);
	private static Item oneDayItem;
	
	private static Item challengesItem;
	private static Item twentyTwentyItem;
	private static Item triangularItem;
	private static Item tournamentItem;
	private static Item practiceItem;
	
	private static Item optionsItem  = new Item(optionsMenu);
	private static Item helpItem  = new Item(helpMenu);
	private static Item quitItem  = new Item(true);
	
	private static Item optionsEntry = new Item(false);
	private static Item blankItem = new Item(true);
	private static Item vibrateRow = new Item(true);
	private static Item volumeRow = new Item(true);
	private static Item soundRow = new Item(true);
	private static TextItem vibrateLabel;
	private static ImageItem vibrateToggle;
	private static ImageItem leftArrowItem;
	private static ImageItem rightArrowItem;
	private static TextItem soundLabel;
	
	private static ImageItem soundToggle;

	
	private static Item helpEntry  = new Item(false);
	private static Item controlsEntry  = new Item(controlsText);
	
	static {
		new Item(false);
	}
	
	private static Item howToPlayEntry  = new Item(howToPlayText);
	private static Item creditsEntry = new Item(creditsText);
	private static Item aboutEntry = new Item(aboutText);
	
	
	private static ResourceLoader menuAnimation;
	/**
	 * Freed by unloadMenu and restored by reloadMenu, together with overlaysAnimation;
	 * menuAnimation is never unloaded.
	 */
	private static ResourceLoader menuBarsAnimation;
	private static ResourceLoader overlaysAnimation;

	

	private static Sprite barsSprite;
	
	private static Sprite titleText;
	
	private static Sprite menuOverlayImage;
	
	/**
	 * Slid in and out with the main menu by layoutItems; it stays null if the overlay image fails
	 * to load, and each use checks for that.
	 */
	private static ImageItem menuOverlay;

	/** Heights of the top, bottom and middle bar frames. */
	public static int[] barHeights=new int[3];

	/** Y of the last text line above the bottom bar. */
	public static int bottomY;
	/**
	 * Gap below the top bar before the middle bar while the main menu is expanded.
	 */
	private int topMargin=Game.scale(86);
	/**
	 * Latest overlay animation; paint reads its progress so the title and middle bar move in step
	 * with the overlay.
	 */
	private Transition transition=null;
	
	
	public MenuScreen(){
		instance=this;
		
	}
	
	/**
	 * Leaves the menu and starts the mode held in gameMode; the menu is unloaded before the match
	 * loads its flags so its resources are freed first.
	 */
	public static void restartGame(){
		Application1.setStatus("");
		GameApp1.switchingState=true;
		instance.unloadMenu();
		GameApp1.gameWorld.loadFlags();
		GameWorld.startMode(MenuScreen.gameMode);		
		GameApp1.setState(2);
	}
	
	public final void loadResources()
	{
		ResourceLoader r;
		// The small font has no fallback, while the medium and large fonts fall back to a copy of
		// it, so it has to be loaded first.
		r=new ResourceLoader("/display-small.is.anim",true,true);
		smallFont=new FontRenderer(r,"display-small");
		smallFont.letterSpacing=0;
		
		r=new ResourceLoader("/display-medium.is.anim",true,true);
		
		if (r.getSprite("display-medium")!=null)
		{
			mediumFont=new FontRenderer(r,"display-medium");
			mediumFont.letterSpacing=-1;
		}else{
			mediumFont=new FontRenderer(smallFont);
		}
		
		r=new ResourceLoader("/gunship.is.anim",true,true);
		if (r.getSprite("gunship")!=null)
		{
			largeFont=new FontRenderer(r,"gunship");
			largeFont.letterSpacing=0;				
		}else{
			largeFont=new FontRenderer(smallFont);				
		}
		// the setup screens and tables draw with these
		Styles.titleFont=largeFont;
		Styles.bodyFont=mediumFont;
		Fonts.renderer=smallFont;
		
		menuBarsAnimation = new ResourceLoader("/menubars.is.anim",true,false);
		barsSprite=menuBarsAnimation.getSprite("bar");
		// Without the bar sprite, scaled fixed heights are used so the layout arithmetic below
		// still has sizes to work with.
		if ( barsSprite!= null) {
			barHeights[0] = barsSprite.getHeight(0);
			barHeights[1] = barsSprite.getHeight(1);
			barHeights[2] = barsSprite.getHeight(2);
		} else {
			barHeights[0] = Game.scale(29);
			barHeights[1] = Game.scale(29);
			barHeights[2] = Game.scale(55);
		}
		// The bottom bar's height becomes the shared style margin that other screens lay out
		// against.
		Styles.margin=barHeights[1];
		
		overlaysAnimation  = new ResourceLoader("/overlays.is.anim",true,false); 
		titleText = overlaysAnimation.getSprite("title-text"); 
		
		menuOverlayImage = Sprite.loadImage("/menu-overlay_00.png"); 
		// The overlay image is optional; with no image, menuOverlay stays null and the main menu
		// runs without it.
		if (menuOverlayImage!=null)
		{
			menuOverlay= new ImageItem(menuOverlayImage,0);
		}
		
		menuAnimation  = new ResourceLoader("/menu.is.anim",true,false); 
		menuBallSprite = menuAnimation.getSprite("menu-ball");
		buttonIcon=menuAnimation.getSprite("button-icon");
		leftTriangleSprite = menuAnimation.getSprite("left-tri");
		rightTriangleSprite = menuAnimation.getSprite("right-tri");
		menuAnimation.getSprite("lock");
		menuAnimation.getSprite("tip");
		confettiSprites[0] = menuAnimation.getSprite("confetti-" + (0 + 1));
		confettiSprites[1] = menuAnimation.getSprite("confetti-" + (1 + 1));
		confettiSprites[2] = menuAnimation.getSprite("confetti-" + (2 + 1));
		confettiSprites[3] = menuAnimation.getSprite("confetti-" + (3 + 1));
		
		leftArrowItem= new ImageItem(leftTriangleSprite,0);
		rightArrowItem=new ImageItem(rightTriangleSprite,0);
		
		Application1.resetView();
		
		loadBackground("/slglogo.png");
		
		// With bar heights 29, 29 and 55, a top margin of 86 and a screen height of 320, contentY
		// is 115, menuY is 170, barY is 291, and the main menu gets a height of 121.
		int contentY = barHeights[0] + topMargin;
		int menuY = contentY + barHeights[2];
		int barY = Game.height - barHeights[1];
		
		continueItem.hidden = !GameWorld.hasGame();
		
		bottomBarHeight = barHeights[1];
		
		// The main menu takes the right half of the screen, from under the expanded middle bar
		// down to the bottom bar.
		mainMenu.bounds.x = (short) (Game.width / 2);
		mainMenu.bounds.width = (short) (Game.width / 2);
		mainMenu.bounds.y = (short) (menuY);
		mainMenu.bounds.height = (short) (barY - menuY);
		
		mainMenu.hidden=true;

		// Submenus and text screens start under the collapsed middle bar (top bar plus middle bar)
		// and end above the bottom bar.
		contentTop = (short) ( barHeights[0] + barHeights[2]);

		contentHeight = (short) (Game.height - contentTop - barHeights[1]);

		howToPlayText.bounds.y = controlsText.bounds.y = aboutText.bounds.y = gameSelectMenu.bounds.y = optionsMenu.bounds.y = helpMenu.bounds.y = contentTop;
		howToPlayText.bounds.height = controlsText.bounds.height = aboutText.bounds.height = gameSelectMenu.bounds.height = optionsMenu.bounds.height = helpMenu.bounds.height = contentHeight ;

		creditsText.bounds.y = modeInfoText.bounds.y = contentTop;
		creditsText.bounds.height = modeInfoText.bounds.height = contentHeight ;
			
		try {
			matchSetupScreen = new MatchSetupScreen();
	        } catch (Exception e) {
			                e.printStackTrace();
					        }

		oneDayItem = new Item(true);
		challengesItem = new Item(true);
		twentyTwentyItem = new Item(true);
		triangularItem = new Item(true);
		tournamentItem = new Item(true);
		practiceItem = new Item(true);			

		continueItem.content=new TextItem(mediumFont,"Continue");
		startItem.content=new TextItem(mediumFont,"Start");
		optionsItem.content=new TextItem(mediumFont,"Options");
		helpItem.content=new TextItem(mediumFont,"Help");
		aboutEntry.content=new TextItem(mediumFont,"About");
		quitItem.content=new TextItem(mediumFont,"Quit");

		gameSelectItem.content=new TextItem(largeFont,"Game Select");
		
		oneDayItem.content=new TextItem(mediumFont,"One Day Int.");
		
		challengesItem.content=new TextItem(mediumFont,"Challenges");
		twentyTwentyItem.content=new TextItem(mediumFont,"20-20");
		triangularItem.content=new TextItem(mediumFont,"Triangular Series");
		tournamentItem.content=new TextItem(mediumFont,"Tournament");
		practiceItem.content=new TextItem(mediumFont,"Practice Nets");			
		
		optionsEntry.content=new TextItem(largeFont,"Options");

		ImageItem leftArrow = leftArrowItem;
		ImageItem rightArrow = rightArrowItem;	
		TextItem volumeText = new TextItem(mediumFont, " Volume "); 
		
		// Each child is added at its centre x. With a 10-wide arrow and a 50-wide label, the
		// centres are 5, 35 and 65, and the row is 70 wide.
		Row slider = new Row(1, false);
		slider.add(leftArrow, leftArrow.bounds.width / 2);
		slider.add(volumeText, leftArrow.bounds.width + volumeText.bounds.width / 2);
		slider.add(rightArrow, leftArrow.bounds.width + volumeText.bounds.width + rightArrow.bounds.width / 2);
		slider.bounds.width = (short) (leftArrow.bounds.width + volumeText.bounds.width + rightArrow.bounds.width);
		slider.bounds.height = volumeText.bounds.height;
		
		slider.layout();
		
		volumeRow.content=slider;
		
		 soundLabel = new TextItem(mediumFont, "Sound "); 
		 // The sound toggle's starting frame comes from soundOn, so a setting made before this
		 // point shows correctly.
		 soundToggle = new ImageItem(buttonIcon, soundOn?0:1);		

		Row onOffSlider = new Row(1, false);	
		onOffSlider.add(soundLabel, soundLabel.bounds.width / 2);
		onOffSlider.add(soundToggle, soundLabel.bounds.width + soundToggle.bounds.width / 2);
		onOffSlider.bounds.width = (short) (soundLabel.bounds.width + soundToggle.bounds.width );
		// The row is as tall as its taller child, so neither the label nor the icon is clipped.
		onOffSlider.bounds.height = ((soundLabel.bounds.height)>(soundToggle.bounds.height))?soundLabel.bounds.height:soundToggle.bounds.height;
		onOffSlider.layout();			
		
		soundRow.content=onOffSlider;
		
		 vibrateLabel = new TextItem(mediumFont, "Vibrate "); 
		 vibrateToggle = new ImageItem(buttonIcon, 0);

		vibrateToggle.frame = vibrateOn?0:1;

		 onOffSlider = new Row(1, true);

		onOffSlider.add(vibrateLabel, vibrateLabel.bounds.width / 2);
		onOffSlider.add(vibrateToggle, vibrateLabel.bounds.width + vibrateToggle.bounds.width / 2);
		onOffSlider.bounds.width = (short) (vibrateLabel.bounds.width + vibrateToggle.bounds.width );
		onOffSlider.bounds.height = ((vibrateLabel.bounds.height)>(vibrateToggle.bounds.height))?vibrateLabel.bounds.height:vibrateToggle.bounds.height;
		onOffSlider.layout();

		vibrateRow.content=onOffSlider;
		
		helpEntry.content=new TextItem(largeFont,"Help");
		
		controlsEntry.content=new TextItem(mediumFont,"Controls");
		howToPlayEntry.content= new TextItem(mediumFont,"How To Play");
		
		controlsText.textArea.align = 1;
		howToPlayText.textArea.align = 1;
		creditsEntry.content=new TextItem(mediumFont,"Credits");

		creditsText.align = 1;
		aboutText.textArea.align = 1;

		// Adding order fixes each item's index, and layoutItems derives its animation delays from
		// those indices.
		mainMenu.add(continueItem);
		mainMenu.add(startItem);
		mainMenu.add(optionsItem);
		mainMenu.add(helpItem);
		mainMenu.add(aboutEntry);
		mainMenu.add(quitItem);
		
		gameSelectMenu.add(gameSelectItem);
		gameSelectMenu.add(oneDayItem);
		gameSelectMenu.add(challengesItem);
		gameSelectMenu.add(twentyTwentyItem);
		gameSelectMenu.add(triangularItem);
		gameSelectMenu.add(tournamentItem);
		gameSelectMenu.add(practiceItem);
		
		optionsMenu.add(optionsEntry);
		optionsMenu.add(soundRow);
		
		helpMenu.add(helpEntry);
		helpMenu.add(controlsEntry);
		helpMenu.add(howToPlayEntry);
		helpMenu.add(creditsEntry);


		bottomY = Game.height - bottomBarHeight - mediumFont.getMaxGlyphWidth();
	}
	
	/**
	 * Rebuilt every time the credits are shown. The same blank padding is appended at the end, so
	 * the last line scrolls fully out of view before the credits close.
	 */
	private static void buildCredits(){
				
		creditsText.clear();
		int spacerHeight;
		String s="";
		// one empty line per text line of the visible area, so the credits scroll in from below
		for (spacerHeight = contentHeight; spacerHeight > 0; spacerHeight -= mediumFont.getMaxGlyphWidth()) {
			s+="\n";
		}
		
		creditsText.append(mediumFont,s+"Michael Vaughan's\n");
		creditsText.append(mediumFont,"Pro Cricket\n\n");
		creditsText.append(smallFont,"Developed By\n\n");		
		creditsText.append(mediumFont,"Example Studio");
		creditsText.append(smallFont,"\n\n\n***\n\n\n\n");		
		creditsText.append(largeFont,"Credits\n\n\n\n");
		creditsText.append(mediumFont,"CODING\n\n");
		creditsText.append(largeFont,"ALEX CARTER\n");
		creditsText.append(largeFont,"SAM TURNER\n");
		creditsText.append(largeFont,"LEE PARKER\n\n\n\n");
		creditsText.append(mediumFont,"ART\n\n");
		creditsText.append(largeFont,"JO BAKER\n");
		creditsText.append(largeFont,"ROBIN HALE\n");
		creditsText.append(largeFont,"TERRY MOSS\n\n\n\n");
		creditsText.append(mediumFont,"SOUND\n\n");
		creditsText.append(largeFont,"DANA REED\n\n\n\n");
		creditsText.append(mediumFont,"PRODUCER\n\n");
		creditsText.append(largeFont,"TERRY MOSS\n\n\n\n");	
		creditsText.append(mediumFont,"QUALITY ASSURANCE\n\n");
		creditsText.append(largeFont,"CASEY LANE\n");			
		creditsText.append(mediumFont,s);
	}

	
	/**
	 * Clears the old background before loading the title image. State 4 makes handleKeys go back
	 * on any key.
	 */
	public final void showTitleScreen() {
		Application1.resetView();
		Application1.setStatus("");
		backgroundImage = null;
		Application1.clearScreen();

		loadBackground( "/title.png"); 
		setBackgroundColor(0xffffffff);
		
		state=4;
		active=true;
	}	

	/**
	 * The active flag makes this a no-op when the menu is already unloaded, so repeated calls do
	 * not unload the same resources twice.
	 */
	public final void unloadMenu() {
		if (active) {
			active = false;

			// With loading set, paint and handleKeys return at once while the resources are being
			// released.
			Application1.loading = true;
			Application1.refresh();
			if (current != null) {
				current.release();
			}

			menuBarsAnimation.unload();
			overlaysAnimation.unload();

			backgroundImage = null;
			Application1.refresh();

		}
	}
	
	/**
	 * Mirror of unloadMenu, guarded by active. If the first background image does not load, a
	 * second one is tried.
	 */
	public final void reloadMenu() {
		if (!active) {
			Application1.loading = true;
			Application1.refresh();

			menuBarsAnimation.reload();
			overlaysAnimation.reload();

			loadBackground(  "/menu_bg.png");
			if (backgroundImage == null) loadBackground(  "/cam_1.png");

			Application1.refresh();
			
			active = true;
		}
	}	
	
	public final void refreshMenu() {
		dirty = false;
		
		show(mainMenu);
		setBackgroundColor(0x474E79);
		
		// Track 0 is restarted only when sound is on and a different track is current, so a menu
		// track that is already playing is not cut off.
		if ((soundOn)&&(SoundPlayer.currentIndex!=0))
		{
			SoundPlayer.playTrack(0,0, true);			
		}		
	}

	/**
	 * With skip true this does nothing; command 6 passes true and starts the mode directly without
	 * match setup.
	 */
	private void showMatchSetup(boolean skip) {		
		if (!skip){
			matchSetupScreen.stage=gameMode;
			currentScreen = matchSetupScreen;			
			switchScreen();			
		}		
	}
	
	/**
	 * Called with the component that has just been shown. Each matching branch sets state, whose
	 * bit 1 makes paint draw BACK and bit 2 draw SELECT. The help, about, credits and mode texts
	 * are rebuilt on every visit.
	 */
	public final void onScreenEvent(Component source) {
		if ( source== mainMenu){
			continueItem.hidden=!GameWorld.hasGame();
			((TextItem)startItem.content).setText(GameWorld.hasGame()?"Restart":"Start");
			mainMenu.layout();
		}
		if (source instanceof Menu) {
			Menu m = (Menu)source;
			// Clearing the selection before selectFirst makes each visit start from what
			// selectFirst picks, not from the previous selection.
			m.selected = -1;
			m.selectFirst();
			// The main menu gets state 2 (SELECT only); any other menu gets 3 (SELECT and BACK).
			state = (m == mainMenu) ? 2 : 3;
		}
		
		if (source instanceof TextPanel || source instanceof TextArea) {
			state = 1;
		}
		
		if (source == controlsText) {
			controlsText.textArea.clear();
			
			controlsText.textArea.append(largeFont, "CONTROLS");

			controlsText.textArea.append(smallFont,
			"\n\nBatting before ball is released\nMove batsman left: LEFT" +
	"\nMove batsman right: RIGHT\nMove batsman up: UP" +
	"\nMove batsman down: DOWN" +
	"\n\nBatting after ball is bowled\nForward defence: UP" + 
	"\nCrouch: FIRE UP\nPull shot: RIGHT\nHook Shot: FIRE RIGHT" +
	"\nStraight Drive: DOWN\nLoft: FIRE DOWN" +
	"\nCover drive: LEFT\nSquare cut: FIRE LEFT" +	
	"\nStart a single: FIRE or 5 KEY" +
    "\nCancel a single: FIRE or 5 KEY\n\n");
	
			controlsText.textArea.append(smallFont,
			"Bowling before running\nSelect left or right side for run-up\n" +
	"LEFT/RIGHT\n\nSet side FIRE or 5 KEY" +
	"\n\nScroll through the balls available\n" +
	"LEFT/RIGHT\n\nMove bounce cursor\nUP/DOWN/LEFT/RIGHT\n" +
	"\nSet bounce position / start run\nFIRE or 5 KEY\n\n");
							
			controlsText.textArea.append(smallFont,"Fielding\nCatch the ball\nFIRE or 5 KEY\n\n");
			state = 1;
			}
		
		if (source == aboutText) {
			aboutText.textArea.clear();
			
			aboutText.textArea.append(largeFont,"\nAbout\n\n");
			
			aboutText.textArea.append(smallFont, "\nMichael Vaughan's Pro Cricket '08\n" + "V. "
			+AppProperties.getProperty("MIDlet-Version",1)+"\n\n\n");
						
			aboutText.textArea.append(smallFont, 
			"Michael Vaughan's Pro Cricket '08 Published by Sample Publishing Ltd. Copyright " +
			"(c) Sample Publishing 2008. Developed by Example Studio Ltd. Michael Vaughan's name and images are under license from " +
			"MVP Ltd. England players' names used under license from PCA. Michael Vaughan images supplied by Actionplus Sports Images.\n\n");

			// the address without its space, used when it fits on one line
			String s="www.example studio.example\n\n";
			// Removes the first space by joining the bytes before it with the bytes after it.
			s=new String(s.getBytes(),0,s.indexOf(' '))+new String(s.getBytes(),s.indexOf(' ')+1,s.length()-(s.indexOf(' ')+1));
			// If the joined form is wider than the screen, both addresses are appended in their
			// spaced form instead.
			if (smallFont.measureWidth(s)>Game.width){
				aboutText.textArea.append(smallFont, "www.example studio.example\n\n\n\n" );
				
				aboutText.textArea.append(smallFont, "www.sample publishing.example\n\n\n" );
				
			}else{

				aboutText.textArea.append(smallFont, s +"\n\n" );
				
				s="www.sample publishing.example\n\n";								
				s=new String(s.getBytes(),0,s.indexOf(' '))+new String(s.getBytes(),s.indexOf(' ')+1,s.length()-(s.indexOf(' ')+1));
											
				aboutText.textArea.append(smallFont, s+"\n" );
			}
			
			state = 1;
		}

		if (source == howToPlayText) {
			howToPlayText.textArea.clear();
			
			howToPlayText.textArea.append(largeFont, "\nHow To Play\n" );

			howToPlayText.textArea.append(smallFont,
			"\n\nGame Modes\n" +
				"\nO.D.I.\nThe One day international mode is a single match between any of  the 10 teams " +
				"available. You can set the overs for the innings and the result of the match will " +
				"have no relevance on other modes.\n" +
				"\nCHALLENGES\nThis mode takes you into an England match at a critical stage where " +
				"winning or losing is on your shoulders.\nChallenges can be unlocked as you successfully " +
					"progress through them.\n" + 

				"\n20-20\nThe new and exciting version of cricket becoming increasingly popular across the " +
						"world. Each side gets\n20 Overs to bat and bowl " +
				"and the emphasis is heavily on hitting as many 4s and 6s as possible and\ntaking risky " +
				"singles.\n" +

				"\nTriangular Series\nWhy not choose 3 exciting teams and play a mini triangle series? Each team plays the other " +
									   "two " +
				"and the results are tallied in a table. Whoever wins the most matches and has highest run " +
				"rate wins the series.\n" +

				"\nTournament\nTaking you into the heart of an international tournament, you must progress " +
				"through the quarter finals and beat world class opposition. Can your team make it to " +
				"the final and take the trophy?\n\n" );
			state = 1;
			}
		
		if (source == creditsText) {
			state = 1;
			buildCredits();
		}
		if (source == dialog) {
			// A dialog with dialogResult -1 gives state 2; any other dialog gives 3, so it also
			// gets BACK handling.
			state = 2 | ((dialogResult == -1) ? 0 : 1);
		}
		// Coming back from match setup counts as a submenu, with both SELECT and BACK.
		if (source == matchSetupScreen) {
			state = 3;
		}
				
		if (source == modeInfoText) {
			modeInfoText.align = 3;
			// Cleared first so repeated visits do not stack descriptions; an unknown gameMode
			// leaves the text empty.
			modeInfoText.clear();
	
			switch (gameMode) {
					case 0://odi
						modeInfoText.append(largeFont,"One Day International\n");
			
						modeInfoText.append(smallFont,
						"\n\nPlay a single match against any team.\n\n" +
						"Choose your own team and the number of overs.");
						break;
					case 1://challenges
						modeInfoText.append(largeFont,"Challenges\n");
						modeInfoText.append(smallFont,
							"\n\nPlay as England in this series of exciting scenarios. " +
							"Will you hold your nerve, or crack under pressure?");
								break;
					case 2://Twenty20
						modeInfoText.append(mediumFont, "20-20\n");
						modeInfoText.append(smallFont,
							"\n\nPlay a single match of twenty overs.");
									break;
					case 3://triangular series
							modeInfoText.append(largeFont, "Triangular Series\n");
							modeInfoText.append(smallFont,
						"\n\nPlay against two other teams.\n\n" +
						"Choose all teams and the number of overs.");								
						break;
					case 4://tournament
							modeInfoText.append( largeFont,"Tournament\n");
							modeInfoText.append(smallFont,
						"\n\nPlay against every other country.\n\n" +
						"Choose your own team and the number of overs.");
								break;
					case 5://practice nets
						modeInfoText.append(largeFont, "Practice Nets\n");
						modeInfoText.append(smallFont,
						"\n\nPractice in the nets and learn how to master the game." +
						" \n\nMichael Vaughan is on hand to help you out with advice.");
								break;
					default:
						break;
			}
			modeInfoText.layout();
			// The mode description behaves like a submenu for soft-key state; paint still draws
			// its own OK and BACK keys.
			state = 3;
		}

	}
	
	public final void handleKeys(int keyCode) {
		try{
		// Keys are ignored until the application has started, while the menu is unloaded, and
		// during loading.
		if (Application1.started == false) return;
		if (active == false) return;
		if (Application1.loading) return;
	
		super.handleKeys(keyCode);
						
		// gameState 0 is the press-any-key screen. The first key clears input, moves to state 1
		// and opens the sound prompt, whose answers arrive as commands 10 and 11.
		if (GameApp1.gameState == 0) {
			Game.resetInput();
			GameApp1.gameState = 1;
			showDialog("ENABLE MUSIC AND SOUNDS?", 10, 11, true);
			dialog.layout();
			loadBackground(  "/menu_bg.png");
			if (backgroundImage == null) 
				loadBackground(  "/cam_1.png");					
			
		} else if (GameApp1.gameState == 1) {	
			// On the title screen (state bit 4), any held key returns to the previous screen.
			if ((state & 4) != 0 && Game.keys != 0) {
				goBack();
						}
			// fire or the 5 key
			if (current == modeInfoText && (Game.keys & 0x210) != 0) {
				// Any open dialog is closed before match setup opens for the chosen gameMode.
				closeDialog();
				showMatchSetup(false);
			}
			
			if (current == optionsMenu) {
					if ( optionsMenu.getSelected() == volumeRow) {
						// left
						if ((Game.keys & 2) != 0) {
							// Volume moves in steps of 10, clamped to 0..100; for example, 5 minus
							// 10 gives 0, and 95 plus 10 gives 100.
							SoundPlayer.setVolume(0,SoundPlayer.volume -10 < 0 ? 0 : (SoundPlayer.volume -10 > 100 ? 100 : SoundPlayer.volume -10));
						}
						// right
						if ((Game.keys & 4) != 0) {
							SoundPlayer.setVolume(0,SoundPlayer.volume +10 < 0 ? 0 : (SoundPlayer.volume +10 > 100 ? 100 : SoundPlayer.volume +10));
						}
					}
					if ( optionsMenu.getSelected() == soundRow) {
						// Left or right on the sound row toggles it exactly as activating it
						// would.
						if ((Game.keys & 6) != 0) onItemActivated( optionsMenu, soundRow);
					}
			}
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}	

	public final void onItemActivated(Component source, Item item) {
		// During gameState 1, activations are dropped while a layout animation runs (any phase
		// other than 1), so a new screen cannot start mid-transition.
		if (animationPhase != 1 && GameApp1.gameState == 1) {
			return;
		} else if (source == mainMenu) {
			// Continue rechecks that a saved game exists before resuming at GameWorld.savedStage.
			if (item == continueItem && GameWorld.hasGame()) {
				SoundPlayer.playTrack(0,5, true);							
				GameApp1.setState(2);
				GameApp1.gameWorld.showStage(GameWorld.savedStage);
			}
			
			if (item == startItem) {
				// Commands 4 and 5 are this dialog's yes and no answers; onCommand handles 4 by
				// opening game select.
				if (GameWorld.hasGame())
					showDialog("Starting a new game will end previous game, are you sure?", 4, 5, true);
				else showScreen(gameSelectMenu);
			}
			
			if (item == quitItem) {
				// Commands 2 and 3 are the quit dialog's answers; only 2 quits.
				showDialog("Are you sure you want to quit?", 2, 3, true);
			}
		}else if (source==gameSelectMenu){
			
			if (item==oneDayItem){
				gameMode=0;
			}else if (item==challengesItem){
				gameMode=1;
			}else if (item==twentyTwentyItem){
				gameMode=2;
			}else if (item==triangularItem){
				gameMode=3;
			}else if (item==tournamentItem){
				gameMode=4;
			}else if (item==practiceItem){
				gameMode=5;
			}
			// Every game-select choice shows the mode description first; fire on that screen then
			// opens match setup.
			showScreen(modeInfoText);
		}else if (source== optionsMenu){
			
				 if ( item == soundRow){
					 // Flips sound, updates the toggle frame to match, and restarts track 0.
					 soundOn=!soundOn;
					 soundToggle.frame = soundOn?0:1;
					SoundPlayer.setSoundEnabled(soundOn);
					 SoundPlayer.playTrack(0,0, true);				
				}
		}
	}	

	public static void scrollText(TextPanel w){
		// Only panels whose text is taller than their box scroll. Speed is Game.speedScale put
		// through a 16.16 multiply, and the step is frameTime times that speed, so the distance
		// moved grows with frame time.
		if (w.textArea.contentBounds.height > w.bounds.height) {
		int speed = ((0x800000 ^ Game.speedScale) & 0x8000000) != 0 ? -(int) (-8388608L * Game.speedScale >> 16)
				: (int) (8388608L * Game.speedScale >> 16);
		int move = ((Application1.frameTime ^ speed) & 0x8000000) != 0 ? -(int) ((long) -Application1.frameTime * speed >> 16)
				: (int) ((long) Application1.frameTime * speed >> 16);
		// up
		if ((Game.keys & 1) != 0)
			w.textArea.scroll(move);
		// down
		else if ((Game.keys & 8) != 0) 
			w.textArea.scroll(-move);
		// The scroll bar is given the negated scroll position so it tracks the text.
		w.scrollBar.setOffset(-w.textArea.scrollY);
	}
		
	}
	
	public final void updateMenu() {
		super.updateMenu();
		if (current instanceof TextPanel)	{
			scrollText((TextPanel)current);
		}
			
		if (current == creditsText) {
			// Credits scroll by themselves at a quarter of the manual scroll speed, since 2097152
			// is a quarter of 8388608.
			TextArea t = (TextArea)current;
			int speed = ((0x200000 ^ Game.speedScale) & 0x8000000) != 0 ? -(int) (-2097152L * Game.speedScale >> 16)
					: (int) (2097152L * Game.speedScale >> 16);
			// leave the credits once they have scrolled to the end
			if (!t.scroll(-(((Application1.frameTime ^ speed) & 0x8000000) != 0 ? -(int) ((long) -Application1.frameTime * speed >> 16)
					: (int) ((long) Application1.frameTime * speed >> 16))))
			 {
				goBack();
			}
		} 
	}

	public final void onCommand(int commandId) {
		super.onCommand(commandId);
		switch (commandId) {
			// Commands 3 and 5 are the no answers of the quit and restart dialogs and need nothing
			// beyond the base handling.
			case 2:
				Application1.quit();
			break;
			case 3:
			break;
			case 4:
				// Restart confirmed: the game-select menu is shown and its entry animation is
				// started through layoutItems mode 0.
				GameWorld.logEvent("EVENT RESTARTED!");
				
				currentScreen = gameSelectMenu;
				switchScreen();
				layoutItems(0);
				break;
			case 5:
				break;
			case 6:
				// Starts gameMode directly, skipping the match setup screen, and switches the
				// application to state 2.
				showMatchSetup(true);									
				GameWorld.startMode(gameMode);
				GameApp1.setState(2);
			break;
			case 7:
				GameApp1.showMenu();
				currentScreen = gameSelectMenu;
				switchScreen();
			break;
			
			// Commands 10 and 11 answer the opening sound prompt; both then call refreshMenu to
			// show the main menu.
			case 10:
				soundOn=true;
				soundToggle.frame=soundOn?0:1;
				SoundPlayer.setSoundEnabled(soundOn);
							
				SoundPlayer.playTrack(0, 0, true);
				
				refreshMenu();	
				
			break;
					
			case 11:
				soundOn=false;
				soundToggle.frame=soundOn?0:1;
				SoundPlayer.setSoundEnabled(soundOn);		
				refreshMenu();
				
			break;
			default:
			break;
		}
	}
	/**
	 * Mode 0 animates the current menu in, mode 2 animates it out around the selected item, and
	 * mode 3 animates it out for going back. Each mode schedules timeline 1 for when its last
	 * animation ends; a non-menu screen schedules it at 0.
	 */
	public final void layoutItems(int mode) {
		super.layoutItems(mode);
		switch (mode) {
			case 0:
				if (current instanceof Menu) {
					Menu m = (Menu)current;
					m.layout();
					int i;
					for (i = 0; i < m.items.size(); ++i) {
						Item w = (Item)m.items.elementAt(i);
						// Items enter 75 apart with a 250-long animation each; the main menu uses
						// code 17, and every other menu uses 16.
						if (m == mainMenu) animateItem(w, 17, i * 75, 250);
						else animateItem(w, 16, i * 75, 250);
									}	
					// With six items, the timeline fires at 5*75+250 = 625, when the last item's
					// animation ends.
					scheduleTimeline(1, (i - 1) * 75 + 250);
					
					if ((m == mainMenu) && (menuOverlay!=null) && (menuOverlay!=null)) {									
							menuOverlay.bounds.x =0;
							// The overlay is placed at the left edge and centred vertically on the
							// screen.
							menuOverlay.bounds.y =(short) ((Game.height -(menuOverlayImage.getHeight(0)))>>1);
							transition = animateItem(menuOverlay, 16, 0, 500);
						}				
				} else scheduleTimeline(1, 0);
				break;
			case 1:
				break;
			case 2:
				if (current instanceof Menu) {
					Menu m = (Menu)current;
					m.layout();
					// span is the larger distance from the selection to either end; for six items
					// with selection 1, it is max(1, 5) = 5.
					int span = (m.selected > m.items.size() - m.selected) ? m.selected : (m.items.size() - m.selected);
					int i;
					for (i = 0; i < m.items.size(); ++i) {
						Item w = (Item)m.items.elementAt(i);
						if (m.selected != i) 
							animateItem(w, 33, (span - ((m.selected - i) >= 0 ? (m.selected - i) : -(m.selected - i))) * 75, 250);
					}			
					scheduleTimeline(1, span * 75 + 250);
					if ((m == mainMenu) &&(menuOverlay!=null)) {
								transition = animateItem(menuOverlay, 32, 0, 500);
							}	
				} else scheduleTimeline(1, 0);
				break;
			case 3:
				if (current instanceof Menu) {
					Menu m = (Menu)current;
					m.layout();											
					int i;
					for (i = 0; i < m.items.size(); ++i) {
						Item w = (Item)m.items.elementAt(i);
						// Items leave in reverse order, the last one first; with six items, item 0
						// waits 375.
						animateItem(w, 32, (m.items.size() - i - 1) * 75, 250);
					}			
					scheduleTimeline(1, (i - 1) * 75 + 250);
				} else scheduleTimeline(1, 0);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Opens the sound prompt only when no background image is loaded, moving straight to gameState
	 * 1.
	 */
	public final void startPrompt(){
		 if (backgroundImage==null)
		 {
			GameApp1.gameState = 1;
			showDialog("ENABLE MUSIC AND SOUNDS?", 10, 11, true);
			dialog.layout();
		}	 
	}
	
	 /**
	  * Clamps progress r to 0..65536 (0 to 1 in 16.16) and returns l plus the eased fraction of h
	  * - l.
	  */
	 private static int lerp(int r, int l, int h) {
         r = r < 0 ? 0 : r > 65536 ? 65536 : r;
		 // ease in: square the 16.16 progress
		 r = (int) ((long) r * r >> 16);
		 // With r = 32768, squaring gives 16384 (a quarter), so lerp(32768, 0, 100) returns 25.
		 int range = h - l;
		 return (((range ^ r) & 0x8000000) != 0 ? -(int) ((long) -range * r >> 16) : (int) ((long) range * r >> 16)) + l;

	 }	

	public final void paint(Graphics g) {
		// Nothing is drawn while the menu is unloaded or loading.
		if (active == false) return;
		if (Application1.loading) return;
			if (GameApp1.gameState == 1) {

				// Recomputes the loadResources layout: contentY is the middle bar's top when
				// expanded, and collapsedBarEnd is its bottom when the bar sits directly under the
				// top bar.
				int barHeight = MenuScreen.barHeights[0];
				int contentY = barHeight + topMargin;
				int contentEnd = contentY + barHeights[2];
				int collapsedBarEnd = barHeights[0] + barHeights[2];
				int barY = Game.height - barHeights[1];
				// Title frame 1 is right-aligned above the middle bar; frame 0 is centred
				// vertically within the middle bar.
				int title1X = Game.width - titleText.frameWidth(1);
				int title0Y = contentY + ((contentEnd - contentY) - titleText.getHeight(0)) / 2;
				int title1Y = contentY - titleText.getHeight(1) - Game.scale(4);
				int collapsedTitle0Y = barHeights[0] + ((collapsedBarEnd - barHeights[0]) - titleText.getHeight(0)) / 2;
				// Any menu other than the main menu, or any text screen, uses the collapsed
				// layout.
				boolean outside = (current != mainMenu) && (
					(current instanceof Menu) ||
					(current instanceof TextPanel) ||
					(current instanceof TextArea)
				);
				if (outside) {
					contentY = barHeights[0];
					title0Y = collapsedTitle0Y;	
								} else if (animationPhase != 1 && current == mainMenu && transition != null) {
					int progress = transition.progress();
					
								if (animationPhase == 0) {								   
									contentY = lerp(progress, barHeight, contentY);										   
									title0Y = lerp(progress, collapsedTitle0Y, title0Y);																		
									title1Y=  lerp(progress, 0, title1Y);									
									title1X =  lerp(progress, 0, title1X);
								}
								if (animationPhase == 2) {
									contentY = lerp(progress, contentY, barHeight);										   
									title0Y = lerp(progress, title0Y, collapsedTitle0Y);																		
									title1Y=  lerp(progress, title1Y, 0);									
									title1X =  lerp(progress, title1X, 0);
								}	
				}

				if (backgroundImage != null) {
					// The background is centred horizontally and aligned to the bottom of the
					// screen.
					g.drawImage(backgroundImage, (Game.width - backgroundImage.getWidth()) / 2, Game.height - backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				} else {
					if (Sprite.clipDirty) {
						// The clip is reset to twice the screen size whenever the sprite code
						// flags it as changed.
						g.setClip(0, 0, Game.width << 1, Game.height << 1);
						Sprite.clipDirty = false;
					}
					// vertical gradients from the middle of the screen, upwards and downwards
					for (int i = 0; i < Game.height >> 1; ++i) {
						// Each row's blend factor is i/height in 16.16; with a height of 320 and i
						// = 80, it is 16384. The top half blends one colour pair going upward from
						// the middle, and the bottom half blends another going downward.
						g.setColor(ColorBlender.blendColor((int) (((long) (i < 0 ? -((-i) << 16) : (i << 16)) << 16) / (Game.height < 0 ? -((-Game.height) << 16) : (Game.height << 16))),
							0xD5FDFD, 0x16B7F2));
						g.fillRect(0, (Game.height >> 1) - (1 + i), Game.width, 1);
						g.setColor(ColorBlender.blendColor((int) (((long) (i < 0 ? -((-i) << 16) : (i << 16)) << 16) / (Game.height < 0 ? -((-Game.height) << 16) : (Game.height << 16))),
							0xA8B764, 0x275809));
						g.fillRect(0, (Game.height >> 1) + i, Game.width, 1);					
					}
				}	

				if (barsSprite!=null)  {
					barsSprite.drawFrame(g, 0, 0, 0);
				}
				
				if (barsSprite!=null) {
					barsSprite.drawFrame(g, 1, 0, barY);
				} 
				
				if (current == mainMenu) {
					if (barsSprite!=null) {
						barsSprite.drawFrame(g, 2, 0, contentY);
					} 
					
					if (menuOverlay!=null)
					{
						menuOverlay.paint(g);
					}
					
					titleText.drawFrame(g, 1, title1X, title1Y);
					 
					titleText.drawFrame(g, 0, Game.width - titleText.frameWidth(0), title0Y);
				} else if (outside) {
					if (barsSprite!=null) {
						barsSprite.drawFrame(g, 2, 0, contentY);
					}
					
					titleText.drawFrame(g, 0, Game.width - titleText.frameWidth(0), title0Y);
					titleText.drawFrame(g, 1, 0, 0);

				}
				
				// Only menus get the selection marker; the text screens named here draw nothing in
				// this step.
				if (((current != null && current instanceof Menu) ||
					current == aboutText || current == controlsText || current == howToPlayText|| current == creditsText
					)) {
					if (current instanceof Menu) paintItems(g, (Menu)current);
				}

				super.paint(g);
				
				// flags: -1 means none, 0 the volume row, 1 the sound row, 2 any other menu, and 3
				// a scrollable panel. Only -1 and 2 let the generic SELECT below be drawn, so the
				// options menu is not given a second one.
				int flags = -1;
				int bottomSkY = Game.height - bottomBarHeight + Game.scale(6);
				if (current != null && current instanceof Menu) {
					Menu m = (Menu)current;
					if (m == optionsMenu) {
						if ( m.getSelected() == volumeRow) flags = 0;
						if ( m.getSelected() == soundRow || 
							 m.getSelected() == blankItem) { 	
							flags = 1;						
							drawSoftKey(g, 0, "SELECT", bottomSkY, 0, 0);
						}
					} else {
						flags = 2;
					}
				}
				if (current != null && current instanceof TextPanel) {
					TextPanel w = (TextPanel)current;		
					if (w.textArea.contentBounds.height > w.bounds.height) {
						flags = 3;
					}
				}
				if (current == dialog) {
					// A dialog with dialogResult -1 gets a single OK key; any other gets YES and
					// NO.
					if (dialogResult == -1) {drawSoftKey(g, 0, "OK", bottomSkY, 0, 0);
					}
					else {drawSoftKey(g, 0, "YES", bottomSkY, 0, 0);
						drawSoftKey(g, 1, "NO", bottomSkY, 0, 1);
					}
				} else if (current == matchSetupScreen)	{
					// Match setup shows SELECT only when it reports that fire is enabled, and
					// always shows BACK.
					if (matchSetupScreen.isFireEnabled())
						drawSoftKey(g, 0, "SELECT", bottomSkY, 0, 0);
					drawSoftKey(g, 1, "BACK", bottomSkY, 0, 2);
				} else if ( (current == modeInfoText) ) {
					drawSoftKey(g, 0, "OK", bottomSkY, 0, 0);
					drawSoftKey(g, 1, "BACK", bottomSkY, 0, 2);
				} else {
					// Generic soft keys follow the state bits set in onScreenEvent.
					if ((state & 1) != 0)	drawSoftKey(g, 1, "BACK", bottomSkY, 0, 2);
					if ((state & 2) != 0 && (flags == -1 || flags == 2)) drawSoftKey(g, 0, "SELECT", bottomSkY, 0, 0);
				}
			} else if (GameApp1.gameState == 0) {
				super.paint(g);
				// The prompt blinks with GameApp1.blinkOn and is centred horizontally.
				if (GameApp1.blinkOn) {
					short w = BaseScreen.mediumFont.measureWidth("Press Any Key");
					BaseScreen.mediumFont.drawText(g, "Press Any Key", (Game.width - w) / 2, Game.scale(300), Game.defaultBounds);
				}
			}
	}

	/**
	 * Draws only the ball marker for the selected, visible item; the item's own content is drawn
	 * elsewhere.
	 */
	public static void paintItems(Graphics g, Menu m) {
		Vector items = m.items;
		for (int i = 0; i < items.size(); ++i) {
			Item w = (Item)items.elementAt(i);
			if (w.hidden) continue;
			if (i == m.selected) {
				// The ball sits just right of the item, vertically centred. For a 20-high ball and
				// a 12-high item, it is drawn 4 above the item's top.
				menuBallSprite.drawFrame(g, 0, w.bounds.x + w.bounds.width, w.bounds.y - (menuBallSprite.getHeight(0) - w.bounds.height) / 2);
			}
		}
	}
	
	public static void paintArrows(Graphics g, int x, int y, int w, int h, int arrowFlags) {
		Sprite leftArrow =leftTriangleSprite;
		Sprite rightArrow = rightTriangleSprite;
		
		int leftX = x - leftArrow.frameWidth(0) - 3;
		// Subtraction binds tighter than the shift, so the arrow is centred: for h = 20 and an
		// arrow 10 high, it is drawn at y + 5.
		int leftY = y + (h - leftArrow.getHeight(0) >> 1);
		// Bit 0x100 draws the left arrow and bit 0x200 the right; the frame alternates with the
		// blink flag, 3 pixels outside the box.
		if ((arrowFlags & 0x100) > 0) {
			leftArrow.drawFrame(g, GameApp1.blinkOn?0:1, leftX, leftY);
		}
		int rightX = x + w + 3;
		int rightY = y + (h - rightArrow.getHeight(0) >> 1);
		if ((arrowFlags & 0x200) > 0 ) {
			rightArrow.drawFrame(g, GameApp1.blinkOn?0:1, rightX, rightY);
		}
		
	}
	
    /**
     * Passes the widget's bounds to the coordinate version.
     */
    public final static void paintArrows(Graphics g, Widget w, int arrowFlags) {
    	paintArrows(g, w.bounds.x, w.bounds.y, w.bounds.width, w.bounds.height, arrowFlags);
	}

	/**
	 * Writes the volume as an int followed by the vibrate flag; loadSettings must read them in
	 * this same order.
	 */
	public static void saveSettings(DataOutputStream d) {
		try {
			d.writeInt(SoundPlayer.volume);
			d.writeBoolean(vibrateOn);
		} catch (Exception ex) {ex.printStackTrace();}
	}

	/**
	 * Reads an int volume and then the vibrate flag, matching saveSettings. If the stream is
	 * short, the exception is printed and the fields not yet read keep their values.
	 */
	public static void loadSettings(DataInputStream d) {
		try {
			final int volume =  d.readInt();
					if (soundToggle!=null) 
							{
							soundToggle.frame = soundOn?0:1;
							}						
			SoundPlayer.setVolume(0, volume);
			vibrateOn=d.readBoolean();
		} catch (Exception ex) {ex.printStackTrace();}	
	}	

}
