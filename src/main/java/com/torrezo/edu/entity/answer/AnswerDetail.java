/*
 * Plain data holder for an answer detail: a status code, a String id, one Wq and a list of Answer.
 */
package com.torrezo.edu.entity.answer;

import java.util.List;

public class AnswerDetail {
    private int ret;
    private String wqid;
    private Wq wq;
    private List<Answer> answers;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getWqid() {
        return wqid;
    }

    public void setWqid(String wqid) {
        this.wqid = wqid;
    }

    public Wq getWq() {
        return wq;
    }

    public void setWq(Wq wq) {
        this.wq = wq;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show through
     * getAnswers.
     */
    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

}
