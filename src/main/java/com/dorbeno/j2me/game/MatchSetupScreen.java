/*
 * Builds and drives a match setup screen whose layout and controls depend on the public stage
 * value read in activate. Stages 0, 2, 3 and 4 lay out team and overs rows, stage 1 lays out a
 * challenge browser, and stage 5 restarts the game at once. activate records the chosen layout in
 * paintMode, and paint and handleInput both switch on that value, so each layout's widget order
 * must match the widget numbers used to draw flags and update labels. On select, the input
 * handlers turn the chosen teams into an array of team pairs plus a parallel int array, pass them
 * to GameWorld.challenges.setFixtures and call MenuScreen.restartGame.
 */
package com.dorbeno.j2me.game;

import game.Sprite;
import game.Game;
import game.TextPanel;
import game.Label;
import game.ResourceLoader;
import game.Screen;
import game.Styles;
import game.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The getWidget lookups throughout assume widgets are numbered in the order activate adds them, so
 * in the team layouts widget 2 is the player team's value label and the other value labels follow
 * their captions at even numbers.
 */
final class MatchSetupScreen extends Screen
{
	
	
	// Stage 0: team and overs selection
	// Stage 1: challenges page
	public
	int					stage;				
	
	/**
	 * Chosen in activate from stage (0 gives 0, 1 gives 4, 2 gives 1, 3 gives 2, 4 gives 3) and
	 * read by both paint and handleInput; stage 5 and unknown stages leave the previous value in
	 * place.
	 */
	private
	int					paintMode;
	
	/**
	 * Static, so every instance shares it and each constructor call replaces it; activate reloads
	 * its data and deactivate unloads it.
	 */
	private
	static
	ResourceLoader		flagAnimation;		
	
	/**
	 * Frames are indexed by team number, so team 3 draws frame 3; paint skips flags while this is
	 * null.
	 */
	private
	static
	Sprite				flagSprite;
	
	/**
	 * Created afresh each time the challenge layout is built; only mode 4 painting scrolls it.
	 */
	private
	TextPanel			challengePanel;
	
	/**
	 * Selected row, wrapped into 0..2 in mode 0, 0..1 in modes 1 and 3, and 0..3 in mode 2;
	 * activate sets it to 0 for each team layout.
	 */
	private
	int					cursor				= 0;
	
	/**
	 * The overs row steps through these by index, not by value.
	 */
	private
	int[]				oversOptions		= { 5, 10, 15, 20, 30, 40, 50 };
		
	/**
	 * Not reset by activate, so the last chosen overs count carries over when the screen is shown
	 * again; it is clamped to 0..oversOptions.length - 1, so index 6 gives 50 overs.
	 */
	private
	int					oversIndex			= 0;
	
	/**
	 * Clamped to 0..9 wherever it changes, matching the ten team numbers the fixture code draws
	 * from; activate resets it to Teams.ENGLAND.
	 */
	private
	int					playerTeamIndex		= Teams.ENGLAND;
	
	/**
	 * activate overwrites this with 9, so the 0 here only holds until the first activation.
	 */
	private
	int					opposingTeamIndex	= 0;
	

	// For multi-team games...	

	private
	int					thirdTeamIndex		= 2;
	
	/**
	 * Challenge shown on the challenge page, kept in 0..5 and reset to 0 on each activation;
	 * isFireEnabled and refreshChallenge both read it.
	 */
	public static
	int					challengeIndex		= 0;
	
	
	/**
	 * Top of the first row, half the height of the first menu bar, set once in the constructor.
	 */
	private
	int					startY;
	
	/**
	 * Distance from a team label to the next caption: three body-font lines plus gap, leaving room
	 * below the label for the flag that paint draws 5 pixels under it. With a 12-pixel body font
	 * and a gap of 29 this is 65.
	 */
	private
	int					rowSpacing;
	
	
	/**
	 * Game.scale(29), computed once in the constructor and used only through rowSpacing.
	 */
	private
	int					gap;
	
	/**
	 * Formats a team's name and rank for the value labels; a rank of 3 gives the name followed by
	 * " (RANK:  3)", with two spaces after the colon.
	 */
	private static
	String teamLabel(int team)
	{
		return Teams.teamNames[team] + " (" + "RANK:  " + Teams.teamRanks[team] + ")";
	}
	
	
	/**
	 * Loads the flag animation and fixes the layout metrics once; they are not recomputed later,
	 * so font or bar size changes made after construction do not reach this screen.
	 */
	public MatchSetupScreen()
	{
		super(2, true);
		
		flagAnimation = new ResourceLoader("/flags.is.anim", false, false);		
		flagSprite = flagAnimation.getSprite("flag");
		
		gap = Game.scale(28 + 1);
		
		startY = MenuScreen.barHeights[0] / 2;
		
		rowSpacing = Styles.bodyFont.getHeight() * 3 + gap;
	}

