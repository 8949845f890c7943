/*
 * A getter-only pair of msg and count, both kept as strings; count is not parsed here.
 */
package com.torrezo.edu.entity.video;

public class VideoPraiseMess {
    private String msg;
    private String count;

    public String getMsg() {
        return msg;
    }

    public String getCount() {
        return count;
    }
}
