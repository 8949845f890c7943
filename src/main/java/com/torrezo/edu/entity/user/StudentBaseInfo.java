/*
 * A getter-only pair of video figures, vcount and vtotal, both kept as strings.
 */
package com.torrezo.edu.entity.user;

public class StudentBaseInfo {
    private String vcount;
    private String vtotal;

    public String getVcount() {
        return vcount;
    }

    public String getVtotal() {
        return vtotal;
    }
}