	/**
	 * Tells paint whether to show the fire prompt; only a locked challenge on the challenge page
	 * turns it off. It tests stage rather than paintMode, so it relies on stage still holding 1
	 * while the challenge page is shown.
	 */
	public final boolean isFireEnabled()
	{
		if ((stage == 1) && (GameWorld.challenges.isLocked(challengeIndex)))
			return false;
		
		return true;
	}
	
	/**
	 * Flags are loaded on entry and released again in deactivate. The two calls must stay paired
	 * around the screen's active life.
	 */
	public final void activate()
	{
		// A failed reload is printed and ignored, so the screen still builds its widgets.
		try
		{
			flagAnimation.reload();
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Team choices and the challenge index start over on every activation, unlike oversIndex.
		playerTeamIndex = Teams.ENGLAND;
		opposingTeamIndex = 9;
		
		thirdTeamIndex = 2;
		
		challengeIndex = 0;
		

		// Each case clears the widgets and adds them in a fixed order; the getWidget numbers used
		// by paint, refreshChallenge and the input handlers depend on that order, so adding or
		// moving a widget here means renumbering them.
		switch (stage)
		{

		case 0:
		{
			int y = startY;
			
			clearWidgets();
			
			addWidget(new Label(Styles.titleFont, "MATCH SETUP"), y);
			// Advances y by twice the title font height, which leaves a blank band of title height
			// under the title.
			y += Styles.titleFont.getHeight() << 1; 
			
			addWidget(new Label(Styles.bodyFont, "PLAYER TEAM"), y);
			y += Styles.bodyFont.getHeight();

			Label playerTeamLabel = new Label(Styles.bodyFont, "UNINITIALISED");
			addWidget(playerTeamLabel, y);
			y += rowSpacing;

			addWidget(new Label(Styles.bodyFont, "OPPOSING TEAM"), y);
			y += Styles.bodyFont.getHeight();
			
			Label opposingTeamLabel = new Label(Styles.bodyFont, "UNINITIALISED");
			addWidget(opposingTeamLabel, y);
			y += rowSpacing;
			
			playerTeamLabel.setText(teamLabel(playerTeamIndex));
			opposingTeamLabel.setText(teamLabel(opposingTeamIndex));
			
			addWidget(new Label(Styles.bodyFont, "OVERS"), y);
			y += Styles.bodyFont.getHeight();
			
			Label oversLabel = new Label(Styles.bodyFont, "UNINITIALISED");
			addWidget(oversLabel, y);
			
			// Writes the current overs choice straight into the shared challenges object, so the
			// value is set even if the player selects without touching the overs row.
			GameWorld.challenges.overs = oversOptions[oversIndex];
			oversLabel.setText(GameWorld.challenges.overs + "");
			
			// paintMode 0 routes input to the three-row handler written inline in handleInput.
			cursor = 0;
			paintMode = 0;
			
			relayout();
		}
		break;
		
		case 1:
		{
			int y = startY;
			
			clearWidgets();			
			addWidget(new Label(Styles.titleFont, "CHALLENGES"), y);			
			// Challenge name label, widget 1, placed midway between the margin and the
			// quarter-height line; with a 320-pixel screen and an 8-pixel margin it goes at 8 +
			// (80 - 8) / 2 = 44.
			addWidget(new Label(Styles.bodyFont, "UNINIT"), Styles.margin + (( bounds.height / 4) - Styles.margin) / 2);
			
			challengePanel = new TextPanel();
			challengePanel.textArea.lineSpacing = 3;
			
			// The text panel fills the lower three quarters minus the bottom margin; with height
			// 320 and margin 8 it starts at 80 and is 232 high.
			challengePanel.bounds.y = (short)(bounds.height / 4);
			challengePanel.bounds.height = (short)(bounds.height - Styles.margin - (bounds.height / 4));
			
			// Added as widget 2 at the panel's vertical midpoint, 80 + 116 = 196 in that example.
			addWidget(challengePanel, challengePanel.bounds.y + (challengePanel.bounds.height / 2));

			// refreshChallenge casts widgets 1 and 2, so it must run after both are added.
			paintMode = 4;
			
			refreshChallenge();
		}		
		break;
		
		case 2:
		{
			int y = startY;
			
			clearWidgets();
			
			addWidget(new Label(Styles.titleFont, "MATCH SETUP"), y);			
			y += Styles.titleFont.getHeight() << 1;
			
			addWidget(new Label(Styles.bodyFont, "PLAYER TEAM"), y);
			y += Styles.bodyFont.getHeight();

			Label playerTeamLabel = new Label(Styles.bodyFont, "UNINITIALISED");
			addWidget(playerTeamLabel, y);
			y += rowSpacing;
			
			addWidget(new Label(Styles.bodyFont, "OPPOSING TEAM"), y);
			y += Styles.bodyFont.getHeight();
			
			Label opposingTeamLabel = new Label(Styles.bodyFont, "UNINITIALISED");
			addWidget(opposingTeamLabel, y);
			
			playerTeamLabel.setText(teamLabel(playerTeamIndex));
			opposingTeamLabel.setText(teamLabel(opposingTeamIndex));
			
			// This layout has no overs row, so overs is fixed at 20 and oversIndex is left alone.
			GameWorld.challenges.overs = 20;
			
			cursor = 0;
			// Two rows, player and opponent, handled by handleTwoRowInput.
			paintMode = 1;
			
			relayout();
		}
		break;
		
		case 3:
		{
			int y = startY;
			
			// Three team rows need tighter spacing, one body line less than rowSpacing; with the
			// 65 example above this is 53.
			int smallGap = rowSpacing - Styles.bodyFont.getHeight();
			
			clearWidgets();
			
			addWidget(new Label(Styles.titleFont, "MATCH SETUP"), y);			
			y += Styles.titleFont.getHeight() << 1;			
			
			addWidget(new Label(Styles.bodyFont, "PLAYER TEAM"), y);
			y += Styles.bodyFont.getHeight();

			Label playerTeamLabel = new Label(Styles.bodyFont, "UNINITIALISED");
			addWidget(playerTeamLabel, y);
			y += smallGap;
			
			addWidget(new Label(Styles.bodyFont, "OPPOSING TEAM 1"), y);
			y += Styles.bodyFont.getHeight();
			
			Label opposingTeamLabel1 = new Label(Styles.bodyFont, "UNINITIALISED");
			addWidget(opposingTeamLabel1, y);
			y += smallGap;
			
			addWidget(new Label(Styles.bodyFont, "OPPOSING TEAM 2"), y);
			y += Styles.bodyFont.getHeight();
			
			Label opposingTeamLabel2 = new Label(Styles.bodyFont, "UNINITIALISED");
			addWidget(opposingTeamLabel2, y);
			y += smallGap;
			
			playerTeamLabel.setText(teamLabel(playerTeamIndex));
			opposingTeamLabel1.setText(teamLabel(opposingTeamIndex));
			opposingTeamLabel2.setText(teamLabel(thirdTeamIndex));
			
			addWidget(new Label(Styles.bodyFont, "OVERS"), y);
			y += Styles.bodyFont.getHeight();
			
			Label oversLabel = new Label(Styles.bodyFont, "UNINITIALISED");
			addWidget(oversLabel, y);
			
			GameWorld.challenges.overs = oversOptions[oversIndex];
			oversLabel.setText(GameWorld.challenges.overs + "");
			
			cursor = 0;
			// Four rows (three teams and overs) handled by handleFourRowInput; the overs label is
			// widget 8.
			paintMode = 2;
			
			relayout();
		}
		break;
		
		case 4:
		{
			int y = startY;
			
			clearWidgets();
			
			addWidget(new Label(Styles.titleFont, "MATCH SETUP"), y);
			y += Styles.titleFont.getHeight() << 1;
			
			addWidget(new Label(Styles.bodyFont, "PLAYER TEAM"), y);
			y += Styles.bodyFont.getHeight();

			Label playerTeamLabel = new Label(Styles.bodyFont, "UNINITIALISED");
			addWidget(playerTeamLabel, y);
			y += rowSpacing;
			
			playerTeamLabel.setText(teamLabel(playerTeamIndex));
			
			addWidget(new Label(Styles.bodyFont, "OVERS"), y);
			y += Styles.bodyFont.getHeight();
			
			Label oversLabel = new Label(Styles.bodyFont, "UNINITIALISED");
			addWidget(oversLabel, y);
			
			GameWorld.challenges.overs = oversOptions[oversIndex];
			oversLabel.setText(GameWorld.challenges.overs + "");
			
			cursor = 0;
			// Player team and overs only; handleTournamentInput treats cursor 1 as the overs row,
			// widget 4.
			paintMode = 3;
			
			relayout();
		}
		break;
		
		case 5:
			// Restarts at once without building widgets; super.activate still runs afterwards, and
			// paintMode keeps its last value.
			MenuScreen.restartGame();
		break;
			
		default:
		break;
			
		}		
		
		// Runs after the widgets are in place, for every stage including 5.
		super.activate();
		
	}
	
	/**
	 * Calls super first and then unloads the flags; an unload failure is printed and ignored.
	 */
	public final void deactivate()
	{		
		super.deactivate();
		
		try
		{
			flagAnimation.unload();
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
		}		

	}

	/**
	 * Only delegates; some handlers call super.relayout directly, which behaves the same now but
	 * would skip anything added here.
	 */
	public final void relayout()
	{
		super.relayout();

	}
	
	// Arrow flags: 0x100 = value can step back, 0x200 = value can step forward
	public final void paint(Graphics graphics)
	{
		
		// Each team mode draws arrows beside the selected value label and flags under the team
		// labels, then the widgets; mode 4 uses a different order.
		switch (paintMode)
		{
		case 0:
		{
			// Mode 0 sets an arrow only when the value can still move that way: player team 0
			// gives only the forward flag 0x200, and team 9 only 0x100.
			int arrowFlags = 0;
			Widget selectedWidget = null;
			
			if (cursor == 0)
			{
				selectedWidget = getWidget(2);
				
				if (playerTeamIndex > 0)
					arrowFlags |= 0x100;
				
				if (playerTeamIndex < 9)
					arrowFlags |= 0x200;
			}
			
			else if (cursor == 1)
			{
				selectedWidget = getWidget(4);

				if (opposingTeamIndex > 0)
					arrowFlags |= 0x100;
				
				if (opposingTeamIndex < 9)
					arrowFlags |= 0x200;
			}
			
			else if (cursor == 2)
			{
				selectedWidget = getWidget(6);
				
				if (oversIndex > 0)
					arrowFlags |= 0x100;
				
				if (oversIndex < oversOptions.length - 1)
					arrowFlags |= 0x200;
			}
			
			MenuScreen.paintArrows(graphics, selectedWidget, arrowFlags);
			
			// The flag frame is the team number, centred horizontally and drawn 5 pixels below the
			// label; with a 240-wide screen and a 40-wide frame it sits at x 100.
			if (flagSprite != null)
				flagSprite.drawFrame(graphics, playerTeamIndex, (Game.width - flagSprite.frameWidth(playerTeamIndex)) >> 1, getWidget(2).bounds.y + getWidget(2).bounds.height + 5);

			if (flagSprite != null)
				flagSprite.drawFrame(graphics, opposingTeamIndex, (Game.width - flagSprite.frameWidth(opposingTeamIndex)) >> 1, getWidget(4).bounds.y + getWidget(4).bounds.height + 5);

			super.paint(graphics);
			
		}
		break;
		
		case 1:
		{
			Widget selectedWidget = null;
			
			if (cursor == 0)
				selectedWidget = getWidget(2);
			
			else if (cursor == 1)
				selectedWidget = getWidget(4);
			
			// In this mode both arrows are drawn whatever the team indices are.
			MenuScreen.paintArrows(graphics, selectedWidget, 0x100 | 0x200);
			
			if (flagSprite != null)
				flagSprite.drawFrame(graphics, playerTeamIndex, (Game.width - flagSprite.frameWidth(playerTeamIndex)) >> 1, getWidget(2).bounds.y + getWidget(2).bounds.height + 5);

			if (flagSprite != null)
				flagSprite.drawFrame(graphics, opposingTeamIndex, (Game.width - flagSprite.frameWidth(opposingTeamIndex)) >> 1, getWidget(4).bounds.y + getWidget(4).bounds.height + 5);
			
			super.paint(graphics);			
		}
		break;
		
		case 2:
		{
			Widget selectedWidget = null;
			
			if (cursor == 0)
				selectedWidget = getWidget(2);
			
			else if (cursor == 1)
				selectedWidget = getWidget(4);
			
			else if (cursor == 2)
				selectedWidget = getWidget(6);
			
			else if (cursor == 3)
				selectedWidget = getWidget(8);
			
			// Cursor 3 picks widget 8, the overs label; both arrows are drawn regardless of
			// bounds.
			MenuScreen.paintArrows(graphics, selectedWidget, 0x100 | 0x200);
			
			if (flagSprite != null)
				flagSprite.drawFrame(graphics, playerTeamIndex, (Game.width - flagSprite.frameWidth(playerTeamIndex)) >> 1, getWidget(2).bounds.y + getWidget(2).bounds.height + 5);

			if (flagSprite != null)
				flagSprite.drawFrame(graphics, opposingTeamIndex, (Game.width - flagSprite.frameWidth(opposingTeamIndex)) >> 1, getWidget(4).bounds.y + getWidget(4).bounds.height + 5);

			if (flagSprite != null)
				flagSprite.drawFrame(graphics, thirdTeamIndex, (Game.width - flagSprite.frameWidth(thirdTeamIndex)) >> 1, getWidget(6).bounds.y + getWidget(6).bounds.height + 5);
			
			super.paint(graphics);			
		}
		break;
		
		case 3:
		{
			Widget selectedWidget = null;
			
			if (cursor == 0)
				selectedWidget = getWidget(2);
			
			else if (cursor == 1)
				selectedWidget = getWidget(4);
			
			// Cursor 1 is the overs row here, widget 4, which gets no flag.
			MenuScreen.paintArrows(graphics, selectedWidget, 0x100 | 0x200);
			
			if (flagSprite != null)
				flagSprite.drawFrame(graphics, playerTeamIndex, (Game.width - flagSprite.frameWidth(playerTeamIndex)) >> 1, getWidget(2).bounds.y + getWidget(2).bounds.height + 5);

			super.paint(graphics);			
		}
		break;
		
		case 4:
		{
			// The challenge page scrolls the panel text before super.paint and draws the arrows after
			// it, so the arrows lie on top of the widgets.
			MenuScreen.scrollText(challengePanel);
			super.paint(graphics);
			
			int arrowFlags = 0;
			
			if (challengeIndex > 0)
				arrowFlags |= 0x100;
			
			if (challengeIndex < 5)
				arrowFlags |= 0x200;
			
			MenuScreen.paintArrows(graphics, getWidget(1), arrowFlags);
		}
		break;
		
		}
			
		// Drawn after every mode's branch, so the prompt sits above the widgets.
		if (isFireEnabled())
			GameWorld.drawText(graphics, Styles.bodyFont, "PRESS 5 OR FIRE", MenuScreen.bottomY);
	}
	
	// Newly pressed key bits: 1 = up, 8 = down, 2 = left, 4 = right, 0x210 = select
	private boolean handleTournamentInput()
	{
		
		// Tests for a new press: XOR with prevKeys leaves the bits that changed, and AND with keys
		// keeps those now down, so holding a key acts once. With prevKeys 1 and keys 5 the result
		// is 4, so right fires and up does not.
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 1) != 0)
		{
			cursor--;
			
			// Wraps within the two rows: 0 - 1 = -1 becomes 1.
			while (cursor < 0)
				cursor += 2;
			
			while (cursor > 1)
				cursor -= 2;
		}
		
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 8) != 0)
		{
			cursor++;
			
			while (cursor < 0)
				cursor += 2;
			
			while (cursor > 1)
				cursor -= 2;
		}
		
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 2) != 0)
		{
			if (cursor == 0)
			{
				playerTeamIndex--;
				
				// Clamps rather than wraps; at team 0, pressing left leaves it at 0.
				playerTeamIndex = playerTeamIndex < 0 ? 0 : playerTeamIndex > 9 ? 9 : playerTeamIndex;
				((Label)getWidget(2)).setText(teamLabel(playerTeamIndex));
				super.relayout();				
			}
			
			else if (cursor == 1)
			{
				oversIndex--;
				
				oversIndex = oversIndex < 0 ? 0 : oversIndex > oversOptions.length - 1 ? oversOptions.length - 1 : oversIndex;
				
				GameWorld.challenges.overs = oversOptions[oversIndex];
				
				((Label)getWidget(4)).setText(GameWorld.challenges.overs + "");
				relayout();
			}				
		}
		
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 4) != 0)
		{
			if (cursor == 0)
			{
				playerTeamIndex++;
				
				playerTeamIndex = playerTeamIndex < 0 ? 0 : playerTeamIndex > 9 ? 9 : playerTeamIndex;
				((Label)getWidget(2)).setText(teamLabel(playerTeamIndex));
				relayout();				
			}
			
			else if (cursor == 1)
			{
				oversIndex++;
				
				oversIndex = oversIndex < 0 ? 0 : oversIndex > oversOptions.length - 1 ? oversOptions.length - 1 : oversIndex;
				
				GameWorld.challenges.overs = oversOptions[oversIndex];
				
				((Label)getWidget(4)).setText(GameWorld.challenges.overs + "");
				relayout();				
			}
		}
		
		
		// Select builds seven fixtures for a tournament from the team numbers 0..9.
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 0x210) != 0)
		{
			int[][] teamPairs = new int[7][2];
			int[] overs = new int[7];			
			Vector teamPool = new Vector();
			
			// Pool of the nine teams other than the player, from which pairs are drawn without
			// repeats.
			for (int i = 0; i < 10; i++)
			{
				if (i == playerTeamIndex)
					continue;
				
				teamPool.addElement(new Integer(i));
			}
			
			// Pairs 0..3 cover eight different teams. Pair 0 is the player against one drawn team,
			// and pairs 1..3 each draw both teams, so 7 of the 9 pooled teams are used and 2 are
			// left out.
			for (int i = 0; i < 4; i++)
			{
				if (i == 0)
				{
					teamPairs[0][0] = playerTeamIndex;
				}
				
				else
				{
					// Each draw removes its team from the pool, so no team appears twice in pairs
					// 0..3.
					int offset = Teams.randomInt(0, teamPool.size() - 1);					
					teamPairs[i][0] = ((Integer)teamPool.elementAt(offset)).intValue();
					teamPool.removeElementAt(offset);
				}
				
				int offset = Teams.randomInt(0, teamPool.size() - 1);					
				teamPairs[i][1] = ((Integer)teamPool.elementAt(offset)).intValue();
				teamPool.removeElementAt(offset);
				
				overs[i] = 1;
				
			}
			
			// Rebuilds the pool from the first team of pairs 1..3, three teams in all.
			teamPool.removeAllElements();
			
			for (int i = 1; i < 4; i++)
				teamPool.addElement(new Integer(teamPairs[i][0]));
					
			// Pair 4 is the player against one of those three; pair 5 draws its first team and
			// then its second from the remaining two, which empties the pool.
			for (int i = 0; i < 2; i++)
			{
				if (i == 0)
				{
					teamPairs[4][0] = playerTeamIndex;
				}
				
				else
				{
					int offset = Teams.randomInt(0, teamPool.size() - 1);					
					teamPairs[5][0] = ((Integer)teamPool.elementAt(offset)).intValue();
					teamPool.removeElementAt(offset);
				}
				
				int offset = Teams.randomInt(0, teamPool.size() - 1);					
				teamPairs[i + 4][1] = ((Integer)teamPool.elementAt(offset)).intValue();
				teamPool.removeElementAt(offset);
				
				overs[i + 4] = 1;
			}
			
			// Pair 6 is the player against pair 5's first team.
			teamPairs[6][0] = playerTeamIndex;
			teamPairs[6][1] = teamPairs[5][0];
			
			GameWorld.challenges.setFixtures(teamPairs, overs);
			
			MenuScreen.restartGame();
			
		}	
		
		return true;		
	}
	
	/**
	 * Handles the paintMode 1 layout. Up and down wrap the cursor over player and opponent, left
	 * and right step the selected team within 0..9, and select sends a single fixture of the two
	 * teams.
	 */
	private boolean handleTwoRowInput()
	{
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 1) != 0)
		{
			cursor--;
			
			while (cursor < 0)
				cursor += 2;
			
			while (cursor > 1)
				cursor -= 2;
		}
		
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 8) != 0)
		{
			cursor++;
			
			while (cursor < 0)
				cursor += 2;
			
			while (cursor > 1)
				cursor -= 2;
		}
		
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 2) != 0)
		{
			if (cursor == 0)
			{
				playerTeamIndex--;
				
				playerTeamIndex = playerTeamIndex < 0 ? 0 : playerTeamIndex > 9 ? 9 : playerTeamIndex;
				((Label)getWidget(2)).setText(teamLabel(playerTeamIndex));
				super.relayout();				
			}
			
			else if (cursor == 1)
				{
				opposingTeamIndex--;
				
				opposingTeamIndex = opposingTeamIndex < 0 ? 0 : opposingTeamIndex > 9 ? 9 : opposingTeamIndex;
				((Label)getWidget(4)).setText(teamLabel(opposingTeamIndex));
				super.relayout();				
			}			
		}
		
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 4) != 0)
		{
			if (cursor == 0)
			{
				playerTeamIndex++;
				
				playerTeamIndex = playerTeamIndex < 0 ? 0 : playerTeamIndex > 9 ? 9 : playerTeamIndex;
				((Label)getWidget(2)).setText(teamLabel(playerTeamIndex));
				super.relayout();				
			}
			
			else if (cursor == 1)
			{
				opposingTeamIndex++;
				
				opposingTeamIndex = opposingTeamIndex < 0 ? 0 : opposingTeamIndex > 9 ? 9 : opposingTeamIndex;
				((Label)getWidget(4)).setText(teamLabel(opposingTeamIndex));
				super.relayout();				
			}				
		}
		
		// One pair, player first, passed with a one-element overs array.
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 0x210) != 0)
		{
			int[][] teamPairs = new int[1][2];
			int[] overs = new int[1];
			
			teamPairs[0][0] = playerTeamIndex;
			teamPairs[0][1] = opposingTeamIndex;
			
			overs[0] = 1;
			
			GameWorld.challenges.setFixtures(teamPairs, overs);
			
			MenuScreen.restartGame();
			
		}			
		
		return true;		
	}
	
	/**
	 * Handles the paintMode 2 layout: four rows wrapping in 0..3 for the player, two opponents and
	 * overs, with left and right clamped; select plays each of the three teams against the other
	 * two.
	 */
	private boolean handleFourRowInput()
	{
		
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 1) != 0)
		{
			cursor--;
			
			// From row 0, up gives -1, which wraps to 3, the overs row.
			while (cursor < 0)
				cursor += 4;
			
			while (cursor > 3)
				cursor -= 4;
		}
		
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 8) != 0)
		{
			cursor++;
			
			while (cursor < 0)
				cursor += 4;
			
			while (cursor > 3)
				cursor -= 4;
		}
		
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 2) != 0)
		{
			if (cursor == 0)
			{
				playerTeamIndex--;
				
				playerTeamIndex = playerTeamIndex < 0 ? 0 : playerTeamIndex > 9 ? 9 : playerTeamIndex;
				((Label)getWidget(2)).setText(teamLabel(playerTeamIndex));
				super.relayout();
			}
			
			else if (cursor == 1)
			{
				opposingTeamIndex--;
				
				opposingTeamIndex = opposingTeamIndex < 0 ? 0 : opposingTeamIndex > 9 ? 9 : opposingTeamIndex;
				((Label)getWidget(4)).setText(teamLabel(opposingTeamIndex));
				super.relayout();				
			}
			
			else if (cursor == 2)
			{
				thirdTeamIndex--;
				
				thirdTeamIndex = thirdTeamIndex < 0 ? 0 : thirdTeamIndex > 9 ? 9 : thirdTeamIndex;
				((Label)getWidget(6)).setText(teamLabel(thirdTeamIndex));
				super.relayout();				
			}
			
			else if (cursor == 3)
			{
				oversIndex--;
			
				oversIndex = oversIndex < 0 ? 0 : oversIndex > oversOptions.length - 1 ? oversOptions.length - 1 : oversIndex;
				
				GameWorld.challenges.overs = oversOptions[oversIndex];
				((Label)getWidget(8)).setText(GameWorld.challenges.overs + "");
				relayout();
			}			
		}
		
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 4) != 0)
		{
			if (cursor == 0)
			{
				playerTeamIndex++;
				
				playerTeamIndex = playerTeamIndex < 0 ? 0 : playerTeamIndex > 9 ? 9 : playerTeamIndex;
				((Label)getWidget(2)).setText(teamLabel(playerTeamIndex));
				relayout();				
			}
			
			else if (cursor == 1)
			{
				opposingTeamIndex++;
				
				opposingTeamIndex = opposingTeamIndex < 0 ? 0 : opposingTeamIndex > 9 ? 9 : opposingTeamIndex;
				((Label)getWidget(4)).setText(teamLabel(opposingTeamIndex));
				relayout();				
			}
			
			else if (cursor == 2)
			{
				thirdTeamIndex++;
				
				thirdTeamIndex = thirdTeamIndex < 0 ? 0 : thirdTeamIndex > 9 ? 9 : thirdTeamIndex;
				((Label)getWidget(6)).setText(teamLabel(thirdTeamIndex));
				relayout();				
			}		
			
			else if (cursor == 3)
			{
				oversIndex++;
				
				oversIndex = oversIndex < 0 ? 0 : oversIndex > oversOptions.length - 1 ? oversOptions.length - 1 : oversIndex;
				
				GameWorld.challenges.overs = oversOptions[oversIndex];
				((Label)getWidget(8)).setText(GameWorld.challenges.overs + "");
				relayout();
			}
		}
		
		// Three fixtures: player against opponent 1, player against opponent 2, and opponent 1
		// against opponent 2.
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 0x210) != 0)
		{
			int[][] teamPairs = new int[3][2];
			int[] overs = new int[3];
			
			teamPairs[0][0] = playerTeamIndex;
			teamPairs[0][1] = opposingTeamIndex;
			
			overs[0] = 1;
			
			teamPairs[1][0] = playerTeamIndex;
			teamPairs[1][1] = thirdTeamIndex;
			
			overs[1] = 1;
			
			teamPairs[2][0] = opposingTeamIndex;
			teamPairs[2][1] = thirdTeamIndex;
			
			overs[2] = 1;
			
			GameWorld.challenges.setFixtures(teamPairs, overs);
			
			MenuScreen.restartGame();
			
		}		
		
		return true;
	}
	
	/**
	 * Shows the current challenge: its name with a locked or completed suffix on widget 1, and its
	 * description in the text panel, widget 2, then lays out again. Locked wins when both hold. It
	 * casts widgets 1 and 2, so it works only while the challenge layout is built.
	 */
	private
	void refreshChallenge()
	{
		if (GameWorld.challenges.isLocked(challengeIndex))
		{
			((Label)getWidget(1)).setText(Teams.challengeNames[challengeIndex] + "(LOCKED)");
		}
		
		else
		if (GameWorld.challenges.isCompleted(challengeIndex))
		{
			((Label)getWidget(1)).setText(Teams.challengeNames[challengeIndex] + "(COMPLETED)");
		}
			
		else
		{		
			((Label)getWidget(1)).setText(Teams.challengeNames[challengeIndex]);
		}
		
		((TextPanel)getWidget(2)).textArea.clear();
		((TextPanel)getWidget(2)).textArea.append(Styles.bodyFont, Teams.challengeDescriptions[challengeIndex]);
		((TextPanel)getWidget(2)).textArea.layout();
		
		relayout();		
	}
	
	/**
	 * Reads Game.keys and Game.prevKeys instead of its keys and pressed arguments. Mode 0 is
	 * handled inline, modes 1 to 3 are delegated, and mode 4 moves through the challenges; it
	 * returns false only for a paintMode outside 0..4.
	 */
	public final boolean handleInput(int keys, int pressed)
	{
		switch (paintMode)
		{
		case 0:
		{
			
			// The inline mode 0 handler has three rows, so the cursor wraps in 0..2 and up from 0
			// gives 2.
			if (((Game.keys ^ Game.prevKeys) & Game.keys & 1) != 0)
			{
				cursor--;
				
				while (cursor < 0)
					cursor += 3;
				
				while (cursor > 2)
					cursor -= 3;
			}
			
			if (((Game.keys ^ Game.prevKeys) & Game.keys & 8) != 0)
			{
				cursor++;
				
				while (cursor < 0)
					cursor += 3;
				
				while (cursor > 2)
					cursor -= 3;
			}
			
			// Left on the overs row steps to the previous option, from 15 to 10 for example; at 5
			// it stays at 5.
			if (((Game.keys ^ Game.prevKeys) & Game.keys & 2) != 0)
			{
				if (cursor == 0)
				{
					playerTeamIndex--;
					
					playerTeamIndex = playerTeamIndex < 0 ? 0 : playerTeamIndex > 9 ? 9 : playerTeamIndex;
					((Label)getWidget(2)).setText(teamLabel(playerTeamIndex));
					super.relayout();				
				}
				
				else if (cursor == 1)
					{
					opposingTeamIndex--;
					
					opposingTeamIndex = opposingTeamIndex < 0 ? 0 : opposingTeamIndex > 9 ? 9 : opposingTeamIndex;
					((Label)getWidget(4)).setText(teamLabel(opposingTeamIndex));
					super.relayout();				
				}
				
				else if (cursor == 2)
				{
					oversIndex--;
					
					oversIndex = oversIndex < 0 ? 0 : oversIndex > oversOptions.length - 1 ? oversOptions.length - 1 : oversIndex;
					
					GameWorld.challenges.overs = oversOptions[oversIndex];
					
					((Label)getWidget(6)).setText(GameWorld.challenges.overs + "");
					relayout();
				}			
			}
			
			if (((Game.keys ^ Game.prevKeys) & Game.keys & 4) != 0)
			{
				if (cursor == 0)
				{
					playerTeamIndex++;
					
					playerTeamIndex = playerTeamIndex < 0 ? 0 : playerTeamIndex > 9 ? 9 : playerTeamIndex;
					((Label)getWidget(2)).setText(teamLabel(playerTeamIndex));
					relayout();				
				}
				
				else if (cursor == 1)
				{
					opposingTeamIndex++;
					
					opposingTeamIndex = opposingTeamIndex < 0 ? 0 : opposingTeamIndex > 9 ? 9 : opposingTeamIndex;
					((Label)getWidget(4)).setText(teamLabel(opposingTeamIndex));
					relayout();				
				}
				
				else if (cursor == 2)
				{
					oversIndex++;
					
					oversIndex = oversIndex < 0 ? 0 : oversIndex > oversOptions.length - 1 ? oversOptions.length - 1 : oversIndex;
					
					GameWorld.challenges.overs = oversOptions[oversIndex];
					((Label)getWidget(6)).setText(GameWorld.challenges.overs + "");
					relayout();
				}
			}
			
		}
		
		
		// Still inside case 0: select sends the player and opponent as one fixture, as
		// handleTwoRowInput does.
		if (((Game.keys ^ Game.prevKeys) & Game.keys & 0x210) != 0)
		{
			int[][] teamPairs = new int[1][2];
			int[] overs = new int[1];
			
			teamPairs[0][0] = playerTeamIndex;
			teamPairs[0][1] = opposingTeamIndex;
			
			overs[0] = 1;
			
			GameWorld.challenges.setFixtures(teamPairs, overs);
			
			MenuScreen.restartGame();
			
		}
		
		return true;

		// Modes 1 to 3 return the delegate's result, which is true.
		case 1: return handleTwoRowInput();
		case 2: return handleFourRowInput();
		case 3: return handleTournamentInput();
		
		case 4:
			
			if (((Game.keys ^ Game.prevKeys) & Game.keys & 2) != 0)
			{
				challengeIndex--;
				
				// Challenge indices are clamped to 0..5. The paint arrow flags test the same bounds,
				// so change both together.
				challengeIndex = challengeIndex < 0 ? 0 : challengeIndex > 5 ? 5 : challengeIndex;
				refreshChallenge();
			}
			
			if (((Game.keys ^ Game.prevKeys) & Game.keys & 4) != 0)
			{
				challengeIndex++;
				
				challengeIndex = challengeIndex < 0 ? 0 : challengeIndex > 5 ? 5 : challengeIndex;
				refreshChallenge();
			}
			
			// Only an unlocked challenge starts; it is passed to unlock before restartGame.
			if (((Game.keys ^ Game.prevKeys) & Game.keys & 0x210) != 0)
			{
				if (!GameWorld.challenges.isLocked(challengeIndex))
				{	
					GameWorld.challenges.unlock(challengeIndex);
					MenuScreen.restartGame();
				}	
			
			}	
			
			return true;
				
		default:
			return false;
			
		}		
	}
}
