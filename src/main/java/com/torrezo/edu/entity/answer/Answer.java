/*
 * Plain data holder: nine private fields, each exposed by a getter and none by a setter, with
 * Status nested beside them.
 */
package com.torrezo.edu.entity.answer;

/**
 * A teacher's answer. a is the voice file path (may be empty), al its length text.
 */
public class Answer {
    private String aid;
    /**
     * uid is an Integer, unlike the String fields' siblings of other types, so it can be null
     * rather than 0 when unset.
     */
    private Integer uid;
    private String nn;
    private String icon;
    private String c;
    private String t;
    private String pic;
    private String a;
    private String al;

    public String getAid() {
        return aid;
    }

    public Integer getUid() {
        return uid;
    }

    public String getNn() {
        return nn;
    }

    public String getIcon() {
        return icon;
    }

    public String getC() {
        return c;
    }

    public String getT() {
        return t;
    }

    public String getPic() {
        return pic;
    }

    public String getA() {
        return a;
    }

    public String getAl() {
        return al;
    }

    /** Download state of an answer's voice file. */
    public enum Status {
        SUCCESS, FAIL, INPROGRESS
    }
}
