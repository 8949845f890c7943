/*
 * Pager adapter over a growing list of fragments. addTab appends a fragment and notifies the
 * pager, getItem and getCount read the list, and titles are looked up by the same position.
 */
package com.torrezo.edu.activity.video.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * VideoFragmentActivity 的分页:页面按 addTab 的顺序排列
 */
public class BasePageAdapter extends FragmentPagerAdapter {

	/**
	 * 标题按 VideoFragmentActivity 加页的顺序:74 知识点、73 学习方法、75 考试经验
	 */
	private static final String[] TITLES = { "知识点", "学习方法", "考试经验" };

	/**
	 * Holds every page. At most three may be added, since TITLES has three entries.
	 */
	public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public BasePageAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
	}

	public void addTab(Fragment fragment) {
		mFragments.add(fragment);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
