package jp.co.dradania.gshock.home.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.home.model.DefaultTheme;
import jp.co.dradania.gshock.home.model.util.HomeAppSettingsHelper;
import jp.co.dradania.gshock.util.PreferencesUtil;

/**
 * Adapter that list installed themes/wallpapers
 */
public class ThemeSelectorAdapter extends BaseAdapter {

    /** TAG */
    static final String LOG_TAG = "ThemeSelectorAdapter";
    
    /** DEFAULT THEME PACKAGE */
    public static final String DEFAULT_THEME_PACKAGE = "jp.co.dradania.gshock";
    /** Intent action to determine if this package is a theme */
    public static final String INTENT_THEME = "jp.co.dradania.gshock.home.GSHOCK_THEME";
    
    private PackageManager mPm;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Built and sorted once in the constructor, so themes installed later appear only in a new
     * adapter.
     */
    private List<ThemeInfo> mThemeList = null;

    /**
     * Constructor
     * @param context Activity context
     */
    public ThemeSelectorAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mPm = context.getPackageManager();
        mThemeList = new ArrayList<ThemeInfo>();

        //Themes
        Intent mainIntent = new Intent(INTENT_THEME);
        List<ResolveInfo> themeList = mPm.queryIntentActivities(mainIntent, 0);
        int nbrOfFreeThemes = themeList.size();
        for (int i = 0; i < nbrOfFreeThemes; i++) {
            ResolveInfo ri = themeList.get(i);

            //Add package to list
            mThemeList.add(new ThemeInfo(ri, true));
        }
        
        // Build list of wallpapers
        if (PreferencesUtil.enableLiveWallPaper(context)) {
            // Takes the first two ids, so DefaultTheme.defThemeIds must hold at least two entries.
            int num = 2;
            int[] ids = DefaultTheme.defThemeIds;
            for (int i = 0; i < num; i++) {
                mThemeList.add(new ThemeInfo(ids[i]));
            }
        } else {
            // Without live wallpaper only the default theme with id 1 is offered.
            mThemeList.add(new ThemeInfo(1));
        }
        
