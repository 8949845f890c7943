/*
 * Built by UserJsonParse.getMainMsgNumber via Gson; ret is a primitive int, so a missing key gives
 * 0, while absent wq or oq stay null.
 */
package com.torrezo.edu.entity.user;

public class MsgNumber {
    private int ret;
    private Integer wq;
    private Integer oq;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public Integer getWq() {
        return wq;
    }

    public void setWq(Integer wq) {
        this.wq = wq;
    }

    public Integer getOq() {
        return oq;
    }

    public void setOq(Integer oq) {
        this.oq = oq;
    }

}
