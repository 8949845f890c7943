/*
 * One teacher row whose id, name, school and subject can be set as well as read, while img has
 * only a getter.
 */
package com.torrezo.edu.entity.teacher;

public class OtoTeacherItem {
    /**
     * A primitive int, so it reads 0 rather than null when never set.
     */
    private int id;
    private String img;
    private String name;
    private String school;
    private String subject;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