        // Installed themes come first, newest APK file first, then the built-in defaults; anything
        // from DEFAULT_THEME_PACKAGE is pushed to the end.
        Collections.sort(mThemeList, new ThemeInfoComparator());
    }
    
    public static class ThemeInfo {
        /**
         * A defTheme of -1 marks an installed theme with resolveInfo set; a built-in default has
         * defTheme set and resolveInfo left null.
         */
        public int defTheme = -1;
        public ResolveInfo resolveInfo = null;
        public boolean isFree = true;
        public ThemeInfo(int defTh) {
            defTheme = defTh;
        }
        public ThemeInfo(ResolveInfo rInfo, boolean free) {
            resolveInfo = rInfo;
            isFree = free;
        }
    }
    
    public static class ThemeInfoComparator implements
            Comparator<ThemeInfo> {
        /**
         * constructor
         */
        public ThemeInfoComparator() {
        }

        @Override
        public final int compare(final ThemeInfo info1, final ThemeInfo info2) {
            int returnCode = 1;

            // An entry from DEFAULT_THEME_PACKAGE sorts after whatever it is compared with, before
            // any other test is made.
            if ((info1.resolveInfo != null)
                    && info1.resolveInfo.activityInfo.packageName
                            .equalsIgnoreCase(DEFAULT_THEME_PACKAGE)) {
                // Move package to the end
                return returnCode;
            } else if ((info2.resolveInfo != null)
                    && info2.resolveInfo.activityInfo.packageName
                            .equalsIgnoreCase(DEFAULT_THEME_PACKAGE)) {
                // Move package to the end
                returnCode = -1;
            } else if (info1.resolveInfo == null) {
                // Built-in defaults have no resolveInfo, so they sort after every installed theme.
                returnCode = 1;
            } else if (info2.resolveInfo == null) {
                returnCode = -1;
            } else {
                // Age is taken from the modification time of each package's public source file,
                // not from install metadata.
                File file1 = new File(
                        info1.resolveInfo.activityInfo.applicationInfo.publicSourceDir);
                File file2 = new File(
                        info2.resolveInfo.activityInfo.applicationInfo.publicSourceDir);

                // Newest package first
                return Long.compare(file2.lastModified(), file1.lastModified());
            }

            return returnCode;
        }

    }
    
    /**
     * Returns the number of elements in list
     * @return returns the number of elements in list
     */
    public int getCount() {
        return mThemeList.size();
    }

    /**
     * Retrieve the item at position in list
     * @param position of item to be retrieved
     * @return item at given position
     */
    public Object getItem(int position) {
        ThemeInfo ri = mThemeList.get(position);
        String code = null;
        try {
            // A built-in default has no resolveInfo, so the exception falls back to its id as a
            // string, for example "1".
            code = ri.resolveInfo.activityInfo.packageName;
        } catch (NullPointerException nPE) {
            code = String.valueOf(getDefThemeId(position));
        }
        return code;
    }
    
    /**
     * Get defTheme id
     * @param position of item is selected
     * @return defTheme id
     */
    public int getDefThemeId(int position) {
        ThemeInfo ri = mThemeList.get(position);
        return ri.defTheme;
    }

    /**
     * Retrieve list element position corresponding to given theme package code
     * @param themePackageCode package to find in list
     * @return position in the list of given package
     */
    public int getPosition(String themePackageCode) {
        int key = 0;
        if (mThemeList == null) {
            return key;
        }

        int size = mThemeList.size();
        // return last item if no theme package for default
        if (themePackageCode == null) {
            return size - 1;
        }

        try {
            // A numeric code is a default theme id: the position of the entry with that id.
            key = Integer.valueOf(themePackageCode);
            for (int i = 0; i < size; i++) {
                if (mThemeList.get(i).defTheme == key) return i;
            }
            return size - 1;
        } catch (NumberFormatException e) {
            // not a default theme id, search by package name
        } catch (NullPointerException nPE) {
            return size - 1;
        }

        for (key = 0; key < size; key++) {
            try {
                // Installed entries are checked first; reaching a default entry, whose resolveInfo
                // is null, ends the search at the last position.
                if ((themePackageCode != null)
                        && (mThemeList.get(key).resolveInfo.activityInfo.packageName
                                .equals(themePackageCode))) {
                    return key;
                }
            } catch (NullPointerException nPE) {
                return size - 1;
            }
        }
        return size - 2;
    }

    /**
     * Retrieves the item ID of the item found in list
     * @param position position of item to be retrieved
     * @return id of item at given position
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Gets the theme label
     * @param position list position of object to be returned
     * @return label of desired object
     */
    public String getLabel(int position) {
        // The helper prefix is shared state, so it is reset here; default themes then swap in
        // their own prefix and read resources from this app's package.
        HomeAppSettingsHelper.setPrefix(HomeAppSettingsHelper.DEFAULT_PREFIX);
        int defThemeId = mThemeList.get(position).defTheme;
        String packageName = mContext.getPackageName();
        if (defThemeId < 0) {
            packageName = mThemeList.get(position).resolveInfo.activityInfo.packageName;
        } else {
            HomeAppSettingsHelper.setPrefix(DefaultTheme.getPrefix(defThemeId));
        }
        Resources r = HomeAppSettingsHelper.getResourcesByPackage(mContext, packageName);
        int resId = HomeAppSettingsHelper.getIdentifier(mContext, r,
                HomeAppSettingsHelper.STRING_THEMENAME, "string", packageName);
        // Resources.getText throws if "theme_name" is missing, since resId is not checked here.
        return r.getText(resId).toString();
    }
    
    /**
     * Get theme view displaying the screenshot of the theme
     * @param position position of theme in list
     * @param convertView view to reuse for displaying the theme
     * @param parent parent view
     * @return the view to display
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflated once per row and reused through the ViewHolder tag so findViewById is not
            // repeated.
            convertView = mInflater.inflate(R.layout.home_themes_selector_item, null);

            holder = new ViewHolder();
            holder.imageview = (ImageView) convertView.findViewById(R.id.theme_selector_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String packageName = null;
        int defThemeId;
        // Same prefix handling as getLabel: reset first, then set per default theme before the
        // lookup.
        HomeAppSettingsHelper.setPrefix(HomeAppSettingsHelper.DEFAULT_PREFIX);
        defThemeId = mThemeList.get(position).defTheme;
        packageName = mContext.getPackageName();
        if (defThemeId < 0) {
            // defTheme below zero means resolveInfo is set, so getItem yields the package name.
            packageName = (String) getItem(position);
        } else {
            HomeAppSettingsHelper.setPrefix(DefaultTheme.getPrefix(defThemeId));
        }

       //Gets the resources object for the package
        Resources r = HomeAppSettingsHelper.getResourcesByPackage(mContext, packageName);
        //Retrieves the id of the resource section
        int resId = HomeAppSettingsHelper.getIdentifier(mContext, r,
                HomeAppSettingsHelper.DRAWABLE_SCREENSHOT, "drawable", packageName);

        // When no "screenshot" drawable exists, the image view is left unchanged, so a reused row
        // keeps its previous image.
        if (resId != HomeAppSettingsHelper.INVALID_ID) {
            Drawable screenshot = r.getDrawable(resId);
            holder.imageview.setImageDrawable(screenshot);
        }

        return convertView;
    }
    
    static class ViewHolder {
        ImageView imageview;
    }

}
