/*
 * A getter-only list entry holding id, img and name; a missing id reads as 0.
 */
package com.torrezo.edu.entity.video;

/**
 * id is an int: it travels as the int extra "videoid".
 */
public class VideoItem {
    private int id;
    private String img;
    private String name;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
