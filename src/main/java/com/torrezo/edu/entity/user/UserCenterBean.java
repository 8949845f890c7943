/*
 * Maps another user's profile into Person, the Question counters and a list of the nested Qun,
 * mirroring StudentCenterBean except that Person has no phone. The nested Question and Qun are
 * types separate from those in StudentCenterBean and from the top-level Qun, so values cannot be
 * passed between them without copying fields.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

/**
 * ju_view: another user's profile.
 */
public class UserCenterBean {
    private Person person;
    private Question question;
    private List<Qun> quns;

    public Person getPerson() {
        return person;
    }

    public Question getQuestion() {
        return question;
    }

    public List<Qun> getQuns() {
        return quns;
    }

    /**
     * sex is "12" for male.
     */
    public static class Person {
        private String icon;
        private String nn;
        /**
         * This holds the code as a String; compare it with equals.
         */
        private String sex;
        private String school;
        private String sign;

        public String getIcon() {
            return icon;
        }

        public String getNn() {
            return nn;
        }

        public String getSex() {
            return sex;
        }

        public String getSchool() {
            return school;
        }

        public String getSign() {
            return sign;
        }
    }

    /**
     * These are ints, so a counter missing from the data reads as 0.
     */
    public static class Question {
        private int ask;
        private int answer;

        public int getAsk() {
            return ask;
        }

        public int getAnswer() {
            return answer;
        }
    }

    /**
     * Holds only qid and icon and is not Serializable, unlike the top-level Qun.
     */
    public static class Qun {
        private int qid;
        private String icon;

        public int getQid() {
            return qid;
        }

        public String getIcon() {
            return icon;
        }
    }
}
