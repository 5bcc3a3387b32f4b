/*
 * Stores home-screen settings in one private preferences file and looks up theme resources by
 * name. The grid-size getters fall back to integer resources when no value has been stored, and
 * needsRestart marks which of those keys count as restart-worthy. The current theme package is
 * cached in a static field, and getResourcesForCurrentTheme turns it into a Resources object. The
 * get...FromName helpers then resolve a prefixed name in those resources, falling back to a
 * default ID from the app's own resources. The prefix is static state set by setPrefix and applies
 * to every later lookup.
 */
package jp.co.dradania.gshock.home.model.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import jp.co.dradania.gshock.R;

public class HomeAppSettingsHelper {
    public static final String THEME_PACKAGE_NAME_SUFFIX = "jp.co.dradania.gshock.home.gshock_theme";
    public static final String DEFAULT_PREFIX = "home_";
    public static final int INVALID_ID = 0;

    public static final int CACHE_LOW = 1;
    public static final int CACHE_AUTO = 2;
    public static final int CACHE_DISABLED = 3;

    private static final String HOME_APP_PREF = "gshock.home-app.pref";

    /**
     * Prepended to every name in getIdentifier; it starts empty, so names are used as given until
     * setPrefix is called.
     */
    private static String sPrefix = "";
    /**
     * Every accessor here opens the same file in MODE_PRIVATE, so all keys share one preferences
     * store.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(HOME_APP_PREF, Context.MODE_PRIVATE);
    }

    public static int getDesktopScreens(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(HOME_APP_PREF, Context.MODE_PRIVATE);
        // The resource default is used only while the key has never been written; after
        // setDesktopScreens runs, the stored value wins.
        return sPref.getInt("desktopScreens",
                context.getResources().getInteger(R.integer.home_config_desktopScreens));
    }

    public static void setDesktopScreens(Context context, int screens) {
        SharedPreferences sPref = context.getSharedPreferences(HOME_APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("desktopScreens", screens);
        // apply writes to disk asynchronously, but later reads through SharedPreferences already
        // see the new value.
        ed.apply();
    }

    public static int getDesktopColumns(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(HOME_APP_PREF, Context.MODE_PRIVATE);
        return sPref.getInt("desktopColumns",
                context.getResources().getInteger(R.integer.home_config_desktopColumns));
    }

    public static void setDesktopColumns(Context context, int columns) {
        SharedPreferences sPref = context.getSharedPreferences(HOME_APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("desktopColumns", columns);
        ed.apply();
    }

    public static int getDesktopRows(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(HOME_APP_PREF, Context.MODE_PRIVATE);
        return sPref.getInt("desktopRows",
                context.getResources().getInteger(R.integer.home_config_desktopRows));
    }

    public static void setDesktopRows(Context context, int rows) {
        SharedPreferences sPref = context.getSharedPreferences(HOME_APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("desktopRows", rows);
        ed.apply();
    }

    /**
     * Keys of the grid settings; needsRestart matches them exactly, so any other key, including
     * null, gives false.
     */
    private static final String[] restart_keys = {
        "desktopScreens",
        "desktopRows",
        "desktopColumns"
    };
    public static boolean needsRestart(String key){ 
        for(int i = 0; i < restart_keys.length; ++i){
            if(restart_keys[i].equals(key)) return true;
        }
        return false;
    }

    public static final String COLOR_APPTRAY = "bright_text_dark_focused";
    public static final String COLOR_WORKSPACEICON_TEXTCOLOR = "workspaceIcon_textColor";
    public static final String COLOR_BUBBLE_DARK_BACKGROUND = "bubble_dark_background";
    public static final String DRAWABLE_HANDLE_ICON = "handle_icon";
    public static final String DRAWABLE_HANDLE = "handle";
    public static final String DRAWABLE_BG_LAUNCHER = "pattern_carbon_fiber_dark";
    public static final String DRAWABLE_SCREENSHOT = "screenshot";
    public static final String DRAWABLE_WALLPAPER = "wallpaper";
    public static final String DRAWABLE_DELETE = "ic_delete";
    public static final String DRAWABLE_DELETE_ZONE_SELECTOR = "delete_zone_selector";
    public static final String DRAWABLE_SELECTOR = "grid_selector";
    public static final String DRAWABLE_SHORTCUT_SELECTOR = "shortcut_selector";

    public static final String STRING_THEMENAME = "theme_name";

    private static final String need_to_change_theme_key = "home_key_need_to_change_theme";

    public static boolean getNeedToChangeTheme(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(HOME_APP_PREF, Context.MODE_PRIVATE);
        // Defaults to true, so a store that has never held this key reports that the theme still
        // has to be applied.
        return sPref.getBoolean(need_to_change_theme_key, true);
    }

    /**
     * synchronized on the class, so two callers of this method cannot interleave the read, compare
     * and write below.
     */
    public static synchronized void setNeedToChangeTheme(Context context, boolean bChange) {
        SharedPreferences sPref = context.getSharedPreferences(HOME_APP_PREF, Context.MODE_PRIVATE);
        // Skips the write when the stored value (true if absent) already equals bChange.
        if (sPref.getBoolean(need_to_change_theme_key, true) == bChange) return;
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(need_to_change_theme_key, bChange);
        editor.apply();
    }

