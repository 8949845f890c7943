/*
 * A getter-only header for a question's detail view, close to QunCatQuestion but without wqid and
 * with sex added; it is not Serializable. uid and sex are Integers, so missing values read as null
 * rather than 0, and callers must check them before unboxing.
 */
package com.torrezo.edu.entity.user;

/**
 * The question at the top of a circle question's detail. sex 12 is male, 13 female; ac is a
 * String for setText.
 */
public class QunCatDetail {
    private Integer uid;
    private String nn;
    private String icon;
    private Integer sex;
    private String t;
    private String c;
    private String pic;
    private String ac;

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

    public String getT() {
        return t;
    }

    public String getC() {
        return c;
    }

    public String getPic() {
        return pic;
    }

    public String getAc() {
        return ac;
    }
}
