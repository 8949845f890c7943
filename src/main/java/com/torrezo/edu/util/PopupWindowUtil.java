/*
 * Builds a drop-down menu under a title-bar view and reports which row was tapped. The two list
 * forms inflate one row per item with a count badge, stack the rows in a vertical LinearLayout,
 * and show it at a fixed width lined up with the anchor's right edge; the third form shows any
 * given view at full width. Each show creates a new PopupWindow and keeps it in popupWindow, so
 * dismiss and the row handlers act on the most recent one.
 */
package com.torrezo.edu.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrezo.edu.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 标题栏下拉菜单
 */
public class PopupWindowUtil<T> {

	/**
	 * This is null until the first show, so dismiss must only be called after a menu has been
	 * shown.
	 */
	private PopupWindow popupWindow;
	/** Read when a row is tapped, so it may be set after the menu is shown. */
	private PopItemClickListener listener;

	public interface PopItemClickListener {
		void popItemClick(int index);
	}

	public void setOnItemClickListener(PopItemClickListener listener) {
		this.listener = listener;
	}

	/** 每行显示toString() */
	public void showActionWindow(View anchor, Context context, List<T> items) {
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < items.size(); i++) {
			// A badge value of -1 hides the badge, so the plain menu never shows a number.
			menu.addView(createItem(context, i, items.get(i).toString(), -1));
		}
		show(anchor, menu, context.getResources().getDimensionPixelSize(R.dimen.popupWindow_width));
	}

	/** 每行显示key，value>=0时显示数字角标 */
	public void showActionWindow2(View anchor, Context context, LinkedHashMap<String, Integer> items) {
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		int i = 0;
		// A LinkedHashMap keeps insertion order, so the index passed to popItemClick is the
		// entry's position in the order the entries were put.
		for (Map.Entry<String, Integer> item : items.entrySet()) {
			menu.addView(createItem(context, i++, item.getKey(), item.getValue()));
		}
		show(anchor, menu, context.getResources().getDimensionPixelSize(R.dimen.popupWindow_width));
	}

	public void showActionWindow(View anchor, Context context, View content) {
		// MATCH_PARENT is negative, so show applies no horizontal offset and the content starts at
		// the anchor's left edge.
		show(anchor, content, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private View createItem(Context context, final int index, String text, int number) {
		View item = LayoutInflater.from(context).inflate(R.layout.ask_tea_popitem, null);
		((TextView) item.findViewById(R.id.pop_btn)).setText(text);
		TextView badge = (TextView) item.findViewById(R.id.pop_msg_number);
		badge.setText(String.valueOf(number));
		// Any value of 0 or more shows the badge, including 0.
		badge.setVisibility(number >= 0 ? View.VISIBLE : View.GONE);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window closes before the listener runs, so a listener that opens another
				// menu replaces popupWindow after the old window is already gone.
				popupWindow.dismiss();
				if (listener != null) {
					listener.popItemClick(index);
				}
			}
		});
		return item;
	}

	/** A touch outside or the back key closes it. A menu lines up with the anchor's right edge. */
	private void show(View anchor, View content, int width) {
		// Passing focusable as true lets the back key and touches outside reach the window.
		popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Color 0 makes the background fully transparent, so only the inflated rows are visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		// For example, an anchor 300 px wide with a menu width of 200 gives an x offset of 100, so
		// the menu's right edge meets the anchor's right edge.
		popupWindow.showAsDropDown(anchor, width > 0 ? anchor.getWidth() - width : 0, 0);
	}
}
