/*
 * Stand-in for net.londatiga.android.QuickAction, part of an outside quick-action popup library
 * that no package registry serves. Written from DocumentScanner's calls only: a popup window by
 * the anchor view (the tapped row) showing each action item's icon and title in a row; a click on
 * an item runs that item's listener. Its views are built in code.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {
    private final View mAnchor;
    private final Context mContext;
    private final LinearLayout mTrack;
    private final PopupWindow mWindow;
    private int mAnimStyle;

    public QuickAction(View anchor) {
        mAnchor = anchor;
        mContext = anchor.getContext();
        mTrack = new LinearLayout(mContext);
        mTrack.setOrientation(LinearLayout.HORIZONTAL);
        mTrack.setPadding(4, 4, 4, 4);
        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup close it.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        mWindow.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem action) {
        LinearLayout item = new LinearLayout(mContext);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setPadding(8, 4, 8, 4);
        ImageView icon = new ImageView(mContext);
        icon.setImageDrawable(action.getIcon());
        item.addView(icon);
        TextView title = new TextView(mContext);
        title.setText(action.getTitle());
        title.setTextColor(Color.WHITE);
        item.addView(title);
        item.setClickable(true);
        item.setOnClickListener(action.getListener());
        mTrack.addView(item);
    }

    /**
     * 0 shows the popup without animation; any other style uses the platform's popup animation.
     */
    public void setAnimStyle(int animStyle) {
        mAnimStyle = animStyle;
    }

    public void show() {
        mWindow.setAnimationStyle(mAnimStyle == 0 ? 0 : -1);
        // Below the anchor, or above it when there is no room below.
        mWindow.showAsDropDown(mAnchor);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
