/*
 * Pairs a total count with one page of OtoTeacherItem entries; items is null until filled.
 */
package com.torrezo.edu.entity.teacher;

import java.util.List;

/**
 * jo_query: one page of teachers.
 */
public class OtoTeacherInfo {
    private int total;
    private List<OtoTeacherItem> items;

    public int getTotal() {
        return total;
    }

    public List<OtoTeacherItem> getItems() {
        return items;
    }
}
