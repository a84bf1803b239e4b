package unnamed;

import javax.microedition.lcdui.Graphics;

/** PowerBar — vertical segmented meter whose level sweeps up and
 *  back down over time. Holds the geometry (bounds, segment height
 *  and span), a 4-state machine (idle / sweeping / stopped /
 *  finished) and the timing values the level is computed from.
 *  Also holds the MODE_NAMES table used to label the active
 *  segment. */
public final class PowerBar {

  /**
   * Indexed by paintLabels' modeIndex: 0 below the centre band, 1 next to the centre, 2 centre, 3
   * above. zoneAt numbers these zones differently.
   */
  public static final String[] MODE_NAMES = {"SPIN", "SLOW", "FAST", "SEAM"};

  // ---- Configuration (set by init) ---------------------------------------
  /** Bounds of the gauge on screen. */
  public Rect bounds;
  /** Number of segments stacked vertically. */
  public int segments;
  /** Per-segment vertical pixel span (including 1px gap below). */
  public int segmentSpan;
  /** Visible portion of each segment (segmentSpan - 1). */
  public int segmentHeight;

  // ---- Animation state ---------------------------------------------------
  /** Time one sweep from bottom to top takes. */
  public int range;
  /** Current time. */
  public int current;
  /** Time the sweep started (set by startAt). */
  private int startPos;
  /** Time the sweep was stopped (set by stopAt). */
  private int endPos;
  /** Last computed segment highlight index. */
  private int marker = -1;
  /** Previously highlighted segment (drawn less dimmed). */
  private int previousMarker = -1;
  /** Phase: 0=idle, 1=sweeping, 2=stopped at endPos, 3=finished
   *  (drawn all red). */
  public int state = 0;

  /** Configure layout; the height is rounded down to whole
   *  segments. */
  public final void init(int x, int y, int width, int height, int nSegs) {
    // nSegs must be nonzero: zero throws ArithmeticException in the division below, after bounds
    // has already been replaced.
    bounds = new Rect(x, y, width, height);
    // The integer division drops any leftover pixels, and the last line then shrinks the height to whole
    // segments: a height of 100 with 8 segments gives a span of 12 and a height of 96.
    segmentSpan = bounds.height / nSegs;
    // This leaves a 1-pixel gap under each segment; a span of 1 gives a height of 0, so that
    // segment draws nothing.
    segmentHeight = segmentSpan - 1;
    segments = nSegs;
    bounds.height = (short) (segmentSpan * segments);
  }

  /** Reset to empty and idle. */
  public final void reset() {
    // marker, previousMarker and range are kept, so the highlight history survives a reset.
    state = 0;
    current = 0;
    startPos = 0;
    endPos = 0;
  }

  /** Start sweeping at the given time. */
  public final void startAt(int target) {
    // current is left as it is, so a current below target makes the level clamp to 0.
    startPos = target;
    state = 1;
  }

  /** Stop the sweep at the given time. */
  public final void stopAt(int target) {
    // In state 2 endPos takes the place of current, so later changes to current no longer move the
    // level.
    endPos = target;
    state = 2;
  }

  /** Mark the gauge as finished. */
  public final void finish() {
    state = 3;
  }

  /** Level in 16.16 fixed point (0..65536): rises with elapsed time
   *  over range, then falls back once past the top. */
  public final int computePosition() {
    // The finished state always reports a quarter level, whatever the timing values are.
    if (state == 3) return 16384;
    if (state == 2) {
      // Elapsed time over range scaled to 16.16, so t is 65536 exactly one range after the start;
      // the long shift keeps a large elapsed time from overflowing before the divide. range must
      // be nonzero.
      int t = (int) (((long) (endPos - startPos) << 16) / range);
      if (t > 65536) {
        // Past the top the level mirrors back down, with a 2048 (1/32) lift: t = 98304 (1.5
        // ranges) gives 131072 - 98304 + 2048 = 34816.
        t = 131072 - t + 2048;
        // For t from 65537 to 67583 the mirrored value passes 65536 and clamps, so the level holds
        // at full for 1/32 of a range. It reaches 0 at t = 133120.
        if (t < 0) return 0;
        if (t > 65536) return 65536;
        return t;
      }
      // t is negative when the end time is before startPos.
      if (t < 0) return 0;
      if (t > 65536) return 65536;
      return t;
    }
    // Same mapping as the stopped phase but with current, so the level keeps moving while
    // sweeping.
    if (state == 1) {
      int t = (int) (((long) (current - startPos) << 16) / range);
      if (t > 65536) {
        t = 131072 - t + 2048;
        if (t < 0) return 0;
        if (t > 65536) return 65536;
        return t;
      }
      if (t < 0) return 0;
      if (t > 65536) return 65536;
      return t;
    }
    // Idle and any unknown state give an empty level.
    return 0;
  }

