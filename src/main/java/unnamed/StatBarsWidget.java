/*
 * Sizes itself from the owning VersusScreen's barRowHeight and paints a framed grid, with labels
 * in a left column and a segmented bar in each row. layout must run before paint, because paint
 * relies on the height and label column width that layout computes. Ratings are read from
 * VersusScreen's static getters on every paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws four labelled rows, each barRowHeight high, with a 14-segment rating bar per row.
 */
public final class StatBarsWidget extends Widget
{
    /**
     * Widest label in smallFont plus one pixel; this is the divider's offset from bounds.x and,
     * plus a margin, the x where the bars start.
     */
    public int maxLabelWidth;
    private final VersusScreen versus;

    public StatBarsWidget(final VersusScreen versus) {
        this.versus = versus;
    }

    public final void layout() {
        // Four rows of barRowHeight pixels each.
        this.bounds.height = (short)(this.versus.barRowHeight * 4);
        this.maxLabelWidth = 0;
        this.maxLabelWidth = ((this.maxLabelWidth > MenuScreen.smallFont.stringWidth("BATTING")) ? this.maxLabelWidth : MenuScreen.smallFont.stringWidth("BATTING"));
        this.maxLabelWidth = ((this.maxLabelWidth > MenuScreen.smallFont.stringWidth("BOWLING")) ? this.maxLabelWidth : MenuScreen.smallFont.stringWidth("BOWLING"));
        this.maxLabelWidth = ((this.maxLabelWidth > MenuScreen.smallFont.stringWidth("CATCHING")) ? this.maxLabelWidth : MenuScreen.smallFont.stringWidth("CATCHING"));
        this.maxLabelWidth = ((this.maxLabelWidth > MenuScreen.smallFont.stringWidth("DEXTERITY")) ? this.maxLabelWidth : MenuScreen.smallFont.stringWidth("DEXTERITY"));
        ++this.maxLabelWidth;
    }

    public final void paint(final Graphics graphics) {
        // Hidden while descriptionVisible is set.
        if (VersusScreen.descriptionVisible) {
            return;
        }
        // When Sprite.clipDirty is set, the clip is reset to twice the screen size and the flag is
        // cleared before plain drawing; the same check repeats after the labels, ahead of the
        // bars.
        if (Sprite.clipDirty) {
            graphics.setClip(0, 0, BaseCanvas.screenWidth * 2, BaseCanvas.screenHeight * 2);
            Sprite.clipDirty = false;
        }
        graphics.setColor(4021049);
        graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        graphics.setColor(1910790);
        graphics.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        graphics.drawLine(this.bounds.x + this.maxLabelWidth, this.bounds.y, this.bounds.x + this.maxLabelWidth, this.bounds.y + this.bounds.height);
        // Row dividers at one, two and three row heights; drawRect supplies the outer edges.
        graphics.drawLine(this.bounds.x, this.bounds.y + this.versus.barRowHeight, this.bounds.x + this.bounds.width, this.bounds.y + this.versus.barRowHeight);
        graphics.drawLine(this.bounds.x, this.bounds.y + 2 * this.versus.barRowHeight, this.bounds.x + this.bounds.width, this.bounds.y + 2 * this.versus.barRowHeight);
        graphics.drawLine(this.bounds.x, this.bounds.y + 3 * this.versus.barRowHeight, this.bounds.x + this.bounds.width, this.bounds.y + 3 * this.versus.barRowHeight);
        final int labelY = this.bounds.y + BaseCanvas.scaleY(2);
        MenuScreen.smallFont.drawString(graphics, "BATTING", 0, labelY, this.bounds);
        MenuScreen.smallFont.drawString(graphics, "BOWLING", 0, labelY + this.versus.barRowHeight, this.bounds);
        MenuScreen.smallFont.drawString(graphics, "CATCHING", 0, labelY + this.versus.barRowHeight * 2, this.bounds);
        MenuScreen.smallFont.drawString(graphics, "DEXTERITY", 0, labelY + this.versus.barRowHeight * 3, this.bounds);
        if (Sprite.clipDirty) {
            graphics.setClip(0, 0, BaseCanvas.screenWidth * 2, BaseCanvas.screenHeight * 2);
            Sprite.clipDirty = false;
        }
        // Bars sit scaleY(4) below each row top and are scaleY(8) shorter than the row; if those
        // give 4 and 8, a 20-pixel row holds a 12-pixel bar with 4 pixels free above and below.
        final int barHeight = this.versus.barRowHeight - BaseCanvas.scaleY(8);
        final int barY = this.bounds.y + BaseCanvas.scaleY(4);
        // Rows take, top to bottom, the fielding, bowling, power and stamina ratings.
        this.drawBar(graphics, VersusScreen.getFieldingRating(), barY, barHeight);
        this.drawBar(graphics, VersusScreen.getBowlingRating(), barY + this.versus.barRowHeight, barHeight);
        this.drawBar(graphics, VersusScreen.getPowerRating(), barY + this.versus.barRowHeight * 2, barHeight);
        this.drawBar(graphics, VersusScreen.getStaminaRating(), barY + this.versus.barRowHeight * 3, barHeight);
    }

    private void drawBar(final Graphics graphics, final int rating, final int y, final int barHeight) {
        final int margin = BaseCanvas.scaleX(4);
        final int innerWidth = this.bounds.width - this.maxLabelWidth - margin * 2;
        // Integer division spreads the inner width over 14 segments and drops the remainder, and
        // each fill leaves a 2-pixel gap; width 200, label column 60 and margin 4 give 132 inner
        // pixels, segments 9 wide and fills 7 wide.
        final int segmentWidth = innerWidth / 14;
        final int segmentFill = segmentWidth - 2;
        graphics.setColor(0);
        // shadow behind every segment
        for (int i = 0; i < 14; ++i) {
            // The shadow is offset one pixel right and down from each segment.
            graphics.fillRect(this.maxLabelWidth + margin + 1 + i * segmentWidth, y + 1, segmentFill, barHeight);
        }
        // rating times 15 in 16.16 fixed point, truncated and clamped to 0..14 lit segments
        final int scaledFixed = ((rating ^ 0xf0000) & 0x8000000) != 0 ? -(int)(-rating * 983040L >> 16) : (int)(rating * 983040L >> 16);
        // E.g. a rating of 0x8000 gives 491520, which is 7 whole units, so 7 segments light;
        // 0x10000 gives 15, which is clamped to 14.
        final int scaled = scaledFixed < 0 ? -(-scaledFixed >> 16) : scaledFixed >> 16;
        final int litSegments = scaled < 0 ? 0 : scaled > 14 ? 14 : scaled;
        for (int j = 0; j < 14; ++j) {
            // segment index divided by 13, as 16.16 fixed point
            final int fraction = (int)(((long)(j < 0 ? -(-j << 16) : j << 16) << 16) / 851968L);
            int color;
            // Only lit segments take the blended colour; the rest share one fixed colour.
            if (j < litSegments) {
                color = ColorUtil.blend(fraction, 16776960, 16727808);
            }
            else {
                color = 4144959;
            }
            graphics.setColor(color);
            graphics.fillRect(this.maxLabelWidth + margin + j * segmentWidth, y, segmentFill, barHeight);
        }
    }
}
