package com.cylanex.paysdk.bean.pay;

/**
 * One voucher (代金券) of the user, filled by hand in the Voucher* fragments (getMyVoucher).
 * usebalance is shown as text, so it is a String; selected is picker state.
 */
public class PcenterVoucherBean {

    private int game_id;
    private String gamename;
    /**
     * Balance as text, like usebalance; parse it before any arithmetic.
     */
    private String balance;
    private String usebalance;
    /**
     * Start and end are ints, while expire is the display text; both read 0 on a new bean.
     */
    private int starttime;
    private int endtime;
    private String expire;
    /**
     * Picker state only; false on a new bean.
     */
    private boolean selected;

    public PcenterVoucherBean() {
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getUsebalance() {
        return usebalance;
    }

    public void setUsebalance(String usebalance) {
        this.usebalance = usebalance;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
