/*
 * Builds the SDK's endpoint addresses and publishes them as static fields. A caller first stores
 * the server host on the single instance, then calls initUrl, which joins that host into one
 * prefix and writes every address field from it. Any class reads the addresses directly, as
 * CrashLogUtil does when it passes uploadCrashLog to HttpCom.POST, without holding the instance;
 * the host itself lives only on the instance. Calling setIpAddress and then initUrl again moves
 * every address to the new host, but setIpAddress alone changes nothing a reader sees.
 */
package com.cylanex.paysdk.http;

/**
 * Addresses of the platform's endpoints. Every address is "http://" + ipAddress + "/sdk/" + the
 * field's own name; the fields stay null until initUrl() has run (SdkDomain.init does it).
 */
public class NetRequestURL {

    /**
     * Created by getInstance on first use and returned from then on, so one object holds the host
     * that initUrl reads.
     */
    private static NetRequestURL instance;

    /**
     * Key of the protocol's body encoding (EncodeUtil.decode): a body is Base64 of the UTF-8 JSON
     * XOR-ed byte by byte with the UTF-8 bytes of this key, cycled.
     */
    public static String net_str_key = "xt_net_str_key_2020";

    /**
     * Read only by initUrl, at the moment it runs; changing it later leaves the addresses already
     * built untouched.
     */
    private String ipAddress;

    /**
     * Each address field is assigned only in initUrl and read by request code at call time, so a
     * request made before initUrl gets null as its URL.
     */
    public static String balanceRecharge;
    public static String basicConfig;
    public static String bindPhone;
    public static String changeMobile;
    public static String changeMobileFirst;
    public static String changeNickName;
    public static String changePassword;
    public static String clickRead;
    public static String createSpendOrder;
    public static String forgetCode;
    public static String forgetPasswordNew;
    public static String gameList;
    public static String getAntiAddictionInfo;
    public static String getApplyRecord;
    public static String getAuthenticationStatus;
    public static String getFeedBack;
    public static String getFeedBackDet;
    public static String getGameNotice;
    public static String getGenerateUsername;
    public static String getGiftCode;
    public static String getInformationContent;
    public static String getInformationList;
    public static String getMoneyDetail;
    public static String getMyCoupon;
    public static String getMyCouponNumber;
    public static String getMyGiftList;
    public static String getMyVoucher;
    public static String getMyVoucherNumber;
    public static String getOrderPayList;
    public static String getOrderVoucher;
    public static String getOssUploadConfig;
    public static String getRedBall;
    public static String getSpendOrder;
    public static String getSpendOrderDetail;
    public static String getSubList;
    public static String getTotal;
    public static String getTransactionBannerDetil;
    public static String getUpdateInfo;
    public static String getUserInfo;
    public static String getUserLogintimeSum;
    public static String getWalletUserInfo;
    public static String getWelfareDetail;
    public static String login;
    public static String loginLayer;
    public static String logout;
    public static String manySendCode;
    public static String modPayPassword;
    public static String modPayPasswordNew;
    public static String modPaycode;
    public static String operateOrder;
    public static String payOrder;
    public static String phoneLogin;
    public static String register;
    public static String setPassword;
    public static String setUserPlayInfo;
    public static String uploadCrashLog;
    public static String uploadPortrait;
    public static String userPlayDel;
    public static String userPlayLogin;
    public static String userPlayRegister;
    public static String userPlayTransfer;
    public static String userPlayUpdate;
    public static String userVerified;
    // personal-centre tabs: gift, rebate, coupon-centre, events, message and FAQ lists
    public static String getGiftList;
    public static String getRebateActivityList;
    public static String rebateApply;
    public static String getCouponList;
    public static String receiveCoupon;
    public static String getEventList;
    public static String getNoticeList;
    public static String getActiveList;
    public static String readMessage;
    public static String getQuestionList;
    public static String submitFeedBack;

    /**
     * Private, so instances come only from getInstance.
     */
    private NetRequestURL() {
    }

    public static NetRequestURL getInstance() {
        if (instance == null) {
            instance = new NetRequestURL();
        }
        return instance;
    }