  /** Paint the segment column filled up to the squared level. */
  public final void paintBars(Graphics g) {
    // Resets the clip to twice the screen size so an earlier clip does not cut the fill. Clearing
    // the flag means this happens once.
    if (Sprite.clipDirty) { g.setClip(0, 0, BaseCanvas.screenWidth * 2, BaseCanvas.screenHeight * 2); Sprite.clipDirty = false; }
    g.setColor(0);
    g.fillRect(bounds.x - 0, bounds.y - 0, bounds.width + 0, bounds.height + 0);
    CricketGame.drawBarFrame(g, bounds);
    // Checked again after drawBarFrame, so a clip flagged during the frame is reset before the
    // segments are drawn.
    if (Sprite.clipDirty) { g.setClip(0, 0, BaseCanvas.screenWidth * 2, BaseCanvas.screenHeight * 2); Sprite.clipDirty = false; }

    int level = computePosition();
    // Squaring in 16.16 makes the fill ease in: a level of 32768 (half) fills only a quarter of
    // the segments.
    int squared = (int) ((long) level * level >> 16);
    int fixedSegs = segments < 0 ? -(-segments << 16) : segments << 16;
    // The sign test and negation make the product truncate toward zero, like an integer multiply.
    int pos = ((squared ^ fixedSegs) & 0x8000000) != 0
        ? -(int) ((long) -squared * fixedSegs >> 16)
        : (int) ((long) squared * fixedSegs >> 16);
    // Takes the integer part toward zero: a squared level of 16384 with 8 segments gives 131072,
    // so 2 segments are filled.
    int n = (pos < 0 ? -(-pos >> 16) : pos >> 16);
    // Clamped to 0..segments, so a full level lights every segment.
    int filledUpTo = n < 0 ? 0 : (n > segments ? segments : n);

    for (int i = 0; i < segments; i++) {
      int fixedI = i < 0 ? -(-i << 16) : i << 16;
      int fixedLast = segments - 1 < 0 ? -(-(segments - 1) << 16) : segments - 1 << 16;
      // Segment index over the last index in 16.16; with one segment the divisor is zero and this
      // throws.
      int gradT = (int) (((long) fixedI << 16) / fixedLast);
      int color;
      // The finished state draws every segment in one colour, so the level computed above has no
      // effect here.
      if (state == 3) {
        color = 0xFF0000;
      } else if (i < filledUpTo) {
        if (gradT < 21845) {
          // Bottom third blends green to yellow, and the rest blends yellow to red; the factors 3
          // and 3/2 stretch each band to 0..65536.
          color = ColorUtil.blend(gradT * 3, 65280, 16776960);
        } else {
          color = ColorUtil.blend((gradT - 21845) * 3 / 2, 16776960, 16711680);
        }
      } else {
        // For unfilled segments a game state above 3 takes priority over pressureMaxed.
        if (CricketGame.gameState.state > 3) color = 4144959;
        else if (CricketGame.gameState.pressureMaxed) color = 16711680;
        else color = 6225920;
      }
      g.setColor(color);
      // Segment 0 is the bottom one: with 8 segments of span 12 it starts 84 pixels below
      // bounds.y.
      g.fillRect(bounds.x, bounds.y + (segments - i - 1) * segmentSpan, bounds.width, segmentHeight);
    }
  }

