/*
 * Filled by Gson in UserJsonParse.getAskQuestionTealist from the ret and wqs keys; either absent
 * key leaves its field null.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

public class WquestionTea {
    private Integer ret;
    private List<WqsTea> wqs;
    public Integer getRet() {
        return ret;
    }
    public void setRet(Integer ret) {
        this.ret = ret;
    }
    public List<WqsTea> getWqs() {
        return wqs;
    }
    public void setWqs(List<WqsTea> wqs) {
        this.wqs = wqs;
    }

}
