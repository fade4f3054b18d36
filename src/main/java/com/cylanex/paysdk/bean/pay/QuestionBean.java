/*
 * Holds one question's title and answer text as plain strings, both null until their setters run;
 * it carries no id or position of its own.
 */
package com.cylanex.paysdk.bean.pay;

/**
 * One FAQ question of the customer-service page (QuestionListAdapter).
 */
public class QuestionBean {

    private String title;
    private String description;

    public QuestionBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
