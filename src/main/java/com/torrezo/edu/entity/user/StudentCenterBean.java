/*
 * Maps the own-profile response into three parts: Base with the profile fields, Question with two
 * int counters, and a list of the nested Qun. The nested Qun is a separate, smaller type than
 * com.torrezo.edu.entity.user.Qun, holding only qid and icon, and it shadows that type inside this
 * class. Every member is getter-only.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

/**
 * ju_person: the student's own profile.
 */
public class StudentCenterBean {
    private Base base;
    private Question question;
    private List<Qun> quns;

    public Base getBase() {
        return base;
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
    public static class Base {
        private String icon;
        private String nn;
        /**
         * This is a String, so compare it with "12".equals(sex), not with == and not against the
         * Integer codes the other entities use.
         */
        private String sex;
        private String school;
        private String sign;
        private String phone;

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

        public String getPhone() {
            return phone;
        }
    }

    /**
     * ask and answer are ints, so a counter missing from the data reads as 0.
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
     * Unlike the top-level Qun this type is not Serializable and holds only qid and icon, so names
     * and join state are not available here.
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
