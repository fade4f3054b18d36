package com.cylanex.paysdk.bean;

/**
 * One customer-service contact entry (QQ, WeChat or their icons) of basicConfig, filled by hand in
 * CustomerDialog. value is the contact itself or, for an icon entry, the image URL.
 */
public class CustomerMethodBean {

    private String name;
    private String title;
    private String type;
    private String value;

    /**
     * Every field stays null until set, so getValue and getTitle return null for an entry that was
     * never filled.
     */
    public CustomerMethodBean() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
