/*
 * The list adapters extend this base. Its mutators change mList and call notifyDataSetChanged
 * themselves; code that edits getList directly must make that call.
 */
package com.torrezo.edu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the rows in mList (never null) and refreshes the list after
 * every change. Subclasses draw a row in getExView.
 */
public abstract class AdapterBase<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mList = new ArrayList<T>();

	protected abstract View getExView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getExView(position, convertView, parent);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when rows are inserted in front or removed.
		return position;
	}

	public List<T> getList() {
		return mList;
	}

	/** A null list adds nothing. */
	public void appendToList(List<T> list) {
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void append(T item) {
		mList.add(item);
		notifyDataSetChanged();
	}

	public void appendfirst(T item) {
		mList.add(0, item);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	/** Replaces every row with the given list; null leaves the list empty. */
	public void cleanAddAll(List<T> list) {
		// Clears mList directly instead of through clear, so the list is refreshed only once, by
		// appendToList.
		mList.clear();
		appendToList(list);
	}
}
