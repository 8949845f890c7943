/*
 * A getter-only row of the play history that VideoPlayList carries; vn, ts and pt are all kept as
 * the strings received.
 */
package com.torrezo.edu.entity.user;

/**
 * A played video: name, play count and the play times joined by ";" (must be sent).
 */
public class PlayListItem {
    private String vn;
    private String ts;
    private String pt;

    public String getVn() {
        return vn;
    }

    public String getTs() {
        return ts;
    }

    public String getPt() {
        return pt;
    }
}
