/*
 * Builds a pop-up list of rows and drops it below an anchor view. Each row shows the icon and
 * title of one ActionItem, in the order the items were added. Items are added with addActionItem
 * before show is called. Each call to show rebuilds every row from the current list and stores the
 * new PopupWindow in mWindow. A click on a row dismisses that stored window, then passes the row's
 * index and the item's actionId to the listener, if one is set.
 */
package com.velvoria.apps_forum;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Pop-up menu shown by an anchor view: one row (icon and title) per ActionItem, in the order
 * added. A click on a row closes the pop-up and hands its position and action id to the listener.
 */
public class QuickAction {

	/**
	 * pos is the row's index in insertion order, so getActionItem(pos) returns the same item;
	 * actionId is whatever that item was built with.
	 */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context mContext;
	/**
	 * Insertion order here is the row order on screen and the pos handed to the listener.
	 */
	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private PopupWindow mWindow;

	public QuickAction(Context context) {
		mContext = context;
	}

	public void addActionItem(ActionItem action) {
		mActionItems.add(action);
	}

	/**
	 * An index outside 0 to size-1 makes the ArrayList throw IndexOutOfBoundsException.
	 */
	public ActionItem getActionItem(int pos) {
		return mActionItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	// The pop-up keeps the system's window animation whatever style is asked for.
	public void setAnimStyle(int animStyle) {
	}

	public void show(View anchor) {
		LinearLayout list = new LinearLayout(mContext);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.rgb(250, 250, 250));

		for (int i = 0; i < mActionItems.size(); i++) {
			// Copied into finals so each row's click listener keeps its own index and item; the
			// third row added reports pos 2.
			final int pos = i;
			final ActionItem item = mActionItems.get(i);

			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(12, 8, 12, 8);

			ImageView icon = new ImageView(mContext);
			icon.setImageDrawable(item.icon);
			// Padding and icon size are raw pixel values, not scaled by screen density.
			row.addView(icon, new LinearLayout.LayoutParams(48, 48));

			TextView title = new TextView(mContext);
			title.setText(item.title);
			title.setTextColor(Color.BLACK);
			title.setPadding(12, 0, 0, 0);
			row.addView(title);

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mWindow is assigned before showAsDropDown, so it is already set by the time
					// any row can be clicked.
					mWindow.dismiss();
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(QuickAction.this, pos, item.actionId);
					}
				}
			});
			list.addView(row);
		}

		// The last argument makes the window focusable, so it takes touches and keys while open.
		mWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background drawable is set so outside touches can close the window
		// together with setOutsideTouchable.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
		mWindow.showAsDropDown(anchor);
	}
}
