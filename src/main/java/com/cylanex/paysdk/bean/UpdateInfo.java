package com.cylanex.paysdk.bean;

import java.util.List;

/**
 * Decoded body of the update-check response: {"items":[{"href":…,"isup":…,"information":…}]}.
 */
public class UpdateInfo {

    /**
     * Stays null when the body carries no items array; callers check before reading an item.
     */
    private List<Item> items;

    /**
     * Returns the decoded list itself, which may be null or empty.
     */
    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        /** download page of the new version */
        private String href;
        /** "yes" optional update, "force" forced update, "no" none */
        private String isup;
        /** text describing the update */
        private String information;

        public String getHref() {
            return href;
        }

        public String getIsup() {
            return isup;
        }

        public String getInformation() {
            return information;
        }
    }
}
