/*
 * Gson fills this in UserJsonParse.getQunCatMain, mapping the keys ret, my and recommend; a key
 * missing from the JSON leaves its field null.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

/*
获取圈子列表
 */
public class QunCatMain {
    private Integer ret;
    private List<Qun> my;
    private List<Qun> recommend;

    public Integer getRet() {
        return ret;
    }

    public void setRet(Integer ret) {
        this.ret = ret;
    }

    public List<Qun> getMy() {
        return my;
    }

    public void setMy(List<Qun> my) {
        this.my = my;
    }

    public List<Qun> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<Qun> recommend) {
        this.recommend = recommend;
    }

}
