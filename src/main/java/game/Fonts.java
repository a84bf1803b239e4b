package game;

/** The font of game 1's charts and tables, set by MenuScreen once its fonts are loaded. */
public final class Fonts
{
    /**
     * Null until set; every chart or table shares this one font.
     */
    public static FontRenderer renderer;
}
