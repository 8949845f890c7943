/*
 * A getter-only row of the student's own question list; wqid identifies the question and is kept
 * as a String.
 */
package com.torrezo.edu.entity.user;

/**
 * One of the student's own questions. ac (answer count) is a String because it goes straight
 * to setText; rs 0 means an answer is unread, and the list unboxes it, so it must be sent.
 */
public class WqsStu {
    private String wqid;
    private String c;
    private String t;
    private String ac;
    /**
     * This is an Integer, so a missing rs is null, and unboxing it to an int throws a
     * NullPointerException.
     */
    private Integer rs;

    public String getWqid() {
        return wqid;
    }

    public String getC() {
        return c;
    }

    public String getT() {
        return t;
    }

    public String getAc() {
        return ac;
    }

    public Integer getRs() {
        return rs;
    }
}
