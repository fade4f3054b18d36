// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

import java.util.Map;

/**
 * One endpoint of the stand-in: gets the request's form fields, gives the answer. Registered with
 * {@link PlatformServer#handle(String, Endpoint)} under the last part of its URL (/sdk/&lt;name&gt;).
 * Handlers run one at a time, so they may use {@link State} freely.
 */
public interface Endpoint {

    Reply handle(Map<String, String> params);
}
