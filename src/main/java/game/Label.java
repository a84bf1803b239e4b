package game;

/** The setup screens' name for a TextItem. */
public final class Label extends TextItem {

  /**
   * Adds nothing to TextItem.
   */
  public Label(FontRenderer font, String text) {
    super(font, text);
  }
}
