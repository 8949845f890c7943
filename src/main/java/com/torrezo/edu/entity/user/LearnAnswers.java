/*
 * Serializable and read-only except for datatype, the one field with a setter; datatype reads 0
 * for entries where nothing set it.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;

/**
 * A comment on a news item. datatype 1 is the local "no comments" placeholder.
 */
public class LearnAnswers implements Serializable {
    private static final long serialVersionUID = 1L;
    private String icon;
    private String nn;
    private String t;
    private String c;
    private int datatype;

    public String getIcon() {
        return icon;
    }

    public String getNn() {
        return nn;
    }

    public String getT() {
        return t;
    }

    public String getC() {
        return c;
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }
}
