/*
 * Notice data, also the whole of the activity notice type, which adds nothing. Any field change
 * here changes both lists. is_read defaults to 0, so an unfilled notice reads as unread.
 */
package com.cylanex.paysdk.bean;

/**
 * One notice of the message centre (PecenterNoticeAdapter); is_read 1 = read.
 */
public class PcenterNoticeBean {

    /**
     * Defaults to 0 until set.
     */
    private int id;
    private String title;
    private String description;
    private String createtime;
    /**
     * Defaults to 0, which counts as unread.
     */
    private int is_read;

    public PcenterNoticeBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