    /**
     * Host (and optional port) of the platform server, e.g. "127.0.0.1:8080".
     */
    public void setIpAddress(String ipAddress) {
        // Stored as given; initUrl puts the scheme in front and the "/sdk/" path after it, so pass
        // only the host and optional port.
        this.ipAddress = ipAddress;
    }

    public void initUrl() {
        String base = "http://" + ipAddress + "/sdk/";
        balanceRecharge = base + "balanceRecharge";
        basicConfig = base + "basicConfig";
        bindPhone = base + "bindPhone";
        changeMobile = base + "changeMobile";
        changeMobileFirst = base + "changeMobileFirst";
        changeNickName = base + "changeNickName";
        changePassword = base + "changePassword";
        clickRead = base + "clickRead";
        createSpendOrder = base + "createSpendOrder";
        forgetCode = base + "forgetCode";
        forgetPasswordNew = base + "forgetPasswordNew";
        gameList = base + "gameList";
        getAntiAddictionInfo = base + "getAntiAddictionInfo";
        getApplyRecord = base + "getApplyRecord";
        getAuthenticationStatus = base + "getAuthenticationStatus";
        getFeedBack = base + "getFeedBack";
        getFeedBackDet = base + "getFeedBackDet";
        getGameNotice = base + "getGameNotice";
        getGenerateUsername = base + "getGenerateUsername";
        getGiftCode = base + "getGiftCode";
        getInformationContent = base + "getInformationContent";
        getInformationList = base + "getInformationList";
        getMoneyDetail = base + "getMoneyDetail";
        getMyCoupon = base + "getMyCoupon";
        getMyCouponNumber = base + "getMyCouponNumber";
        getMyGiftList = base + "getMyGiftList";
        getMyVoucher = base + "getMyVoucher";
        getMyVoucherNumber = base + "getMyVoucherNumber";
        getOrderPayList = base + "getOrderPayList";
        getOrderVoucher = base + "getOrderVoucher";
        getOssUploadConfig = base + "getOssUploadConfig";
        getRedBall = base + "getRedBall";
        getSpendOrder = base + "getSpendOrder";
        getSpendOrderDetail = base + "getSpendOrderDetail";
        getSubList = base + "getSubList";
        getTotal = base + "getTotal";
        // The route is this string literal, not the field name, so renaming the field leaves the
        // request path unchanged, while editing the literal changes which server route is called.
        getTransactionBannerDetil = base + "getTransactionBannerDetil";
        getUpdateInfo = base + "getUpdateInfo";
        getUserInfo = base + "getUserInfo";
        getUserLogintimeSum = base + "getUserLogintimeSum";
        getWalletUserInfo = base + "getWalletUserInfo";
        getWelfareDetail = base + "getWelfareDetail";
        login = base + "login";
        loginLayer = base + "loginLayer";
        logout = base + "logout";
        manySendCode = base + "manySendCode";
        modPayPassword = base + "modPayPassword";
        modPayPasswordNew = base + "modPayPasswordNew";
        modPaycode = base + "modPaycode";
        operateOrder = base + "operateOrder";
        payOrder = base + "payOrder";
        phoneLogin = base + "phoneLogin";
        register = base + "register";
        setPassword = base + "setPassword";
        setUserPlayInfo = base + "setUserPlayInfo";
        // CrashLogUtil posts the text of a saved crash log to this address.
        uploadCrashLog = base + "uploadCrashLog";
        uploadPortrait = base + "uploadPortrait";
        userPlayDel = base + "userPlayDel";
        userPlayLogin = base + "userPlayLogin";
        userPlayRegister = base + "userPlayRegister";
        userPlayTransfer = base + "userPlayTransfer";
        userPlayUpdate = base + "userPlayUpdate";
        userVerified = base + "userVerified";
        // The personal-centre addresses are built from the same prefix as the rest, so they follow
        // a host change too.
        getGiftList = base + "getGiftList";
        getRebateActivityList = base + "getRebateActivityList";
        rebateApply = base + "rebateApply";
        getCouponList = base + "getCouponList";
        receiveCoupon = base + "receiveCoupon";
        getEventList = base + "getEventList";
        getNoticeList = base + "getNoticeList";
        getActiveList = base + "getActiveList";
        readMessage = base + "readMessage";
        getQuestionList = base + "getQuestionList";
        submitFeedBack = base + "submitFeedBack";
    }
}
