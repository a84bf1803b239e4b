/*
 * Lays out and draws a centred grid of text cells with an optional header row, and tracks a
 * selected row among the rows marked selectable. layout must run before paint or input handling.
 * It measures every cell and header to size the columns and the table, centres the table on
 * screen, and recreates selectable as all false with no selection, so callers set selectable
 * entries afterwards. selectNext and handleInput move selectedRow only onto selectable rows, and
 * paint reads the same array to choose each row's fill.
 */
package com.dorbeno.j2me.game;

import game.Sprite;
import game.Fonts;
import game.Game;
import game.Widget;

import javax.microedition.lcdui.Graphics;

/**
 * Table widget with optional column headers, disabled rows and a selected
 * row that can be moved up and down. Cell text is centred in its column.
 */
final class TableView extends Widget {
  public int rowCount;
  /**
   * One flag per data row. Unselectable rows are painted in disabledColor and skipped by every
   * selection move.
   */
  public boolean[] selectable = null;
  private int borderColor = 0x5500;
  private int disabledColor = 0x444444;
  public int selectedColor = 0xCC4629;
  /**
   * cells holds all data column by column, rowCount entries per column. headers, when present,
   * holds one title per column.
   */
  public String[] headers, cells;
  private int[] columnWidths = null;
  private int rowHeight = 10;
  private int minCellWidth = Game.scale(10);
  private int cellPadding = Game.scale(6);
  public int headerColor = 0x8800;
  public int rowColor = 0x557755;
  private int spareColor = 0;
  private int gridLineColor = 0x1D2806;
  /**
   * -1 means no row is selected.
   */
  public int selectedRow = -1;
  TableView() { rowCount=1;headers=null;cells=null;}
  /**
   * Column-major index: with rowCount 3, column 1 row 2 is cells[5]. setCell takes the row before
   * the column, the reverse of getCell.
   */
  public final String getCell(int col, int row) { return cells[col * rowCount + row]; }
  public final void setCell(int row, int col, String val) { cells[col * rowCount + row] = val; }
  /**
   * The column count is cells.length divided by rowCount, so a rowCount of zero throws.
   */
  private int getColumnCount() { return cells.length / rowCount; }
  public final void layout() {
    // The maximum glyph width doubles as the row height.
    rowHeight = Fonts.renderer.getMaxGlyphWidth();
    if (headers != null) bounds.height = (short) (rowHeight * (rowCount+1)); else bounds.height = (short) (rowHeight * rowCount);
    bounds.width = 0;
    columnWidths = new int[getColumnCount()];
    for (int iIndex = 0; iIndex < getColumnCount(); iIndex++) {
      columnWidths[iIndex] = 0;
      if (headers != null) {
        columnWidths[iIndex] = columnWidths[iIndex]>Fonts.renderer.measureWidth(headers[iIndex])?columnWidths[iIndex]:Fonts.renderer.measureWidth(headers[iIndex]);
      }
      for (int jIndex = 0; jIndex < rowCount; jIndex++) {
        columnWidths[iIndex] =columnWidths[iIndex]>Fonts.renderer.measureWidth( getCell(iIndex,jIndex))?columnWidths[iIndex]:Fonts.renderer.measureWidth( getCell(iIndex,jIndex));
      }
      // Each column is its widest text plus padding, but never less than minCellWidth: widest 20
      // with padding 6 gives 26.
      columnWidths[iIndex] = minCellWidth > columnWidths[iIndex] + cellPadding ? minCellWidth : columnWidths[iIndex] + cellPadding;
      bounds.width += columnWidths[iIndex];
    }
    // Centres the table on the game screen, with >> 1 halving the spare space.
    bounds.x = (short) (Game.width - bounds.width >> 1);
    bounds.y = (short) (Game.height - bounds.height >> 1);
    // Replaces any earlier flags, so every row starts unselectable and is drawn disabled.
    selectable = new boolean[rowCount];
    selectedRow = -1;
}
  public final void paint(Graphics g) {
    if (Sprite.clipDirty) { g.setClip(0, 0, Game.width << 1, Game.height << 1); Sprite.clipDirty = false; }
    // Data rows start one pixel below the top edge, and one row lower when a header row is drawn.
    int dataTop = bounds.y + 1;
    if (headers != null) {
      g.setColor(headerColor);
      g.fillRect(bounds.x      , bounds.y + 1, bounds.width    , rowHeight);
      dataTop += rowHeight;
    }
    for (int r = 0; r < rowCount; r++) {
      if (!selectable[r]) {
        g.setColor(disabledColor);
        g.fillRect(bounds.x      , dataTop + rowHeight * r     , bounds.width    , rowHeight    );
      } else {
        if (r == selectedRow) {
          g.setColor(selectedColor);
          g.fillRect(bounds.x      , dataTop + rowHeight * r     , bounds.width    , rowHeight    );
        } else {
          g.setColor(rowColor);
          g.fillRect(bounds.x      , dataTop + rowHeight * r     , bounds.width    , rowHeight    );
        }

      }
    }
    g.setColor(0);
    // A black frame one pixel outside the border separates the table from whatever lies behind it.
    g.drawRect(bounds.x - 1, bounds.y - 1, bounds.width + 2, bounds.height + 2);
    g.setColor(borderColor);
    g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
    g.setColor(gridLineColor);
    int lx = bounds.x;
    // Only the inner boundaries between columns get a line, one fewer than the column count. The
    // outer edges are covered by the border.
    for (int ci = 0; ci < getColumnCount() - 1; ci++) {
      lx += columnWidths[ci];
      g.drawLine(lx, bounds.y, lx, bounds.y + bounds.height);
    }
    g.setColor(gridLineColor);
    // Draws a line just above each data row; the first one separates the data from the header.
    for (int r = 0; r < rowCount; r++) g.drawLine(bounds.x, dataTop - 1 + r * rowHeight, bounds.x + bounds.width, dataTop - 1 + r * rowHeight);
    int colX = 1 + bounds.x;
    for (int ci = 0; ci < getColumnCount(); ci++) {
      int rowY = bounds.y + 1;
      if (headers != null) {
        short headStrLen = Fonts.renderer.measureWidth(headers[ci]);
        // Text is centred in its column and clipped to the table bounds.
        Fonts.renderer.drawText(g, headers[ci], colX + (columnWidths[ci] - headStrLen) / 2, rowY, bounds);
        rowY += rowHeight;
      }
      for (int rr = 0; rr < rowCount; rr++) {
        short strLen = Fonts.renderer.measureWidth(getCell(ci,rr));
        Fonts.renderer.drawText(g, getCell(ci,rr), colX + (columnWidths[ci] - strLen) / 2, rowY + rowHeight * rr, bounds);
      }
      colX += columnWidths[ci];
    }
  }
  /**
   * Walks forward through at most rowCount rows, wrapping past the last row to row 0, and stops on
   * the first selectable one. From -1 it starts at row 0. With 4 rows, row 3 selected and only row
   * 0 selectable, c becomes 4, wraps to 0 and is chosen. If no row is selectable, selectedRow is
   * left unchanged.
   */
  public final void selectNext() {
    int c = selectedRow;
    for (int attempt = 0; attempt < rowCount; attempt++) {
      // advance and wrap around to the first row
      c++;
      while (c < 0) c += rowCount - 1 + 1;
      while (c > rowCount - 1) c -= rowCount - 1 + 1;
      if (selectable[c]) {
        selectedRow = c;
        break;
      }
    }
  }
  /**
   * A bit set in keys but not in prevKeys counts as a fresh press. Up steps back to the nearest
   * selectable row and down steps forward to the next one, and the selection stays put when there
   * is none in that direction. Both keys can act in one call, up first. The result is always true.
   */
  public final boolean handleInput() {
    // a press of key bit 0 moves the selection up, bit 3 down; no wrap-around
    moveUp:
    if (((Game.keys ^ Game.prevKeys) & Game.keys & (1 << 0)) != 0) {
      int candidate = selectedRow;
      // Leaving through the label skips the assignment, so selectedRow keeps its value. From -1
      // the up key therefore does nothing.
      do { candidate--; if (candidate < 0) {
          break moveUp; } } while (!selectable[candidate]);
      selectedRow = candidate;
    }
    if (((Game.keys ^ Game.prevKeys) & Game.keys & (1 << 3)) != 0) {
      int candidate = selectedRow;
      do { candidate++; if (candidate >= rowCount) {
          // Returning here skips the assignment when no selectable row lies below.
          return true; } } while (!selectable[candidate]);
      selectedRow = candidate;
    }
    return true;
  }
}
