package com.cylanex.open;

/**
 * The game's callback for the anti-addiction time announcement (XTApiFactory.requestAntiAddiction):
 * gets the announcement text the platform sends, e.g. how long the player has played today.
 */
public interface AnnounceTimeCallBack {

    /**
     * Receives the platform's text as the announcement to show the player.
     */
    void onAnnounceTime(String announcement);
}
