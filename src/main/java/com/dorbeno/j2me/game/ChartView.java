/*
 * Paints a line chart into the widget's bounds: a flat or vertically blended background, an
 * optional border, one polyline per series, two axes with integer-labelled ticks, and an optional
 * legend strip. setRange must be called with distinct ends on both axes, and setData with a
 * non-null renderer, before paint, because paint divides by each range and measures every tick
 * label with that renderer. Data values, ranges and tick steps are 16.16 fixed point. Each is
 * turned into pixels by a per-axis scale computed once per paint and reused for both series points
 * and ticks.
 */
package com.dorbeno.j2me.game;

import game.ColorBlender;
import game.Sprite;
import game.FontRenderer;
import game.Fonts;
import game.Game;
import game.Widget;

import javax.microedition.lcdui.Graphics;

/**
 * Line chart widget: gradient background, axes with labelled tick marks,
 * one polyline per data series and an optional legend. Values are 16.16
 * fixed point.
 */
final class ChartView extends Widget {
  private int backgroundColor = 0x335599;
  private int gradientEnd = 0x112244;
  private int lightColor = 0xFFFFFF;
  private int axisColor = 0xFFFFFF, tickColor = 0xFFFFFF;
  /**
   * Each row is one series: element 0 is the line colour and the rest are x, y pairs, so {c, x0,
   * y0, x1, y1} draws a single segment.
   */
  private int[][] seriesData = null;
  private int leftMargin = 25, rightMargin = 20, topMargin = 20, bottomMargin = 20;
  /**
   * Distance between ticks in 16.16, so 10 << 16 is ten units.
   */
  public int xTickStep = 10 << 16, yTickStep = 10 << 16;
  private int xTickLength = 5, yTickLength = 5;
  private boolean showBorder = true;
  private FontRenderer font = null;

