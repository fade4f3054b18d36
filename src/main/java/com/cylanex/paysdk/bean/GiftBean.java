/*
 * One gift type serves two lists. Which fields matter depends on the screen that fills it: key for
 * the user's own gifts, gift_status and surplus for the centre list. starttime, game_name and
 * game_id have setters but no getters here.
 */
package com.cylanex.paysdk.bean;

/**
 * One gift package (礼包), filled by hand: the user's own gifts (key = the claimed code) in the
 * MyGift fragments, and the gift centre list (gift_status 1 = claimed, 0 = not yet; surplus = the
 * share left, e.g. "剩余80%").
 */
public class GiftBean {

    private int id;
    private String name;
    private String game_icon;
    private String game_name;
    /**
     * Null until set, so a gift from the centre list that was never claimed carries no code.
     */
    private String key;
    /**
     * Set-only here; only endtime can be read back.
     */
    private String starttime;
    /**
     * Kept as text with no parsing, so nothing here checks whether the gift has expired.
     */
    private String endtime;
    private int game_id;
    private String instructions;
    private String content;
    /**
     * Defaults to 0, which reads as not yet claimed when the reply never set it.
     */
    private int gift_status;
    /**
     * Display text, not a number; using "剩余80%" as 80 needs the digits taken out and parsed.
     */
    private String surplus;

    public GiftBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGift_status() {
        return gift_status;
    }

    public void setGift_status(int gift_status) {
        this.gift_status = gift_status;
    }

    public String getSurplus() {
        return surplus;
    }

    public void setSurplus(String surplus) {
        this.surplus = surplus;
    }
}
