/*
 * Three read-only fields; type and bizid are primitive ints, so an unset type reads 0, which
 * matches none of the listed types.
 */
package com.torrezo.edu.entity.user;

/**
 * One banner. type 1 video, 2 teacher, 3 news; bizid is the target's id, 0 for the list screen.
 */
public class CircleBanner {
    private String icon;
    private int type;
    private int bizid;

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public int getBizid() {
        return bizid;
    }
}
