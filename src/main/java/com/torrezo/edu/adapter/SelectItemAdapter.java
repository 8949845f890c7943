/*
 * Shows a list of SelectItem names in item_select rows, painting selected items with the selected
 * background and white text and the rest with the normal background and grey text. setItemSelect
 * swaps in a new list and redraws, and getSelectId returns the id of the first selected item.
 */
package com.torrezo.edu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrezo.edu.R;
import com.torrezo.edu.custom.selectview.SelectAdapter;
import com.torrezo.edu.entity.video.SelectItem;

import java.util.List;

public class SelectItemAdapter extends SelectAdapter  {
	private Context con;
	private List<SelectItem> list;
    private LayoutInflater inflater;
    public SelectItemAdapter(Context context,List<SelectItem> mList){
        this.con = context;
        this.list = mList;
        this.inflater = LayoutInflater.from(con);
    }
    
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SelectItem at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_select, null);
			mViewHolder.mAddressName = (TextView) convertView
					.findViewById(R.id.select_name);
			 convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder)convertView.getTag();
        }
		// When the list is empty the row is returned without new text or colours.
		if (null != list && list.size() > 0) {
			SelectItem mSelectItem = list.get(position);
			if (mSelectItem != null) {
				mViewHolder.mAddressName.setText(mSelectItem.getName());
				if(mSelectItem.isSelect()){
					mViewHolder.mAddressName.setBackgroundResource(R.drawable.select_selected_bg);
					mViewHolder.mAddressName.setTextColor(Color.parseColor("#ffffff"));
				}else{
					mViewHolder.mAddressName.setBackgroundResource(R.drawable.select_normal_bg);
					mViewHolder.mAddressName.setTextColor(Color.parseColor("#555555"));
				}
			}
		}
		return convertView;
	}
	public class ViewHolder {
		public TextView mAddressName;

	}
	
	 public void setItemSelect(List<SelectItem> mListItem){

	        // The list is replaced only when both the old and new lists are non-null;
	        // notifyDataSetChanged runs either way, so changed isSelect flags on the current items
	        // are still redrawn.
	        if(null != mListItem && null != list){
	            list = mListItem;
	        }
	        notifyDataSetChanged();
	  }
	 
	 public String getSelectId(){
		 String id="";
		 // The loop stops at the first selected item; with none selected the initial empty id is
		 // returned.
		 for(SelectItem item:list){
			 if(item.isSelect()){
				 id=item.getId();
				 break;
			 }
		 }
		 return id;
	 }
	
}
