/*
 * Pairs the category list with the circles of one category; both lists come straight from the
 * parser and either one can be null.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

/**
 * jqun_cat: the categories and the circles of one category.
 */
public class QunCat {
    private List<Cat> cats;
    private List<Qun> quns;

    public List<Cat> getCats() {
        return cats;
    }

    public List<Qun> getQuns() {
        return quns;
    }
}
