/*
 * A Serializable student profile that bundles the editable fields with the catalogues an edit
 * screen picks from. grades and subjects list every choice, while student holds the grade and
 * subjects actually chosen. sex is a Sex object with a setter, so a new choice can be stored on
 * the same instance; the other top-level fields are getter-only.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;
import java.util.List;

/**
 * ju_info for a student: the profile plus the grade and subject catalogues.
 */
public class StudentInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String pic;
    private String phone;
    private String nn;
    private String qq;
    private String name;
    private String sign;
    private Sex sex;
    private Student student;
    /**
     * These are the full lists of choices, which are distinct from student.getGrade() and
     * student.getSubject(), the current picks.
     */
    private List<Item> grades;
    private List<Item> subjects;

    public String getPic() {
        return pic;
    }

    public String getPhone() {
        return phone;
    }

    public String getNn() {
        return nn;
    }

    public String getQq() {
        return qq;
    }

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public Student getStudent() {
        return student;
    }

    public List<Item> getGrades() {
        return grades;
    }

    public List<Item> getSubjects() {
        return subjects;
    }
}
