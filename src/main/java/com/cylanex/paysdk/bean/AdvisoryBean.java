/*
 * Plain data holder: a no-arg constructor plus setters, with every field left null or 0 until the
 * filling code sets it. All fields are non-transient, so all of them travel with the serialized
 * extra. identification and game_id have setters but no getters in this class.
 */
package com.cylanex.paysdk.bean;

import java.io.Serializable;

/**
 * One news article (资讯) of getInformationList, filled by hand in AdvisoryActivity.
 * Serializable because it travels as the "advisoryBean" Intent extra.
 */
public class AdvisoryBean implements Serializable {

    /**
     * No getter here; the value is only set and carried along when the object is serialized.
     */
    private String identification;
    private int game_id;
    private String title;
    private int id;
    /**
     * Stored exactly as received; nothing here checks or loads it.
     */
    private String cover;
    private String game_name;
    private String introduce;
    private String label;

    public AdvisoryBean() {
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
