/*
 * A Serializable summary of one circle question, so the whole object can travel in an Intent
 * extra; wqid is the question's id kept as a String, and every field has a getter only.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;

/**
 * A question in a circle. uid may be null; ac (answer count) is a String because it goes
 * straight to setText.
 */
public class QunCatQuestion implements Serializable {
    private static final long serialVersionUID = 1L;
    private String wqid;
    /**
     * Because uid may be null, callers must check it before unboxing it to an int, or a
     * NullPointerException follows.
     */
    private Integer uid;
    private String nn;
    private String icon;
    private String t;
    private String c;
    private String pic;
    private String ac;

    public String getWqid() {
        return wqid;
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

    public String getT() {
        return t;
    }

    public String getC() {
        return c;
    }

    public String getPic() {
        return pic;
    }

    public String getAc() {
        return ac;
    }
}
