/*
 * Four String fields with getters only; fee is kept as text, so any arithmetic needs parsing
 * first.
 */
package com.torrezo.edu.entity.user;

public class BuyLogItem {
    private String t;
    private String n;
    private String fee;
    private String vc;

    public String getT() {
        return t;
    }

    public String getN() {
        return n;
    }

    public String getFee() {
        return fee;
    }

    public String getVc() {
        return vc;
    }
}