  public final void setData(FontRenderer f, int[][] data) { this.font = f; seriesData = data; }
  /**
   * Index 0 holds the x-axis ends and index 1 the y-axis ends, all in 16.16.
   */
  private int[] rangeMin = new int[2], rangeMax = new int[2];
  public final void setRange(int xs, int xe, int ys, int ye) {
    rangeMin[0] = xs; rangeMax[0] = xe; rangeMin[1] = ys; rangeMax[1] = ye;
  }
  public boolean showLegend = false;
  public int legendTop = 0;
  public final void paint(Graphics g) {
    // The flag is static on Sprite. When it is set, the clip is widened to twice the game size and
    // the flag is cleared, so the reset happens once.
    if (Sprite.clipDirty) { g.setClip(0, 0, Game.width << 1, Game.height << 1); Sprite.clipDirty = false; }
    if (backgroundColor == gradientEnd) {
      g.setColor(backgroundColor);
      g.fillRect( bounds.x, bounds.y, bounds.width, bounds.height);
    } else {
      // colorStep is 1/height in 16.16. For height 64, 2^32 / (64 << 16) = 1024, and row 32 gives
      // 32 * 1024 = 32768, which is 0.5. The first argument to blendColor therefore climbs from 0
      // towards 1 down the rows.
      int colorStep = (int) (0x100000000L / (bounds.height << 16));
      for (int i = 0; i < bounds.height; i++) {
        // fixed-point gradient position of this line
        int pos = i << 16;
        // The product is formed in a long and shifted right 16 so it stays 16.16. The branch only
        // chooses which operand is negated before the shift.
        g.setColor(ColorBlender.blendColor(((pos ^ colorStep) & 0x8000000) != 0
            ? -(int) ((long) -pos * colorStep >> 16)
            : (int) ((long) pos * colorStep >> 16), backgroundColor, gradientEnd));
        g.fillRect(bounds.x, bounds.y + i, bounds.width, 1);
      }
    }
    if (showBorder) {
      g.setColor(lightColor);
      // Width and height minus one keep the outline inside the bounds, since drawRect covers one
      // pixel more than its arguments.
      g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

    int originX = bounds.x + leftMargin;
    // The origin is the bottom-left corner of the plot area. Screen y grows downward, so y
    // distances are later subtracted from originY.
    int originY = bounds.y + bounds.height - bottomMargin;
    int plotWidth = bounds.width - leftMargin - rightMargin;
    int plotHeight = bounds.height - topMargin - bottomMargin;

    // Both range differences become divisors below, so equal ends on either axis make the division
    // throw ArithmeticException.
    int xRange = rangeMax[0] - rangeMin[0];
    int yRange = rangeMax[1] - rangeMin[1];

    // Scale fixed-point range to pixel position
    int xScale = (int) (((long) (plotWidth << 16) << 16) / xRange);
    // Both scales are pixels per unit in 16.16. A plotWidth of 100 over a range of 50 << 16 gives
    // (100 << 32) / (50 << 16) = 2 << 16, so a value 10 units past the minimum lands 20 pixels
    // right of the origin.
    int yScale = (int) (((long) (plotHeight << 16) << 16) / yRange);

    // Draw series
    if (seriesData != null) {
      for (int s =0; s < seriesData.length; s++) {
        // Points at i, i+1 and i+2, i+3 form each segment, so n points give n - 1 lines and a lone
        // point draws nothing.
        int[] series = seriesData[s];
        g.setColor(series[0]);
        // one segment per pair of consecutive (x, y) points
        for (int i = 1; i < series.length - 2; i += 2) {
          // Each coordinate is offset from its axis minimum and multiplied by the scale, giving a
          // 16.16 pixel distance from the origin.
          int x1 = ((series[i] - rangeMin[0] ^ xScale) & 0x8000000) != 0
              ? -(int) ((long) -(series[i] - rangeMin[0]) * xScale >> 16)
              : (int) ((long) (series[i] - rangeMin[0]) * xScale >> 16);
          int y1 = ((series[i + 1] - rangeMin[1] ^ yScale) & 0x8000000) != 0
              ? -(int) ((long) -(series[i + 1] - rangeMin[1]) * yScale >> 16)
              : (int) ((long) (series[i + 1] - rangeMin[1]) * yScale >> 16);
          int x2 = ((series[i + 2] - rangeMin[0] ^ xScale) & 0x8000000) != 0
              ? -(int) ((long) -(series[i + 2] - rangeMin[0]) * xScale >> 16)
              : (int) ((long) (series[i + 2] - rangeMin[0]) * xScale >> 16);
          int y2 = ((series[i + 3] - rangeMin[1] ^ yScale) & 0x8000000) != 0
              ? -(int) ((long) -(series[i + 3] - rangeMin[1]) * yScale >> 16)
              : (int) ((long) (series[i + 3] - rangeMin[1]) * yScale >> 16);
          // The >> 16 drops the fraction. Negative distances are shifted as positives and then
          // negated, so they truncate toward zero.
          g.drawLine(
            originX + (x1 < 0 ? -(-x1 >> 16) : x1 >> 16),
            originY - (y1 < 0 ? -(-y1 >> 16) : y1 >> 16),
            originX + (x2 < 0 ? -(-x2 >> 16) : x2 >> 16),
            originY - (y2 < 0 ? -(-y2 >> 16) : y2 >> 16)
            );
        }
      }
    }
    // Axis
    g.setColor(axisColor);
    // The axes are drawn after the series, so they lie on top of any line crossing them.
    g.drawLine(originX, originY, originX + plotWidth, originY);
    g.drawLine(originX, originY, originX, originY - plotHeight);

    // X ticks and labels
    g.setColor(tickColor);
    // The tick count is range / step in 16.16, floored, plus one. A range of 50 << 16 with a step
    // of 10 << 16 gives 5 << 16, so six ticks at 0, 10, ..., 50 past the minimum.
    int numTicks = (int) (((long) (rangeMax[0] - rangeMin[0]) << 16) / xTickStep);
    numTicks = (numTicks < 0 ? -(-numTicks >> 16) : numTicks >> 16) + 1;
    for (int i = 0; i < numTicks; i++) {
      int step = i << 16;
      int tickVal = (((step ^ xTickStep) & 0x8000000) != 0
          ? -(int) ((long) -step * xTickStep >> 16)
          : (int) ((long) step * xTickStep >> 16)) + rangeMin[0];
      int offset = ((tickVal - rangeMin[0] ^ xScale) & 0x8000000) != 0
          ? -(int) ((long) -(tickVal - rangeMin[0]) * xScale >> 16)
          : (int) ((long) (tickVal - rangeMin[0]) * xScale >> 16);
      int px = originX + (offset < 0 ? -(-offset >> 16) : offset >> 16);
      g.drawLine(px, originY, px, originY + xTickLength);
      // Labels show only the integer part of the tick value.
      String label = "" + (tickVal < 0 ? -(-tickVal >> 16) : tickVal >> 16);
      short len = font.measureWidth(label);
      // The label is centred under the tick, one pixel below its end.
      font.drawText(g, label, px - len / 2, originY + xTickLength + 1, Game.defaultBounds);
    }
    // Y ticks and labels
    numTicks = (int) (((long) (rangeMax[1] - rangeMin[1]) << 16) / yTickStep);
    numTicks = (numTicks < 0 ? -(-numTicks >> 16) : numTicks >> 16) + 1;
    for (int j = 0; j < numTicks; j++) {
      int step = j << 16;
      int tickVal = (((step ^ yTickStep) & 0x8000000) != 0
          ? -(int) ((long) -step * yTickStep >> 16)
          : (int) ((long) step * yTickStep >> 16)) + rangeMin[1];
      int offset = ((tickVal - rangeMin[1] ^ yScale) & 0x8000000) != 0
          ? -(int) ((long) -(tickVal - rangeMin[1]) * yScale >> 16)
          : (int) ((long) (tickVal - rangeMin[1]) * yScale >> 16);
      // Y ticks go up from the origin and extend left of the axis.
      int py = originY - (offset < 0 ? -(-offset >> 16) : offset >> 16);
      g.drawLine(originX, py, originX - yTickLength, py);
      String label = "" + (tickVal < 0 ? -(-tickVal >> 16) : tickVal >> 16);
      short len = font.measureWidth(label);
      // The label is right-aligned one pixel left of the tick. Half the maximum glyph width is
      // subtracted so the text sits centred on the tick.
      font.drawText(g, label, originX - yTickLength - len - 1, py - (font.getMaxGlyphWidth() >> 1), Game.defaultBounds);

    }
    if (showLegend) {
    g.setColor(0xFF0000);
    // The legend uses Fonts.renderer rather than the renderer given to setData. Each row is one
    // glyph box plus two pixels.
    int rowHeight = Fonts.renderer.getMaxGlyphWidth() + 2;
    int legendHeight = rowHeight * legendLabels.length + Game.scale(4);
    // This is the same 1/height gradient as the background, taken over the legend's height. It
    // spans the full game width at legendTop, independent of bounds.
    int colorStep = (int) (0x100000000L / (legendHeight << 16));
    for (int i = 0; i < legendHeight; i++) {
      int pos = i << 16;
      g.setColor(ColorBlender.blendColor(((pos ^ colorStep) & 0x8000000) != 0
          ? -(int) ((long) -pos * colorStep >> 16)
          : (int) ((long) pos * colorStep >> 16), backgroundColor, gradientEnd));
      g.fillRect(0, legendTop + i, Game.width, 1);
    }
    g.setColor(lightColor);
    g.drawRect(0, legendTop, Game.width - 1, legendHeight - 1);

      // Legend: one colour swatch and label per series
      int textY = legendTop + Game.scale(2);
      int textX = Game.scale(10);
      for (int i = 0; i < legendLabels.length; i++) {
        if (Sprite.clipDirty) { g.setClip(0, 0, Game.width << 1, Game.height << 1); Sprite.clipDirty = false; }
        // Draw color swatch
        g.setColor(seriesData[i][0]);
        g.fillRect(textX, textY + i * rowHeight, Fonts.renderer.getMaxGlyphWidth(), Fonts.renderer.getMaxGlyphWidth());
        g.setColor(lightColor);
        g.drawRect(textX, textY + i * rowHeight, Fonts.renderer.getMaxGlyphWidth(), Fonts.renderer.getMaxGlyphWidth());
        // Draw label
        Fonts.renderer.drawText(g, legendLabels[i], textX + Fonts.renderer.getMaxGlyphWidth() + 2, textY + i * rowHeight, Game.defaultBounds);
      }
    }
  }
  /**
   * One label per series, drawn only when showLegend is set.
   */
  public String[] legendLabels;
};
