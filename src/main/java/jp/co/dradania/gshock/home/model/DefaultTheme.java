package jp.co.dradania.gshock.home.model;

/**
 * Built-in themes. Their resources live in this app's own package, told apart by a name prefix.
 */
public class DefaultTheme {

    /**
     * Id 1 is the theme without live wallpaper; id 2 is the live wallpaper theme.
     */
    public static final int[] defThemeIds = { 1, 2 };

    /** Resource name prefixes, in the same order as defThemeIds */
    private static final String[] PREFIXES = { "home_default1_", "home_defaultlive1_" };

    /**
     * Returns the resource prefix of a built-in theme, or null for an unknown id (setPrefix
     * treats null as no prefix).
     */
    public static String getPrefix(int id) {
        for (int i = 0; i < defThemeIds.length; i++) {
            if (defThemeIds[i] == id) {
                return PREFIXES[i];
            }
        }
        return null;
    }
}
