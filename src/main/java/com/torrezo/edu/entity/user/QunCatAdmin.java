/*
 * A Serializable, getter-only admin record; uid is a plain int that reads 0 when it is absent,
 * while sex is an Integer that stays null when it is absent.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;

/**
 * A circle admin. sex 12 is male, 13 female.
 */
public class QunCatAdmin implements Serializable {
    private static final long serialVersionUID = 1L;
    private int uid;
    private String nn;
    private String icon;
    private Integer sex;

    public int getUid() {
        return uid;
    }

    public String getNn() {
        return nn;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getSex() {
        return sex;
    }
}
