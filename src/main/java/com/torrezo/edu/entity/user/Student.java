/*
 * The Serializable student part of a profile: birth and school are read-only strings, while grade
 * and subject have setters so that a chosen Grade and a list of Items can be stored back on the
 * same object.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;
import java.util.List;

public class Student implements Serializable {
    private static final long serialVersionUID = 1L;
    private String birth;
    private String school;
    private Grade grade;
    private List<Item> subject;

    public String getBirth() {
        return birth;
    }

    public String getSchool() {
        return school;
    }

    public Grade getGrade() {
        return grade;
    }

    public void setGrade(Grade grade) {
        this.grade = grade;
    }

    public List<Item> getSubject() {
        return subject;
    }

    public void setSubject(List<Item> subject) {
        this.subject = subject;
    }
}
