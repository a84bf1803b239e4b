package game;

import com.cyreria.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu framework of game 1: the menu fonts, background and logo, the component shown now with the
 * history BACK returns through, YES/NO dialogs, softkeys, item animations and timelines.
 * Navigation animates: the shown component's items leave (layoutItems 2 or 3), timeline event 1
 * then shows the next one and its items come in (layoutItems 0); event 1 again ends the animation.
 * Keys: UP/DOWN move through a menu, FIRE, 5 or the left softkey select (YES in a dialog), the
 * right softkey goes back (NO in a dialog).
 */
public abstract class BaseScreen extends Component {

  public static FontRenderer smallFont;
  public static FontRenderer mediumFont;
  public static FontRenderer largeFont;
  /** Height of the area between the top bars and the bottom bar. */
  public static short contentHeight;

  public Sprite buttonIcon;
  /** Top of the area under the top bars. */
  public short contentTop;
  public int bottomBarHeight;
  /** 1 offers BACK, 2 offers SELECT, 4 marks the title. */
  public int state;
  /** 0 items animating in, 1 idle, 2 animating out. */
  public int animationPhase = 1;
  public Component dialog;
  /** -1 for a dialog with one button. */
  public int dialogResult = -1;
  /** True from the start, so the logo shows while the game loads. */
  public boolean active = true;
  public boolean dirty;
  public Image backgroundImage;
  public Component current;
  /** The component switchScreen() shows. */
  public Component currentScreen;

  private int backgroundColor;
  private Image logo;
  /**
   * Components BACK returns through; the last element is the newest.
   */
  private Vector history = new Vector();
  private Vector transitions = new Vector();
  private Component target;
  private Component underDialog;
  private int stateUnderDialog;
  private int yesCommand;
  private int noCommand;

  /** Called when source is shown, before it is laid out. */
  public abstract void onScreenEvent(Component source);

  /** Called when item of the menu source is chosen. */
  public abstract void onItemActivated(Component source, Item item);

  public final void setBackgroundColor(int color) {
    backgroundColor = color;
  }

  /** Shows the logo until a background is loaded. */
  public final void loadLogo(String path) {
    logo = GameMidlet.instance.loadImage(path, 1);
    Game.render();
  }

  /** Leaves backgroundImage null when the image does not load. */
  public final void loadBackground(String path) {
    backgroundImage = GameMidlet.instance.loadImage(path, 1);
  }

  /** Shows c at once, with an empty history. */
  public final void show(Component c) {
    history.removeAllElements();
    enter(c);
    layoutItems(0);
  }

  /** Goes on to c: the items of the shown component leave first. */
  public final void showScreen(Component c) {
    // current joins the history now. The target is only entered when timeline event 1 reaches
    // onCommand.
    history.addElement(current);
    target = c;
    layoutItems(2);
  }

  /** Shows currentScreen at once, keeping the way back. */
  public final void switchScreen() {
    // A null current is not pushed, so BACK never returns to the title this way.
    if (current != null) history.addElement(current);
    enter(currentScreen);
  }

  public final void goBack() {
    if (history.isEmpty()) return;
    target = (Component) history.lastElement();
    history.removeElementAt(history.size() - 1);
    layoutItems(3);
  }

  private void enter(Component c) {
    // Re-entering the shown component skips deactivate() but still calls activate() again.
    if (current != null && current != c) current.deactivate();
    current = c;
    animationPhase = 1;
    c.activate();
    // onScreenEvent runs before layout, so the subclass can fill or change items before they are
    // placed.
    onScreenEvent(c);
    c.layout();
  }

  /** Shows text over the shown component; YES runs onCommand(yesCmd), NO onCommand(noCmd). */
  public final void showDialog(String text, int yesCmd, int noCmd, boolean yesNo) {
    // The covered component is saved only when no dialog is showing, so a dialog that replaces
    // another still returns to what the first one covered.
    if (current != dialog || dialog == null) {
      underDialog = current;
      stateUnderDialog = state;
    }
    yesCommand = yesCmd;
    noCommand = noCmd;
    // With -1, NO is ignored in handleKeys and only YES closes the dialog.
    dialogResult = yesNo ? 0 : -1;
    TextArea box = new TextArea();
    box.bounds.y = contentTop;
    box.bounds.height = contentHeight;
    box.align = 3;
    box.append(mediumFont, text);
    dialog = box;
    // The covered component is not deactivated; it comes back unchanged through closeDialog().
    current = dialog;
    animationPhase = 1;
    onScreenEvent(dialog);
    dialog.layout();
  }

  /** Takes the dialog away, back to what it covered. */
  public final void closeDialog() {
    if (current == dialog && dialog != null) {
      current = underDialog;
      state = stateUnderDialog;
      underDialog = null;
    }
  }

  /** Animates w in (kind 16, 17) or out (32, 33); bit 0 slides from or to the right. */
  public final Transition animateItem(Widget w, int kind, int delayMs, int durationMs) {
    // With width 240, kind 16 starts 240 px to the left and slides +240; kind 17 starts 240 px to
    // the right and slides -240. Kind 32 leaves by -240 and kind 33 by +240.
    int offset = (kind & 1) != 0 ? Game.width : -Game.width;
    Transition t;
    if ((kind & 16) != 0) {
      w.bounds.x = (short) (w.bounds.x + offset);
      t = new Transition(delayMs, durationMs, w, 0, -offset, 0);
    } else {
      t = new Transition(delayMs, durationMs, w, 0, offset, 0);
    }
    transitions.addElement(t);
    return t;
  }

