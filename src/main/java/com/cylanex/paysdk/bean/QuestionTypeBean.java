package com.cylanex.paysdk.bean;

/**
 * One FAQ category of the customer-service page (QuestionTypeAdapter); icon is an image URL.
 */
public class QuestionTypeBean {

    /**
     * icon holds URL text only, not an image. An unset icon reads null.
     */
    private String icon;
    private String name;

    public QuestionTypeBean() {
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
