/*
 * Getter-only; items holds this page's VideoItem rows and is null if its key is missing.
 */
package com.torrezo.edu.entity.video;

import java.util.List;

/**
 * jv_query: one page of videos; total is a String the screen parses.
 */
public class VideoInfos {
    private String total;
    private List<VideoItem> items;

    public String getTotal() {
        return total;
    }

    public List<VideoItem> getItems() {
        return items;
    }
}
