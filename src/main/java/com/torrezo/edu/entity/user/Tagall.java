/*
 * Wraps the tag list so it can be parsed directly into SelectItem objects; only id and name are
 * read, so select stays false on every parsed tag.
 */
package com.torrezo.edu.entity.user;

import com.torrezo.edu.entity.video.SelectItem;

import java.util.List;

/**
 * jnews_tagall: every tag, read straight into SelectItem, so the keys are id and name.
 */
public class Tagall {
    private List<SelectItem> items;

    public List<SelectItem> getItems() {
        return items;
    }
}
