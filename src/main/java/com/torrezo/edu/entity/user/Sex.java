/*
 * A Serializable id and name pair for the user's sex; only id can be read back, because n has a
 * setter but no getter.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;

/**
 * id 1 unset, 12 male, 13 female.
 */
public class Sex implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String n;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setN(String n) {
        this.n = n;
    }
}
