/*
 * Lists the PKGItem packages together with a note string; both are getter-only.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

public class VideoStudyPKG {
    private String note;
    private List<PKGItem> items;

    public String getNote() {
        return note;
    }

    public List<PKGItem> getItems() {
        return items;
    }
}