  /** Paint the segment column with the active segment highlighted
   *  and labelled. */
  public final void paintLabels(Graphics g) {
    if (Sprite.clipDirty) { g.setClip(0, 0, BaseCanvas.screenWidth * 2, BaseCanvas.screenHeight * 2); Sprite.clipDirty = false; }
    g.setColor(0);
    g.fillRect(bounds.x - 0, bounds.y - 0, bounds.width + 0, bounds.height + 0);
    CricketGame.drawBarFrame(g, bounds);
    if (Sprite.clipDirty) { g.setClip(0, 0, BaseCanvas.screenWidth * 2, BaseCanvas.screenHeight * 2); Sprite.clipDirty = false; }

    int level = computePosition();
    int fixedSegs = segments < 0 ? -(-segments << 16) : segments << 16;
    // Unlike paintBars the level is not squared, so the marker moves linearly: 32768 with 8
    // segments marks segment 4.
    int pos = ((level ^ fixedSegs) & 0x8000000) != 0
        ? -(int) ((long) -level * fixedSegs >> 16)
        : (int) ((long) level * fixedSegs >> 16);
    int n = (pos < 0 ? -(-pos >> 16) : pos >> 16);
    // Clamped to segments - 1 so that a full level still names a real segment.
    int newMarker = n < 0 ? 0 : (n > segments - 1 ? segments - 1 : n);
    // previousMarker only changes when the marker moves, so the last segment left stays less
    // dimmed until the next move.
    if (marker != newMarker) previousMarker = marker;
    marker = newMarker;
    // With an even count the centre is the upper of the two middle segments: 8 segments give 4.
    int half = segments / 2;

    for (int i = 0; i < segments; i++) {
      int fixedI = i < 0 ? -(-i << 16) : i << 16;
      int fixedLast = segments - 1 < 0 ? -(-(segments - 1) << 16) : segments - 1 << 16;
      int gradT = (int) (((long) fixedI << 16) / fixedLast);
      if (gradT < 0) gradT = 0;
      if (gradT > 65536) gradT = 65536;

      int segColor;
      int modeIndex;
      // The centre segment and its two neighbours get fixed colours; the segments below and above
      // blend by their distance from the centre.
      if (i == half) {
        segColor = 16764166;
        modeIndex = 2;
      } else if ((i - half < 0 ? -(i - half) : (i - half)) == 1) {
        segColor = 16739879;
        modeIndex = 1;
      } else if (i < half) {
        // The factor runs from 65536 at the bottom segment to 0 at the midpoint: gradT 16384 gives
        // 32768.
        segColor = ColorUtil.blend((32768 - gradT) * 2, 12191, 8368127);
        modeIndex = 0;
      } else {
        segColor = ColorUtil.blend((gradT - 32768) * 2, 20224, 4194111);
        modeIndex = 3;
      }

      if (i != marker) {
        // Inactive segments are blended toward grey; the previous marker uses 49152 instead of
        // 32768, so it keeps more of its own colour.
        int tint = (i == previousMarker) ? 49152 : 32768;
        segColor = ColorUtil.blend(tint, 3092271, segColor);
      } else {
        // Label drawn to the left of the active segment.
        String modeName;
        // In power play the name comes from bowlerZone, not from the segment, so every active
        // position shows the same label.
        if (CricketGame.gameState.powerPlay) modeName = CricketGame.ballTypeNames[CricketGame.gameState.bowlerZone];
        else modeName = MODE_NAMES[modeIndex];
        // In quiet mode the label is hidden only in phase 2.
        if (!CricketGame.tutorialMode || CricketGame.gameState.state != 2) {
          // The text's right edge meets the gauge's left edge.
          MenuScreen.smallFont.drawString(g, modeName, bounds.x - MenuScreen.smallFont.stringWidth(modeName), bounds.y + (segments - i - 1) * segmentSpan, BaseCanvas.screenClip);
        }
      }

      g.setColor(segColor);
      g.fillRect(bounds.x, bounds.y + (segments - i - 1) * segmentSpan, bounds.width, segmentHeight);
    }
  }

  /** Zone of the segment at the given level: 2 = centre segment,
   *  3 = next to the centre, 1 = above it, 0 = below it. */
  public final int zoneAt(int pos) {
    int fixedSegs = segments < 0 ? -(-segments << 16) : segments << 16;
    int p = ((pos ^ fixedSegs) & 0x8000000) != 0
        ? -(int) ((long) -pos * fixedSegs >> 16)
        : (int) ((long) pos * fixedSegs >> 16);
    int n = (p < 0 ? -(-p >> 16) : p >> 16);
    // Same scaling and clamping as paintLabels, so this zone matches the segment that paintLabels
    // would highlight for the same level.
    int seg = (n < 0 ? 0 : (n > segments - 1 ? segments - 1 : n));
    int half = segments / 2;
    if (seg == half) return 2;
    if ((seg - half < 0 ? -(seg - half) : seg - half) == 1) return 3;
    // Above the centre band returns 1 and below returns 0.
    if (seg > half) return 1;
    return 0;
  }
}
