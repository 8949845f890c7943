/*
 * Serializable so a whole news item can be passed between screens; all seven fields are Strings
 * with getters only.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;

/**
 * A news item. newsid is a String (read back with getStringExtra); ac is a String for setText;
 * c is the HTML body.
 */
public class LearnNews implements Serializable {
    /**
     * Pinned to 1 so a serialized item stays readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String newsid;
    private String title;
    private String icon;
    private String nn;
    private String t;
    private String ac;
    private String c;

    public String getNewsid() {
        return newsid;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getNn() {
        return nn;
    }

    public String getT() {
        return t;
    }

    public String getAc() {
        return ac;
    }

    public String getC() {
        return c;
    }
}
