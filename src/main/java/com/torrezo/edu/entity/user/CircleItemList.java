/*
 * Groups two lists of CircleItem, my and recommend, with a status code; all start null or 0 and
 * hold whatever the setters pass in.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

/**
 * 圈子首页接口（教师）
 *
 */
public class CircleItemList {
    /**
     * Primitive int, so it reads 0 before setRet is called.
     */
    private int ret;
    private List<CircleItem> my;
    private List<CircleItem> recommend;
    public int getRet() {
        return ret;
    }
    public void setRet(int ret) {
        this.ret = ret;
    }
    public List<CircleItem> getMy() {
        return my;
    }
    public void setMy(List<CircleItem> my) {
        this.my = my;
    }
    public List<CircleItem> getRecommend() {
        return recommend;
    }
    public void setRecommend(List<CircleItem> recommend) {
        this.recommend = recommend;
    }

}
