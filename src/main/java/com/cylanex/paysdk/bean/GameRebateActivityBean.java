/*
 * Activity data where the int flags and endtime default to 0. A new bean therefore reads as
 * apply-by-hand, ending at endtime, and unread.
 */
package com.cylanex.paysdk.bean;

/**
 * One rebate activity (返利) of RebateActivityAdapter. pid_type 0 = apply by hand, otherwise automatic;
 * activity_time 0 = ends at endtime (Unix seconds), 1 = permanent; is_read_list 1 = read.
 */
public class GameRebateActivityBean {

    private int id;
    /**
     * Defaults to 0, so an activity whose type was never set counts as apply-by-hand.
     */
    private int pid_type;
    /**
     * Defaults to 0, which means endtime decides the end, so endtime must be set too.
     */
    private int activity_time;
    /**
     * Held as a long in seconds; the millisecond Java time APIs need it times 1000, and
     * 2,000,000,000 × 1000 already exceeds the int range.
     */
    private long endtime;
    private String type_name;
    private String title;
    /**
     * Defaults to 0, which counts as unread.
     */
    private int is_read_list;

    public GameRebateActivityBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid_type() {
        return pid_type;
    }

    public void setPid_type(int pid_type) {
        this.pid_type = pid_type;
    }

    public int getActivity_time() {
        return activity_time;
    }

    public void setActivity_time(int activity_time) {
        this.activity_time = activity_time;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_read_list() {
        return is_read_list;
    }

    public void setIs_read_list(int is_read_list) {
        this.is_read_list = is_read_list;
    }
}
