/*
 * Groups a total count with two lists, the tags and the news items, each null until filled and
 * read through getters only.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

/**
 * jnews_main: one page of news plus the hot tags.
 */
public class LearnInfos {
    private int total;
    private List<LearnTag> hottags;
    private List<LearnNews> news;

    public int getTotal() {
        return total;
    }

    public List<LearnTag> getHottags() {
        return hottags;
    }

    public List<LearnNews> getNews() {
        return news;
    }
}
