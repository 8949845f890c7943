/*
 * One page of play history: total is an int count and items holds the PlayListItem rows, each of
 * which keeps its play times as one joined string.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

public class VideoPlayList {
    private int total;
    private List<PlayListItem> items;

    public int getTotal() {
        return total;
    }

    public List<PlayListItem> getItems() {
        return items;
    }
}
