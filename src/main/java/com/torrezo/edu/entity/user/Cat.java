/*
 * Holds cid and name, read-only; cid reads 0 when unset.
 */
package com.torrezo.edu.entity.user;

/**
 * A circle category.
 */
public class Cat {
    private int cid;
    private String name;

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }
}
