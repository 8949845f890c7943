/*
 * Gson fills this in UserJsonParse.getAskQuestionlist from the keys ret, uid, r and wqs, with wqs
 * becoming a list of WqsStu.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

public class WquestionStu {
    /**
     * All four fields are boxed or object types, so each stays null when its key is absent.
     */
    private Integer ret;
    private Integer uid;
    private Integer r;
    private List<WqsStu> wqs;
    public Integer getRet() {
        return ret;
    }
    public void setRet(Integer ret) {
        this.ret = ret;
    }
    public Integer getUid() {
        return uid;
    }
    public void setUid(Integer uid) {
        this.uid = uid;
    }
    public Integer getR() {
        return r;
    }
    public void setR(Integer r) {
        this.r = r;
    }
    public List<WqsStu> getWqs() {
        return wqs;
    }
    public void setWqs(List<WqsStu> wqs) {
        this.wqs = wqs;
    }

}
