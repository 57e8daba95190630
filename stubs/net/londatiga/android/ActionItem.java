/*
 * Stand-in for net.londatiga.android.ActionItem, part of an outside quick-action popup library
 * that no package registry serves. Written from DocumentScanner's calls only: one action of a
 * QuickAction, with its title, icon and click listener.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem {
    private String mTitle;
    private Drawable mIcon;
    private View.OnClickListener mListener;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    String getTitle() {
        return mTitle;
    }

    Drawable getIcon() {
        return mIcon;
    }

    View.OnClickListener getListener() {
        return mListener;
    }
}