    private static final String current_theme_package_key = "home_key_current_theme_package";
    /**
     * Static cache of the theme package; null means the next getCurrentThemePackage reads it from
     * preferences again.
     */
    private static String currentPackageName = null;
    public static String getCurrentThemePackage(Context context) {
        if (currentPackageName == null) {
            SharedPreferences sPref = context.getSharedPreferences(HOME_APP_PREF, Context.MODE_PRIVATE);
            // Falls back to the app's own package name, so an unset theme resolves to the app's
            // own resources.
            currentPackageName = sPref.getString(current_theme_package_key, context.getPackageName());
        }
        return currentPackageName;
    }
    public static void setCurrentThemePackage(Context context, String packageName) {
        SharedPreferences sPref = context.getSharedPreferences(HOME_APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(current_theme_package_key, packageName);
        ed.apply();
        // Updates the cache as well, so getCurrentThemePackage returns the new name without
        // reading preferences.
        currentPackageName = packageName;
    }

    /**
     * Resolves a package name to its Resources; returns null when packageName is null or
     * PackageManager cannot find it.
     */
    public static Resources getResourcesByPackage(Context context, String packageName) {
        Resources resources = null;
        try {
            // A name that parses as an integer selects the app's own resources; any other string,
            // and null, throws and takes the catch branch. For example, "12" gives
            // context.getResources(), while a dotted package name goes to PackageManager.
            Integer.parseInt(packageName);
            resources = context.getResources();
        } catch (Exception exp) {
            if (null != packageName) {
                try {
                    resources = context.getPackageManager().getResourcesForApplication(packageName);
                } catch (PackageManager.NameNotFoundException nnfe) {
                    // Clearing the cache makes the next getCurrentThemePackage reread the stored
                    // name; resources stays null here.
                    currentPackageName = null;
                }
            }
        }
        return resources;
    }

    public static void setPrefix(String prefix) {
        // null is stored as the empty string, so the concatenation in getIdentifier never produces
        // "null" as a prefix.
        if (null == prefix) sPrefix = "";
        else sPrefix = prefix;
    }

    public static Resources getResourcesForCurrentTheme(Context context) {
        String packageName = getCurrentThemePackage(context);
        return getResourcesByPackage(context, packageName);
    }

    /**
     * Returns the ID of sPrefix + name with type defType, or INVALID_ID when resources is null or
     * nothing matches. For example, after setPrefix("home_"), the name "handle" with "drawable"
     * looks up "home_handle".
     */
    public static int getIdentifier(Context context, Resources resources, String name, 
            String defType, String packageName) {
        String pkg = packageName;
        try {
            // Numeric package names are replaced by the app's own package, in step with
            // getResourcesByPackage, which returns the app's own resources for them.
            Integer.valueOf(packageName);
            pkg = context.getPackageName();
        } catch (NumberFormatException nfe) { }
        int id = INVALID_ID;
        if (null == resources) return id;
        try {
            // Resources.getIdentifier returns 0 for an unknown name, which equals INVALID_ID, so
            // callers test one value.
            id = resources.getIdentifier(sPrefix + name, defType, pkg);
        } catch (Resources.NotFoundException nfe) { }
        return id;
    }

    /**
     * Returns null when resources is null. Otherwise it returns the themed drawable, or defaultRes
     * from the app's own resources when the theme lacks the name, or null if that fails too.
     */
    public static Drawable getDrawableFromName(Context context, Resources resources, 
            String name, int defaultRes, String packageName) {
        Drawable drawable = null;
        if (null == resources) return drawable;
        Resources r = resources;
        int res = getIdentifier(context, resources, name, "drawable", packageName);
        // The fallback also switches r, because defaultRes is an ID in the app's resources, not in
        // the theme package.
        if (res == INVALID_ID) {
            res = defaultRes;
            r = context.getResources();
        }
        try {
            drawable = r.getDrawable(res);
        } catch (Resources.NotFoundException nfe) { }
        return drawable;
    }

    public static int getColorFromName(Context context, Resources resources, 
            String name, int defaultRes, String packageName) {
        // White is returned when resources is null or when neither the themed color nor the
        // default color is found.
        int color = Color.WHITE;
        if (null == resources) return color;
        Resources r = resources;
        int res = getIdentifier(context, resources, name, "color", packageName);
        if (res == INVALID_ID) {
            res = defaultRes;
            r = context.getResources();
        }
        try {
            color = r.getColor(res);
        } catch (Resources.NotFoundException nfe) { 
        }
        return color;
    }

    /**
     * Same lookup as getColorFromName but keeps state-dependent colors; it returns null instead of
     * white when nothing is found.
     */
    public static ColorStateList getColorStateListFromName(Context context, Resources resources, 
            String name, int defaultRes, String packageName) {
        ColorStateList colors = null;
        if (null == resources) return colors;
        Resources r = resources;
        int res = getIdentifier(context, resources, name, "color", packageName);
        if (res == INVALID_ID) {
            res = defaultRes;
            r = context.getResources();
        }
        try {
            colors = r.getColorStateList(res);
        } catch (Resources.NotFoundException nfe) { 
        }
        return colors;
    }
}
