/*
 * Holds a question's six String fields behind getters only; nothing in this class assigns them, so
 * each reads null until filled.
 */
package com.torrezo.edu.entity.answer;

/**
 * The question at the top of its answer detail.
 */
public class Wq {
    private String wqid;
    private String c;
    private String t;
    private String nn;
    private String icon;
    private String pic;

    public String getWqid() {
        return wqid;
    }

    public String getC() {
        return c;
    }

    public String getT() {
        return t;
    }

    public String getNn() {
        return nn;
    }

    public String getIcon() {
        return icon;
    }

    public String getPic() {
        return pic;
    }
}
