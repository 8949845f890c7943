/*
 * A Serializable teacher profile together with every Option catalogue the edit screen lists. The
 * top level keeps phone, name and sex alongside the catalogues, while the nested Teacher holds the
 * current picks, either as single Options or as Option lists. Option does not override equals, so
 * a pick has to be matched to a catalogue entry by getId(); comparing the objects themselves only
 * compares references.
 */
package com.torrezo.edu.entity.user;

import java.io.Serializable;
import java.util.List;

/**
 * ju_info for a teacher: the profile plus the option catalogues the edit screen offers.
 */
public class TeacherInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String phone;
    private String name;
    /**
     * Unlike StudentInfo, where sex is a Sex, here it is an Option, so its name can be shown
     * without a lookup.
     */
    private Option sex;
    private Teacher teacher;
    /**
     * Each catalogue list is null if its key is missing, so check it before iterating.
     */
    private List<Option> subjects;
    private List<Option> grades;
    private List<Option> provinces;
    private List<Option> champions;
    private List<Option> faculties;
    private List<Option> degrees;

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public Option getSex() {
        return sex;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public List<Option> getSubjects() {
        return subjects;
    }

    public List<Option> getGrades() {
        return grades;
    }

    public List<Option> getProvinces() {
        return provinces;
    }

    public List<Option> getChampions() {
        return champions;
    }

    public List<Option> getFaculties() {
        return faculties;
    }

    public List<Option> getDegrees() {
        return degrees;
    }

    /**
     * Option ids are 0 when unset; zizhu "y" means yes.
     */
    public static class Teacher implements Serializable {
        private static final long serialVersionUID = 1L;
        private String pic;
        private Option province;
        private String highsch;
        private Option champion;
        private Option faculty;
        private Option degree;
        /**
         * This is a String, so test it with "y".equals(zizhu), which also copes with null.
         */
        private String zizhu;
        private List<Option> subject;
        private List<Option> hope;

        public String getPic() {
            return pic;
        }

        public Option getProvince() {
            return province;
        }

        public String getHighsch() {
            return highsch;
        }

        public Option getChampion() {
            return champion;
        }

        public Option getFaculty() {
            return faculty;
        }

        public Option getDegree() {
            return degree;
        }

        public String getZizhu() {
            return zizhu;
        }

        public List<Option> getSubject() {
            return subject;
        }

        /**
         * Replaces the whole list, so edited picks can be collected in a new list and stored at
         * once; the catalogue lists are not touched.
         */
        public void setSubject(List<Option> subject) {
            this.subject = subject;
        }

        public List<Option> getHope() {
            return hope;
        }

        /**
         * subject and hope are the only picks with setters; the single-Option picks such as
         * province and degree are read-only.
         */
        public void setHope(List<Option> hope) {
            this.hope = hope;
        }
    }
}
