/*
 * Four read-only fields for one circle; qid is an int, so an unset value reads 0, while the
 * Strings read null.
 */
package com.torrezo.edu.entity.user;

/**
 * A circle row on the main tab.
 */
public class CircleItem {
    private int qid;
    private String name;
    private String brief;
    private String icon;

    public int getQid() {
        return qid;
    }

    public String getName() {
        return name;
    }

    public String getBrief() {
        return brief;
    }

    public String getIcon() {
        return icon;
    }
}
