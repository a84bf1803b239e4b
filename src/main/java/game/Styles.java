package game;

/** Text styles of game 1's setup screens, set by MenuScreen once its fonts are loaded. */
public final class Styles
{
    /**
     * These stay null, and margin 0, until set.
     */
    public static FontRenderer titleFont;
    public static FontRenderer bodyFont;
    public static int margin;
}
