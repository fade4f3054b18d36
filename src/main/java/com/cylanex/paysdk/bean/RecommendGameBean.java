/*
 * Plain game data: every String starts null and id starts 0 until set by hand. All fields are
 * non-transient, so each one travels with the serialized extra to the next screen.
 */
package com.cylanex.paysdk.bean;

import java.io.Serializable;

/**
 * One recommended game, filled by hand in RecommendActivity. background is the banner image URL,
 * url the download/detail page. Serializable because it travels as the "recommendGameBean" extra.
 */
public class RecommendGameBean implements Serializable {

    private int id;
    private String name;
    private String features;
    private String icon;
    private String introduction;
    /**
     * Text shown as given, with no unit conversion here.
     */
    private String filesize;
    /**
     * Null until set, so the banner must allow for a missing image.
     */
    private String background;
    /**
     * Null until set; code that opens it must check before use.
     */
    private String url;

    public RecommendGameBean() {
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

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
