/*
 * Shows available themes in a Gallery over a blurred background and applies the one the user
 * confirms. onResume moves the selection to the stored current theme, or to the last gallery item
 * when none is stored. Tapping the select button stores the chosen package name or default theme
 * id and marks that the theme must change. It then broadcasts Launcher.ACTION_UPDATE_THEME, starts
 * this app's Launcher activity as home and finishes.
 */
package jp.co.dradania.gshock.home.view.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.home.model.util.HomeAppSettingsHelper;
import jp.co.dradania.gshock.home.view.adapter.ThemeSelectorAdapter;

public class ThemeSelector extends AbstractBaseActivity{

    public static String keyToPackageNameForIntent = "themeinfo";
    private final boolean DEVELOPER_MODE = false;

    public static final int MODE_GALLERY = 0;

    private ThemeSelectorAdapter mAdapter;
    private Gallery mGallery;
    @Override
    public void onCreate(Bundle icicle) {
        
        super.onCreate(icicle);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        this.setContentView(R.layout.home_theme_selector_view);

        mAdapter = new ThemeSelectorAdapter(this);

        this.mGallery = (Gallery) this.findViewById(R.id.gallery);
        this.mGallery.setAdapter(this.mAdapter);
        // With this off, the Gallery reports a selection only once a fling settles, not for each
        // item it scrolls past.
        this.mGallery.setCallbackDuringFling(false);

        this.registerForContextMenu(this.mGallery);
        this.findViewById(R.id.theme_select_button).setEnabled(true);

        setTitleStr(R.string.title_wallpaper);
        setSound();
    }

    protected void onResume(){
        super.onResume();
        // An exception from the lookup or from setSelection is ignored, and the Gallery keeps
        // whatever selection it already had.
        try{
            String currentTheme = HomeAppSettingsHelper.getCurrentThemePackage(this);
            // A null value means no theme has been stored yet, so the last gallery item is
            // selected.
            if(currentTheme == null){
                this.mGallery.setSelection(this.mGallery.getCount() - 1);
            }else{
             this.mGallery.setSelection(mAdapter.getPosition(currentTheme));
            }
        }catch(Exception e){
        }
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The Gallery's reference to the adapter is dropped before the activity is destroyed.
        this.mGallery.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Acts only on the select button; the click sound plays unless the inherited isMannerMode flag
     * is set.
     */
    public void myClickHandler(View view) {

        if (view.getId() == R.id.theme_select_button) {
            if(!isMannerMode){
                mediaPlayer.start();
            }
            // The button is disabled at once so a second tap cannot repeat the switch before
            // finish takes effect. onCreate enables it again the next time the activity is
            // created.
            this.findViewById(R.id.theme_select_button).setEnabled(false);
            String pkg_name = (String)this.mAdapter.getItem(this.mGallery.getSelectedItemPosition());

            // When getItem returns null, the adapter's numeric default-theme id for that position
            // is stored as a string in place of a package name.
            if(pkg_name == null){
            //デフォルトの場合
                pkg_name = String.valueOf(this.mAdapter.getDefThemeId(this.mGallery.getSelectedItemPosition()));
            }

            HomeAppSettingsHelper.setCurrentThemePackage(this, pkg_name);
            HomeAppSettingsHelper.setNeedToChangeTheme(this.getApplicationContext(), true);

            Intent intent = new Intent(Launcher.ACTION_UPDATE_THEME);

            Intent i = new Intent(Intent.ACTION_MAIN);

            StringBuilder buf = new StringBuilder();
            // Builds "packageName/fully.qualified.LauncherClass" so that unflattenFromString
            // yields an explicit component inside this app.
            buf.append(getPackageName()).append("/").append(Launcher.class.getName());
            ComponentName cn = ComponentName.unflattenFromString(buf.toString());
            i.setComponent(cn);

            i.addCategory(Intent.CATEGORY_HOME);
            sendBroadcast(intent); //テーマの切替指示
            startActivity(i); //ホーム画面の起動
            finish();
        }
    }

}
