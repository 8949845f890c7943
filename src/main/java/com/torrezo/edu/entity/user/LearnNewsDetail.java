/*
 * Filled by UserJsonParse.getlearnInfoDetailist through Gson, which matches JSON keys to these
 * field names: newsid, ret, news, tags and answers.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;
import java.util.List;

/** 学习资讯详情
 *
 */
public class LearnNewsDetail implements Serializable {
    /**
     * Static, so Gson skips it; it only versions Java serialization of this class.
     */
    private static final long serialVersionUID = 1L;
    private String newsid;
    /**
     * Integer rather than int, so a response with no ret key leaves it null, not 0.
     */
    private Integer ret;
    private LearnNews news;
    private List<LearnTag> tags;
    private List<LearnAnswers> answers;
    public LearnNews getNews() {
        return news;
    }
    public void setNews(LearnNews news) {
        this.news = news;
    }
    public Integer getRet() {
        return ret;
    }
    public void setRet(Integer ret) {
        this.ret = ret;
    }
    public String getNewsid() {
        return newsid;
    }
    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }
    public List<LearnTag> getTags() {
        return tags;
    }
    public void setTags(List<LearnTag> tags) {
        this.tags = tags;
    }
    public List<LearnAnswers> getAnswers() {
        return answers;
    }
    public void setAnswers(List<LearnAnswers> answers) {
        this.answers = answers;
    }

}
