/*
 * A package row that has only getters, so id, name, fee and vc hold whatever the parser writes
 * into them and otherwise stay 0 or null.
 */
package com.torrezo.edu.entity.user;

/**
 * A video package. fee is a decimal number in a String (the screen parses it).
 */
public class PKGItem {
    private int id;
    private String name;
    private String fee;
    private String vc;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFee() {
        return fee;
    }

    public String getVc() {
        return vc;
    }
}
