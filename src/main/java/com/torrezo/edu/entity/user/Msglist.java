/*
 * A total count with one list of Msglistitem entries, read-only.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

public class Msglist {
    private int total;
    private List<Msglistitem> items;

    public int getTotal() {
        return total;
    }

    public List<Msglistitem> getItems() {
        return items;
    }
}
