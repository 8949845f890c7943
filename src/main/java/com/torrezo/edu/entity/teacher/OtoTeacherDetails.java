/*
 * Read-only teacher detail record: six String fields, each returned unchanged by its getter and
 * never assigned in this class, so every value is null until something fills the fields directly.
 */
package com.torrezo.edu.entity.teacher;

public class OtoTeacherDetails {
    private String name;
    private String school;
    private String subject;
    private String intro;
    private String exper;
    private String img;

    public String getName() {
        return name;
    }

    public String getSchool() {
        return school;
    }

    public String getSubject() {
        return subject;
    }

    public String getIntro() {
        return intro;
    }

    public String getExper() {
        return exper;
    }

    public String getImg() {
        return img;
    }
}
