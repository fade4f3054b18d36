// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

/**
 * An endpoint's answer: the platform's JSON {"code": int, "msg": string, "data": ...} (data left out
 * when null), or a raw text body for the one endpoint that answers in its own format.
 */
public final class Reply {

    public static final int OK = 200;
    /** Any failure the SDK only shows as a toast of msg. */
    public static final int FAIL = 0;
    public static final int TOKEN_EXPIRED = 1001;

    final int code;
    final String msg;
    final Object data;
    /** Raw body instead of the JSON envelope, or null. */
    final String text;

    private Reply(int code, String msg, Object data, String text) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.text = text;
    }

    public static Reply ok(Object data) {
        return new Reply(OK, "success", data, null);
    }

    public static Reply code(int code, String msg, Object data) {
        return new Reply(code, msg, data, null);
    }

    public static Reply fail(String msg) {
        return new Reply(FAIL, msg, null, null);
    }

    public static Reply tokenExpired() {
        return new Reply(TOKEN_EXPIRED, "登录已失效，请重新登录", null, null);
    }

    public static Reply text(String body) {
        return new Reply(OK, null, null, body);
    }
}
