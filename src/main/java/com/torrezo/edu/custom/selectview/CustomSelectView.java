/*
 * Lays out child views in rows that wrap: rebuild asks the SelectAdapter for one view per position
 * and wires each click to the listener. onMeasure runs place only to find the content height, and
 * onLayout runs it again to position the children. The adapter's data-set observer calls rebuild,
 * so every notifyDataSetChanged discards and recreates all children.
 */
package com.torrezo.edu.custom.selectview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 选项流式布局:子 View 从左到右排列,一行放不下就换行。
 * 子 View 由 SelectAdapter.getView 生成,notifyDataSetChanged 时重建。
 */
public class CustomSelectView extends ViewGroup {

	/** 选项之间的间距(px) */
	private final int spacing;

	private SelectAdapter mAdapter;

	private OnItemClickListener mListener;

	private final DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public CustomSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp in pixels; at density 2.0 that gives 16 px between items and between rows.
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(SelectAdapter adapter) {
		// The observer moves to the new adapter, so the old one can no longer trigger rebuilds;
		// the adapter passed in must be non-null, because it is registered and read at once.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		rebuild();
	}

	/**
	 * 点击选项时回调;parent 传 null(本 View 不是 AdapterView)
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	private void rebuild() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			View child = mAdapter.getView(i, null, this);
			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(null, v, position, mAdapter.getItemId(position));
					}
				}
			});
			addView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width spec's size is used as the width whatever its mode; the height is the bottom
		// of the last row plus bottom padding, then limited by resolveSize.
		int height = place(width, false) + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l, true);
	}

	/**
	 * 按宽度排列子 View,返回内容底边;layout 为 true 时同时摆放
	 */
	private int place(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A child wraps only when it overflows and is not first in its row, so an oversized
			// child gets a row of its own rather than leaving an empty row. Example: width 300, no
			// padding, spacing 16 and children 120 wide: x goes 0, then 136, and the third would
			// end at 392, so it starts a new row.
			if (x + w > right && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
		return y + lineHeight;
	}
}
