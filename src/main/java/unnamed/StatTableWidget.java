/*
 * Draws a framed five-row table with a label column and two value columns, filled from the static
 * MatchStats arrays: index 0 goes in the first value column, index 1 in the second. layout sets
 * the height from the playerStats row height and fixes the column edges. paint draws the grid,
 * then batting figures when playerStats.mode is 0 and bowling figures in any other mode, placing
 * each value through drawCell. layout must run first, since paint and drawCell rely on the
 * positions it sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatTableWidget extends Widget
{
    /**
     * Widest of all ten labels plus one, so the label column keeps one width in either mode; this
     * is also the first divider's offset from bounds.x.
     */
    public int leftColumnWidth;
    /**
     * Offset of the second divider, halfway between the label column and the right edge of the
     * screen.
     */
    public int rightColumnX;
    /**
     * Drives the height and the grid lines, while paint always writes five labels and five rows of
     * values.
     */
    public int rowCount;
    private final MatchStats playerStats;

    public StatTableWidget(final MatchStats playerStats) {
        this.playerStats = playerStats;
        this.rowCount = 5;
    }

    public final void layout() {
        // Five rows of 14 pixels give 14 * 5 + 2 = 72.
        this.bounds.height = (short)(this.playerStats.rowHeight * this.rowCount + 2);
        this.leftColumnWidth = 0;
        this.leftColumnWidth = ((this.leftColumnWidth > MenuScreen.smallFont.stringWidth("RUNS")) ? this.leftColumnWidth : MenuScreen.smallFont.stringWidth("RUNS"));
        this.leftColumnWidth = ((this.leftColumnWidth > MenuScreen.smallFont.stringWidth("FOURS")) ? this.leftColumnWidth : MenuScreen.smallFont.stringWidth("FOURS"));
        this.leftColumnWidth = ((this.leftColumnWidth > MenuScreen.smallFont.stringWidth("SIXES")) ? this.leftColumnWidth : MenuScreen.smallFont.stringWidth("SIXES"));
        this.leftColumnWidth = ((this.leftColumnWidth > MenuScreen.smallFont.stringWidth("TARGETS")) ? this.leftColumnWidth : MenuScreen.smallFont.stringWidth("TARGETS"));
        this.leftColumnWidth = ((this.leftColumnWidth > MenuScreen.smallFont.stringWidth("STRIKE")) ? this.leftColumnWidth : MenuScreen.smallFont.stringWidth("STRIKE"));
        this.leftColumnWidth = ((this.leftColumnWidth > MenuScreen.smallFont.stringWidth("WICKETS")) ? this.leftColumnWidth : MenuScreen.smallFont.stringWidth("WICKETS"));
        this.leftColumnWidth = ((this.leftColumnWidth > MenuScreen.smallFont.stringWidth("CATCHES")) ? this.leftColumnWidth : MenuScreen.smallFont.stringWidth("CATCHES"));
        this.leftColumnWidth = ((this.leftColumnWidth > MenuScreen.smallFont.stringWidth("BOWLS")) ? this.leftColumnWidth : MenuScreen.smallFont.stringWidth("BOWLS"));
        this.leftColumnWidth = ((this.leftColumnWidth > MenuScreen.smallFont.stringWidth("BOWLS/OUT")) ? this.leftColumnWidth : MenuScreen.smallFont.stringWidth("BOWLS/OUT"));
        this.leftColumnWidth = ((this.leftColumnWidth > MenuScreen.smallFont.stringWidth("ECONOMY")) ? this.leftColumnWidth : MenuScreen.smallFont.stringWidth("ECONOMY"));
        ++this.leftColumnWidth;
        // E.g. screenWidth 240 and leftColumnWidth 61 give (240 - 61) / 2 + 61 = 150; the screen
        // width is used here, not bounds.width.
        this.rightColumnX = (BaseCanvas.screenWidth - this.leftColumnWidth) / 2 + this.leftColumnWidth;
    }

    public final void paint(final Graphics graphics) {
        // A dirty sprite clip is replaced by one twice the screen size before filling.
        if (Sprite.clipDirty) {
            graphics.setClip(0, 0, BaseCanvas.screenWidth * 2, BaseCanvas.screenHeight * 2);
            Sprite.clipDirty = false;
        }
        graphics.setColor(4021049);
        graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        graphics.setColor(1910790);
        graphics.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        graphics.drawLine(this.bounds.x + this.leftColumnWidth, this.bounds.y, this.bounds.x + this.leftColumnWidth, this.bounds.y + this.bounds.height);
        graphics.drawLine(this.bounds.x + this.rightColumnX, this.bounds.y, this.bounds.x + this.rightColumnX, this.bounds.y + this.bounds.height);
        // Draws the inner row lines only, since drawRect already drew the top and bottom edges.
        for (int i = 1; i < this.rowCount; ++i) {
            graphics.drawLine(this.bounds.x, this.bounds.y + i * this.playerStats.rowHeight, this.bounds.x + this.bounds.width, this.bounds.y + i * this.playerStats.rowHeight);
        }
        // Mode 0 shows batting figures; every other mode shows bowling figures.
        if (this.playerStats.mode == 0) {
            // Labels sit at x 0, one pixel below each row top.
            MenuScreen.smallFont.drawString(graphics, "RUNS", 0, this.bounds.y + 1, this.bounds);
            MenuScreen.smallFont.drawString(graphics, "FOURS", 0, this.bounds.y + 1 + this.playerStats.rowHeight, this.bounds);
            MenuScreen.smallFont.drawString(graphics, "SIXES", 0, this.bounds.y + 1 + this.playerStats.rowHeight * 2, this.bounds);
            MenuScreen.smallFont.drawString(graphics, "TARGETS", 0, this.bounds.y + 1 + this.playerStats.rowHeight * 3, this.bounds);
            MenuScreen.smallFont.drawString(graphics, "STRIKE", 0, this.bounds.y + 1 + this.playerStats.rowHeight * 4, this.bounds);
            // Each count becomes text by being appended to an empty string; the arguments after
            // the text are the column and then the row.
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.totalRuns[0]).toString(), 0, 0);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.totalRuns[1]).toString(), 1, 0);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.fours[0]).toString(), 0, 1);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.fours[1]).toString(), 1, 1);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.sixes[0]).toString(), 0, 2);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.sixes[1]).toString(), 1, 2);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.objectHits[0]).toString(), 0, 3);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.objectHits[1]).toString(), 1, 3);
            // Percentages get a trailing % sign.
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.boundaryPercent[0]).append("%").toString(), 0, 4);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.boundaryPercent[1]).append("%").toString(), 1, 4);
        }
        else {
            MenuScreen.smallFont.drawString(graphics, "WICKETS", 0, this.bounds.y + 1, this.bounds);
            MenuScreen.smallFont.drawString(graphics, "CATCHES", 0, this.bounds.y + 1 + this.playerStats.rowHeight, this.bounds);
            MenuScreen.smallFont.drawString(graphics, "BOWLS", 0, this.bounds.y + 1 + this.playerStats.rowHeight * 2, this.bounds);
            MenuScreen.smallFont.drawString(graphics, "BOWLS/OUT", 0, this.bounds.y + 1 + this.playerStats.rowHeight * 3, this.bounds);
            MenuScreen.smallFont.drawString(graphics, "ECONOMY", 0, this.bounds.y + 1 + this.playerStats.rowHeight * 4, this.bounds);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.bowledWickets[0]).toString(), 0, 0);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.bowledWickets[1]).toString(), 1, 0);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.catches[0]).toString(), 0, 1);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.catches[1]).toString(), 1, 1);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.ballsFaced[0]).toString(), 0, 2);
            this.drawCell(graphics, new StringBuffer().append("").append(MatchStats.ballsFaced[1]).toString(), 1, 2);
            // FixedMath.format's text is cut one character past its first '.' (char code 46),
            // keeping one decimal, so "4.25" becomes "4.2".
            this.drawCell(graphics, new StringBuffer().append("").append(FixedMath.format(MatchStats.ballsPerWicket[0]).substring(0, FixedMath.format(MatchStats.ballsPerWicket[0]).indexOf(46) + 2)).toString(), 0, 3);
            this.drawCell(graphics, new StringBuffer().append("").append(FixedMath.format(MatchStats.ballsPerWicket[1]).substring(0, FixedMath.format(MatchStats.ballsPerWicket[1]).indexOf(46) + 2)).toString(), 1, 3);
            this.drawCell(graphics, new StringBuffer().append("").append(FixedMath.format(MatchStats.runRate[0]).substring(0, FixedMath.format(MatchStats.runRate[0]).indexOf(46) + 2)).toString(), 0, 4);
            this.drawCell(graphics, new StringBuffer().append("").append(FixedMath.format(MatchStats.runRate[1]).substring(0, FixedMath.format(MatchStats.runRate[1]).indexOf(46) + 2)).toString(), 1, 4);
        }
    }

    /**
     * Centres the text in its column: column 0 spans leftColumnWidth to rightColumnX and column 1
     * spans rightColumnX to bounds.width, with y matching that row's label.
     */
    private void drawCell(final Graphics graphics, final String s, final int column, final int row) {
        final short measureWidth = MenuScreen.smallFont.stringWidth(s);
        if (column == 0) {
            // E.g. columns at 61 and 150 with text 12 wide put the text at 61 + (150 - 61 - 12) /
            // 2 = 99.
            MenuScreen.smallFont.drawString(graphics, s, this.leftColumnWidth + (this.rightColumnX - this.leftColumnWidth - measureWidth) / 2, this.bounds.y + 1 + this.playerStats.rowHeight * row, this.bounds);
        }
        else {
            MenuScreen.smallFont.drawString(graphics, s, this.rightColumnX + (this.bounds.width - this.rightColumnX - measureWidth) / 2, this.bounds.y + 1 + this.playerStats.rowHeight * row, this.bounds);
        }
    }
}
