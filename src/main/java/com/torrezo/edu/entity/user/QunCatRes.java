/*
 * Produced by UserJsonParse.getQunCatRes, which hands the whole JSON object to Gson; each field
 * takes the value of the same-named key, and Gson leaves any absent key null because every
 * instance field here is a reference type.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子Q详情；
 */
public class QunCatRes implements Serializable {
    /**
     * Static, so Gson neither reads nor writes it.
     */
    private static final long serialVersionUID = 1L;
    private Integer ret;
    /**
     * Integer, so a missing joined key stays null, and unboxing that null into an int throws
     * NullPointerException.
     */
    private Integer joined;
    private Qun qun;
    private List<QunCatAdmin> admins;
    private List<QunCatTop> tops;
    private List<QunCatQuestion> questions;

    public Integer getRet() {
        return ret;
    }

    public void setRet(Integer ret) {
        this.ret = ret;
    }

    public Integer getJoined() {
        return joined;
    }

    public void setJoined(Integer joined) {
        this.joined = joined;
    }

    public Qun getQun() {
        return qun;
    }

    public void setQun(Qun qun) {
        this.qun = qun;
    }

    public List<QunCatAdmin> getAdmins() {
        return admins;
    }

    public void setAdmins(List<QunCatAdmin> admins) {
        this.admins = admins;
    }

    public List<QunCatTop> getTops() {
        return tops;
    }

    public void setTops(List<QunCatTop> tops) {
        this.tops = tops;
    }

    public List<QunCatQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QunCatQuestion> questions) {
        this.questions = questions;
    }

}
