package com.cylanex.paysdk.bean.pay;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.bean.SdkDomain;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;

/**
 * Game and channel identity for orders and the update check: the game's setParams values as
 * SdkDomain holds them (channel = promote_id / promote_account), and the host app's version.
 */
public class ChannelAndGameInfo {

    private static final String TAG = "ChannelAndGameInfo";
    private static ChannelAndGameInfo instance;

    public static ChannelAndGameInfo getInstance() {
        if (instance == null) {
            instance = new ChannelAndGameInfo();
        }
        return instance;
    }

    /**
     * True when the game id and the channel id are known.
     */
    public boolean haveReadGameInfo() {
        // Both ids are read from SdkDomain, so this stays false until the setParams values are
        // there; an empty id counts as missing.
        return !TextUtils.isEmpty(getGameId()) && !TextUtils.isEmpty(getChannelId());
    }

    /**
     * Read through on each call, never cached, so a later change in SdkDomain shows up at once.
     */
    public String getGameId() {
        return SdkDomain.getInstance().getGame_id();
    }

    public String getGameName() {
        return SdkDomain.getInstance().getGame_name();
    }

    public String getChannelId() {
        return SdkDomain.getInstance().getPromoteId();
    }

    public String getChannelName() {
        return SdkDomain.getInstance().getPromote_account();
    }

    /**
     * versionName of the host app ("" when it has none); needs XTApiFactory.init to have run.
     */
    public String getVersion() {
        // The NameNotFoundException catch does not cover a null context from before init.
        Context context = XTApiFactory.getInstance().getContext();
        try {
            // Flags 0: the basic PackageInfo already carries versionName.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getVersion: " + e);
            return "";
        }
    }
}
