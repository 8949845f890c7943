/*
 * A Serializable, getter-only record of a pinned circle item; the type code decides how content
 * must be read, so the two have to be handled together, and id reads 0 when it is absent.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;

/**
 * A pinned circle item. type 1: content is HTML, type 2: content is a URL. id is an int because
 * it travels as the int extra "id".
 */
public class QunCatTop implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private int type;
    private String content;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
