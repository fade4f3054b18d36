/*
 * Feedback data with int flags that default to 0. A bean filled without status or is_read
 * therefore reads as unreplied and unread.
 */
package com.cylanex.paysdk.bean;

import java.io.Serializable;

/**
 * One feedback thread of getFeedBack, filled by hand in FeedBackActivity. status 1 = replied;
 * is_read 1 = read. Serializable because it travels as the "feedbackBean" Intent extra.
 */
public class FeedBackBean implements Serializable {

    private int id;
    private String message;
    /**
     * Null until set; a thread with no reply keeps it null.
     */
    private String replymessage;
    /**
     * Defaults to 0, so a thread whose status was never set shows as not replied.
     */
    private int status;
    private String createtime;
    /**
     * Defaults to 0, which counts as unread.
     */
    private int is_read;

    public FeedBackBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReplymessage() {
        return replymessage;
    }

    public void setReplymessage(String replymessage) {
        this.replymessage = replymessage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
