/*
 * A getter-only teacher cell that is listed inside QuestionEntity.items; all three fields are
 * strings and stay null when they are not sent.
 */
package com.torrezo.edu.entity.user;

/**
 * A teacher cell of the online Q&A grid; qq opens the chat.
 */
public class QuestionTeaEntity {
    private String qq;
    private String icon;
    private String name;

    public String getQq() {
        return qq;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
