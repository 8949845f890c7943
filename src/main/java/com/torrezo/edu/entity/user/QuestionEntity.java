/*
 * Groups the teacher cells of one period and time slot; items holds the QuestionTeaEntity entries
 * for that slot and is null if the data leaves it out.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

public class QuestionEntity {
    private String period;
    private String time;
    private List<QuestionTeaEntity> items;

    public String getPeriod() {
        return period;
    }

    public String getTime() {
        return time;
    }

    public List<QuestionTeaEntity> getItems() {
        return items;
    }
}
