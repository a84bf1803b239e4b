package unnamed;

import javax.microedition.lcdui.Graphics;

/** ClipGroup — Widget that wraps a child Widget and paints it with
 *  its bounds cut down to this widget's bounds.
 *
 *  When registered, register() hands this group (and an optional
 *  second panel) to the owner panel's manager.
 *
 *  When painting, the child's bounds are replaced by their
 *  intersection with this widget's bounds, the child paints, then
 *  its bounds are restored.
 */
public final class ClipGroup extends Widget {

  public Panel owner;
  public boolean active = false;
  public boolean registered = false;
  public Panel secondOwner = null;
  public Rect clipBounds = new Rect(0, 0, 0, 0);
  public Rect savedBounds;

  /** Wrapped child widget (always set before paint). */
  public Widget child;

  public ClipGroup(boolean isRegistered) {
    this.registered = isRegistered;
  }

  /** Registering constructor that also passes another panel to the
   *  owner's manager. */
  public ClipGroup(Panel sibling) {
    this.secondOwner = sibling;
    this.registered = true;
  }

  /** Mirror child size exactly. */
  public final void layout() {
    child.layout();
    bounds.width = child.bounds.width;
    bounds.height = child.bounds.height;
  }

  /** Paint child with its bounds intersected with these bounds. */
  public final void paint(Graphics g) {
    savedBounds = child.bounds;
    // The child's coordinates are taken as relative to this widget, so the clip starts at its
    // offset within these bounds.
    clipBounds.x = (short) (bounds.x + child.bounds.x);
    clipBounds.y = (short) (bounds.y + child.bounds.y);
    int x2 = clipBounds.x + child.bounds.width;
    int x3 = bounds.x + bounds.width;
    // The right edge is the smaller of the child's edge and this widget's edge; the width can turn
    // negative when the child starts past it.
    int w = x2 < x3 ? x2 : x3;
    clipBounds.width = (short) (w - clipBounds.x);
    int y2 = clipBounds.y + child.bounds.height;
    int y3 = bounds.y + bounds.height;
    int h = y2 < y3 ? y2 : y3;
    clipBounds.height = (short) (h - clipBounds.y);
    // The shared clipBounds object is swapped in, then the original object is put back, so the
    // child's own Rect is never changed by painting.
    child.bounds = clipBounds;
    child.paint(g);
    child.bounds = savedBounds;
  }

  /** Register this clip group with the owner's manager. */
  public final void register() {
    if (registered) {
      // Nothing is registered unless registered was set by a constructor; owner must be set before
      // this runs.
      owner.manager.register(owner, this);
      if (secondOwner != null) owner.manager.registerExtra(secondOwner);
    }
  }
}
