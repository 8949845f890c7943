/*
 * Holds a status code, a numeric id, one QunCatDetail and a list of QunCatDetailAnswer, each
 * behind a plain getter and setter.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

/*
获取圈子Q详情
 */
public class QunCatDetailRes {
    private Integer ret;
    /**
     * Primitive long, so it reads 0 until set and can never be null, unlike ret.
     */
    private long wqid;
    private QunCatDetail wq;
    private List<QunCatDetailAnswer> answers;

    public Integer getRet() {
        return ret;
    }

    public void setRet(Integer ret) {
        this.ret = ret;
    }

    public long getWqid() {
        return wqid;
    }

    public void setWqid(long wqid) {
        this.wqid = wqid;
    }

    public QunCatDetail getWq() {
        return wq;
    }

    public void setWq(QunCatDetail wq) {
        this.wq = wq;
    }

    public List<QunCatDetailAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<QunCatDetailAnswer> answers) {
        this.answers = answers;
    }

}