  /** Runs onCommand(id) after delayMs. */
  public final void scheduleTimeline(int id, int delayMs) {
    // A timeline is a transition with no widget and no movement; only its event fires.
    transitions.addElement(new Transition(delayMs, 0, null, id, 0, 0));
  }

  /** Starts the animation of mode: 0 coming in, 2 leaving after a choice, 3 closing. */
  public void layoutItems(int mode) {
    // Pending animations and timelines are dropped, so an event from the old animation never fires
    // into the new one. Modes other than 0, 2 and 3 leave animationPhase as it is.
    transitions.removeAllElements();
    if (mode == 0) animationPhase = 0;
    if (mode == 2 || mode == 3) animationPhase = 2;
  }

  /** Command 1 ends an animation; the other ids come from dialogs. */
  public void onCommand(int commandId) {
    // Every id but 1 is ignored here, so dialog commands need an override.
    if (commandId != 1) return;
    // At the end of a leaving animation the target is entered and starts coming in. Any other
    // event 1, including a leave with no target, returns to idle.
    if (animationPhase == 2 && target != null) {
      Component c = target;
      target = null;
      enter(c);
      layoutItems(0);
    } else {
      animationPhase = 1;
    }
  }

  /** Runs the animations and timelines. */
  public void updateMenu() {
    // Events are collected and run after the loop, because onCommand can call layoutItems, which
    // empties transitions.
    Vector done = null;
    for (int i = 0; i < transitions.size(); i++) {
      Transition t = (Transition) transitions.elementAt(i);
      if (t.update()) {
        // i-- keeps the scan on the element that moved into the removed slot.
        transitions.removeElementAt(i--);
        // eventId 0 means the transition has no event.
        if (t.eventId > 0) {
          if (done == null) done = new Vector();
          done.addElement(t);
        }
      }
    }
    for (int i = 0; done != null && i < done.size(); i++) {
      onCommand(((Transition) done.elementAt(i)).eventId);
    }
  }

  /** Frame of the menus: animations, then the newly pressed keys. */
  public void update() {
    updateMenu();
    // Newly pressed only: keys 1001b with prevKeys 0001b gives 1000b.
    int pressed = (Game.keys ^ Game.prevKeys) & Game.keys;
    if (pressed != 0) handleKeys(pressed);
  }

  /** Frame of the title: the newly pressed keys. */
  public void updateIntro() {
    int pressed = (Game.keys ^ Game.prevKeys) & Game.keys;
    if (pressed != 0) handleKeys(pressed);
  }

  /** Dialog answers, BACK, menu moves and choices; other components take the keys themselves. */
  public void handleKeys(int pressed) {
    if (current == null) return;
    if (current == dialog) {
      if ((pressed & 0x210) != 0) {
        // The dialog closes before the command runs, so the command sees the covered component as
        // current.
        closeDialog();
        onCommand(yesCommand);
      } else if ((pressed & 0x400) != 0 && dialogResult != -1) {
        closeDialog();
        onCommand(noCommand);
      }
      return;
    }
    // Keys are ignored while items are still animating.
    if (animationPhase != 1) return;
    if ((pressed & 0x400) != 0 && (state & 1) != 0) {
      goBack();
      return;
    }
    if (current instanceof Menu) {
      Menu m = (Menu) current;
      if ((pressed & 1) != 0) m.move(-1);
      if ((pressed & 8) != 0) m.move(1);
      Item item = m.getSelected();
      if ((pressed & 0x210) != 0 && (state & 2) != 0 && item != null) {
        onItemActivated(m, item);
        // The target opens only if onItemActivated did not already switch to another component.
        if (item.target != null && current == m) showScreen(item.target);
      }
    } else {
      current.handleInput(Game.keys, pressed);
    }
  }

  /** Draws softkey text at the left (side 0) or right (side 1) of the bottom bar. */
  public final void drawSoftKey(Graphics g, int side, String text, int y, int flags, int style) {
    FontRenderer font = mediumFont;
    // Right side is right-aligned: on a 240-wide screen x = 240 - 6 - text width.
    int x = side == 0 ? Game.scale(6) : Game.width - Game.scale(6) - font.measureWidth(text);
    font.drawText(g, text, x, y, Game.defaultBounds);
  }

  /** The title (no component shown) draws the background colour and image or logo; else the component. */
  public void paint(Graphics g) {
    if (current == null) {
      if (Sprite.clipDirty) {
        g.setClip(0, 0, Game.width << 1, Game.height << 1);
        Sprite.clipDirty = false;
      }
      g.setColor(backgroundColor);
      g.fillRect(0, 0, Game.width, Game.height);
      // A loaded background takes the place of the logo.
      Image image = backgroundImage != null ? backgroundImage : logo;
      if (image != null) {
        g.drawImage(image, Game.width >> 1, Game.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
      }
      return;
    }
    current.paint(g);
  }
}
