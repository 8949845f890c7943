/*
 * Serializable tag with a String id and a name, both read-only.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;

public class LearnTag implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
