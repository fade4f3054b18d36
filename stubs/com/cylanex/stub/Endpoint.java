// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One endpoint of the stand-in: gets the request's form fields, gives the answer. Registered with
 * {@link PlatformServer#handle(String, Endpoint)} under the last part of its URL (/sdk/&lt;name&gt;).
 * Handlers run one at a time, so they may use {@link State} freely.
 */
public interface Endpoint {

    Reply handle(Map<String, String> params);

    /** An endpoint of a logged-in player (PlatformServer.handleSignedIn): gets the token's account. */
    interface SignedIn {

        Reply handle(State.Account account, Map<String, String> params);
    }

    /** The request's page number (from 1; 1 when missing or not a number). */
    static int pageNumber(Map<String, String> params) {
        try {
            return Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The rows of the request's page, size a page; empty past the end. */
    static <T> List<T> page(List<T> rows, Map<String, String> params, int size) {
        int from = Math.min(rows.size(), (pageNumber(params) - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
