/*
 * Fills the list panel with one entry per game, using each game's "MIDlet-Name" property, and
 * waits for Play or Exit. Play resolves the chosen game's class and loads it as the scene on a
 * separate thread. Exit quits. start must run before commandAction, because it gets the list from
 * the midlet's active panel.
 */
package com.cyreria;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The pack's game menu, the marker module that stays loaded: lists the games and loads the chosen
 * one as the scene.
 */
public class j implements Module, CommandListener {
  private static final int GAMES = 2;
  private final Command play = new Command("Play", Command.OK, 1);
  private final Command exit = new Command("Exit", Command.EXIT, 2);
  private List list;

  public void start(Object[] args) {
    GameMidlet midlet = GameMidlet.instance;
    // The active panel must be the f that getPanelId names, or this cast fails.
    list = ((f) midlet.activePanel).list;
    list.setTitle(midlet.getAppSetting("Game-Name"));
    // Clears entries left from an earlier start, so the games are not listed twice.
    list.deleteAll();
    // Game n is appended at list index n-1, which commandAction turns back into n.
    for (int n = 1; n <= GAMES; n++) {
      list.append(midlet.getGameProperty("MIDlet-Name", n), null);
    }
    list.addCommand(play);
    list.addCommand(exit);
    list.setSelectCommand(play);
    list.setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d) {
    if (c == exit) {
      GameMidlet.instance.quit();
      return;
    }
    final int phase = list.getSelectedIndex() + 1;
    // No selection gives index -1, so phase 0, and nothing is loaded.
    if (phase < 1) {
      return;
    }
    // loadScene waits on purpose, so it runs outside the event thread
    new Thread() {
      public void run() {
        GameMidlet midlet = GameMidlet.instance;
        // Selecting the second entry gives phase 2 and the class name
        // "com.dorbeno.j2me.game.GameApp2".
        midlet.loadScene(midlet.resolveClass("com.dorbeno.j2me.game.GameApp" + phase, phase).getName());
      }
    }.start();
  }

  public void release() {
    list = null;
  }

  public String getPanelId() {
    return "com.cyreria.f";
  }

  public boolean usesSettingsPanel() {
    return true;
  }

  public boolean usesPausePanel() {
    return false;
  }

  public boolean hasGenericScreens() {
    return false;
  }

  public Object getValue(byte key) {
    return null;
  }

  public String getSetting(String name) {
    return null;
  }
}
