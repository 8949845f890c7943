/*
 * One message row: an int id, a title and t, each read-only.
 */
package com.torrezo.edu.entity.user;

public class Msglistitem {
    private int id;
    private String title;
    private String t;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getT() {
        return t;
    }
}
