/*
 * Four Strings holding one exchange; each stays null until its setter runs.
 */
package com.cylanex.paysdk.bean;

/**
 * Question and reply of one feedback thread (getFeedBackDet), filled by hand in FeedBackDetActivity.
 */
public class FeedBackDetBean {

    private String message;
    /**
     * Null until set; a thread with no answer yet keeps it null.
     */
    private String replymessage;
    private String createtime;
    /**
     * Paired with replymessage; it stays null when no reply time was filled in.
     */
    private String replycreatetime;

    public FeedBackDetBean() {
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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getReplycreatetime() {
        return replycreatetime;
    }

    public void setReplycreatetime(String replycreatetime) {
        this.replycreatetime = replycreatetime;
    }
}
