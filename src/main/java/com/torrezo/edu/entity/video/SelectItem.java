/*
 * Holds one filter choice and its picked state, and can be written to a Parcel and rebuilt from
 * one. writeToParcel writes id, then name, then select as an int, and CREATOR reads them back in
 * that same order through setItem, so any new field has to be added at the same position in both.
 * toString returns name, which is null for an item made with the no-argument constructor until a
 * name is set.
 */
package com.torrezo.edu.entity.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a filter list: id, shown name and whether it is picked. Parcelable so the lists
 * travel to the filter screens; toString gives the name, which Spinner rows print.
 */
public class SelectItem implements Parcelable {
    private String id;
    private String name;
    private boolean select;

    public SelectItem() {
    }

    /**
     * Sets all three fields at once; CREATOR uses it to restore an item from a parcel.
     */
    public void setItem(String id, String name, boolean select) {
        this.id = id;
        this.name = name;
        this.select = select;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // true is stored as 1 and false as 0; createFromParcel turns the value back with == 1, so
        // any other int reads as false.
        dest.writeInt(select ? 1 : 0);
    }

    public static final Parcelable.Creator<SelectItem> CREATOR = new Parcelable.Creator<SelectItem>() {
        @Override
        public SelectItem createFromParcel(Parcel in) {
            SelectItem item = new SelectItem();
            // Java evaluates arguments from left to right, so the reads happen in id, name, select
            // order, which matches writeToParcel.
            item.setItem(in.readString(), in.readString(), in.readInt() == 1);
            return item;
        }

        @Override
        public SelectItem[] newArray(int size) {
            // Returns an array of the given size filled with nulls, as reading a Parcelable array
            // expects.
            return new SelectItem[size];
        }
    };
}
