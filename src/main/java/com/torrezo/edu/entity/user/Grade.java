/*
 * Serializable id and name pair, so it can travel in an Intent or Bundle; serialVersionUID is
 * pinned at 1 to keep serialized forms readable across builds.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;

public class Grade implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String n;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }
}
