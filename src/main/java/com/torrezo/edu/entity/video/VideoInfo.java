/*
 * A Serializable video detail, so the whole object can be passed as an Intent extra;
 * IMediaPlayerActivity reads it back from "videoinfo" and plays getUrl(). Every field is
 * getter-only; id is an int that reads 0 when absent, and playc, like pcount, is kept as a String.
 */
package com.torrezo.edu.entity.video;

import java.io.Serializable;

/**
 * jv_video. pcount (praise count) is a String because it goes straight to setText; url is the
 * video the player opens.
 */
public class VideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String intro;
    private String keyword;
    private String cover;
    private String playc;
    private String pcount;
    /**
     * This must be present, because the player hands it to Uri.parse before playing.
     */
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCover() {
        return cover;
    }

    public String getPlayc() {
        return playc;
    }

    public String getPcount() {
        return pcount;
    }

    public String getUrl() {
        return url;
    }
}
