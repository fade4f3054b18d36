package com.cylanex.paysdk.bean;

/**
 * One entry of the events list (MovableAdapter).
 */
public class MovableBean {

    /**
     * The title is the only thing an events row holds.
     */
    private String title;

    public MovableBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
