/*
 * A Serializable circle record, so a whole Qun can be put in an Intent extra; every field is
 * read-only except joined, which setJoined can change in place on the client.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;

/**
 * A circle. qid is an int because it travels as the int extra "qunid"; joined is null when
 * unknown, 0 when not joined, 1 when joined.
 */
public class Qun implements Serializable {
    private static final long serialVersionUID = 1L;
    private int qid;
    private String name;
    private String brief;
    private String icon;
    /**
     * This is an Integer rather than an int so that a missing value stays null instead of reading
     * as 0, which means not joined.
     */
    private Integer joined;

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

    public Integer getJoined() {
        return joined;
    }

    public void setJoined(Integer joined) {
        this.joined = joined;
    }
}
