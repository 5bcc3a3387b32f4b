package jp.co.dradania.gshock.home.view.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base adapter whose cached images can be dropped and regenerated.
 */
public abstract class ScrollableBaseAdapter extends BaseAdapter {

    /**
     * Drops cache of the image.
     * @param context Context of home application
     */
    public abstract void dropCache(Context context);
    /**
     * Notifies an adapter to regenerate image.
     */
    public abstract void notifyToRegenerate();

}
