/*
 * A row of the teacher's question list in which every field is getter-only except trs, whose
 * setter lets the unread flag be changed in place without reloading the list.
 */
package com.torrezo.edu.entity.user;

/**
 * A question in the teacher's list. trs is 0 while the teacher has not opened it and 1 after;
 * null shows no unread flag.
 */
public class WqsTea {
    private String wqid;
    private String icon;
    private String nn;
    private String tag;
    private String c;
    private String ac;
    private String t;
    /**
     * An Integer, so that null, meaning no flag is shown, stays distinct from 0.
     */
    private Integer trs;

    public String getWqid() {
        return wqid;
    }

    public String getIcon() {
        return icon;
    }

    public String getNn() {
        return nn;
    }

    public String getTag() {
        return tag;
    }

    public String getC() {
        return c;
    }

    public String getAc() {
        return ac;
    }

    public String getT() {
        return t;
    }

    public Integer getTrs() {
        return trs;
    }

    public void setTrs(Integer trs) {
        this.trs = trs;
    }
}
