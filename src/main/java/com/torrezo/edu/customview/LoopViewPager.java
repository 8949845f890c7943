/*
 * Moves to the next page every INTERVAL ms through a runnable that reposts itself on a Handler
 * made with the view, wrapping from the last page to the first, until stopAutoScroll removes it.
 */
package com.torrezo.edu.customview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的 ViewPager:每隔几秒翻到下一页,最后一页之后回到第 0 页
 */
public class LoopViewPager extends ViewPager {

	private static final long INTERVAL = 4000;

	private final Handler handler = new Handler();

	private final Runnable next = new Runnable() {

		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 0) {
				// Example: with 5 pages, page 4 moves to (4 + 1) % 5 = 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			// Reposted even when there is no adapter or no page, so scrolling resumes by itself
			// once pages exist.
			handler.postDelayed(this, INTERVAL);
		}
	};

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始轮播;重复调用只保留一个计时
	 */
	public void startAutoScroll() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, INTERVAL);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(next);
	}
}
