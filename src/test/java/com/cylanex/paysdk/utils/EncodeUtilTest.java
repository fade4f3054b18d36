/*
 * Encodes JSON with the XOR-and-Base64 scheme in encode and checks that EncodeUtil.decode reverses
 * it for result code "0". For other codes, null, or input that is not Base64, decode must return
 * the body unchanged.
 */
package com.cylanex.paysdk.utils;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodeUtilTest {

    private static final String KEY = "k€y";

    /** The protocol's encoding: UTF-8 bytes XOR-ed with the cycled key bytes, then Base64. */
    private static String encode(String json) {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        // The key "k€y" is five UTF-8 bytes because the euro sign takes three, so data byte 7 is
        // XOR-ed with key byte 7 % 5 = 2.
        byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return Base64.getEncoder().encodeToString(data);
    }

    @Test
    public void decodesProtocolBody() {
        String json = "{\"items\":[{\"href\":\"http://x/y\",\"isup\":\"force\",\"information\":\"修复问题\"}]}";
        assertEquals(json, EncodeUtil.decode("0", encode(json), KEY));
    }

    @Test
    public void returnsBodyUnchangedForOtherCodeOrGarbage() {
        String encoded = encode("{\"a\":1}");
        assertEquals(encoded, EncodeUtil.decode("1", encoded, KEY));
        assertEquals(encoded, EncodeUtil.decode(null, encoded, KEY));
        assertEquals("not base64 !!", EncodeUtil.decode("0", "not base64 !!", KEY));
    }
}
