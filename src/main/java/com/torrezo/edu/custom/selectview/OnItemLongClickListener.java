package com.torrezo.edu.custom.selectview;

import android.view.View;
import android.widget.AdapterView;

/**
 * Interface definition for a callback to be invoked when an item in this
 * view has been clicked and held.
 * <p>
 * Implers can call getItemAtPosition(position) if they need to access
 * the data associated with the selected item.
 */
public interface OnItemLongClickListener {
    /**
     * Callback method to be invoked when an item in this view has been
     * clicked and held.
     * <p>
     * Implers can call getItemAtPosition(position) if they need to access
     * the data associated with the selected item.
     *
     * @param parent   The AbsListView where the click happened
     * @param view     The view within the AbsListView that was clicked
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     * @return true if the callback consumed the long click, false otherwise
     */
    boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                            long id);
}
