/*
 * Holds one answer row of a circle question: the parsed fields are read-only, while datatype,
 * status and mSendVoicePath are set on the client. VoicePlayClickListener2 reads status and
 * mSendVoicePath and plays only when status is Answer.Status.SUCCESS, so the voice path has to be
 * set by the time the status says SUCCESS.
 */
package com.torrezo.edu.entity.user;

import com.torrezo.edu.entity.answer.Answer;

/**
 * An answer to a circle question. d 1 marks the asker; a is the voice file URL (may be empty)
 * and al its length text. datatype 0 is a real answer, 1 the blank placeholder row. status and
 * mSendVoicePath are local (transient, not in the JSON): the voice download state and file.
 */
public class QunCatDetailAnswer {
    private Integer uid;
    private String nn;
    private String icon;
    private Integer sex;
    private Integer d;
    private String t;
    private String c;
    private String pic;
    private String a;
    private String al;
    private int datatype;
    /**
     * Because it is transient it never comes from the data, so every parsed answer starts with a
     * null status, which the player treats as not ready.
     */
    private transient Answer.Status status;
    /**
     * The local file that the player passes to MediaPlayer.setDataSource; it is null until it is
     * set.
     */
    private transient String mSendVoicePath;

    public Integer getUid() {
        return uid;
    }

    public String getNn() {
        return nn;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getSex() {
        return sex;
    }

    public Integer getD() {
        return d;
    }

    public String getT() {
        return t;
    }

    public String getC() {
        return c;
    }

    public String getPic() {
        return pic;
    }

    public String getA() {
        return a;
    }

    public String getAl() {
        return al;
    }

    public int getDatatype() {
        return datatype;
    }

    /**
     * Lets a row built on the client be marked 1 as the placeholder; an answer filled by the
     * parser keeps the int default of 0 unless the data says otherwise.
     */
    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public Answer.Status getStatus() {
        return status;
    }

    public void setStatus(Answer.Status status) {
        this.status = status;
    }

    public String getmSendVoicePath() {
        return mSendVoicePath;
    }

    public void setmSendVoicePath(String mSendVoicePath) {
        this.mSendVoicePath = mSendVoicePath;
    }
}
