/*
 * Checks what JsonSerializer writes and how JsonMapper binds it back. It covers an OtpToken round
 * trip and how the serializer writes inherited fields, enums, floats and null list entries. It
 * also covers how the mapper binds nested objects and typed lists while skipping unknown members.
 * Malformed input must surface as FmcInternalException.
 */
package com.ralvivia.freja.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class JsonMapperTest {

    @Test
    public void readsBackWhatJsonSerializerWrites() throws Exception {
        // The otp argument is null, and the round trip must keep it null.
        String json = JsonSerializer.toJsonString(new OtpToken("serial-1", null, 57L));

        OtpToken read = JsonMapper.fromJson(json, OtpToken.class);

        assertEquals("serial-1", read.getTokenSerial());
        assertEquals(57L, read.getCounter());
        assertNull(read.getOtp());
    }

    @Test
    public void jsonSerializerWritesInheritedEnumFloatAndNullListElements() throws Exception {
        JSONObject json = new JSONObject(JsonSerializer.toJsonString(new UsageToken()));

        assertEquals("serial-1", json.getString("tokenSerial"));
        // The enum is written by its constant name.
        assertEquals("ONLINE", json.getString("usage"));
        assertEquals(1.5, json.getDouble("weight"), 0);
        JSONArray tokens = json.getJSONArray("tokens");
        assertEquals(2, tokens.length());
        // A null element stays in the array as JSON null, which keeps the second token at index 1.
        assertTrue(tokens.isNull(0));
        assertEquals("serial-2", tokens.getJSONObject(1).getString("tokenSerial"));
    }

    @Test
    public void bindsThroughSettersWithTypedListsAndIgnoresUnknownMembers() throws Exception {
        // The member extra has no matching property and must be ignored. The value of usage is
        // lower case, though the enum constant is upper case.
        String json = "{\"serverTime\":1000,\"pinPolicy\":{\"min\":4,\"max\":8},\"extra\":true,"
                + "\"tokenList\":[{\"serialNumber\":\"S1\",\"usage\":\"online\"}]}";

        ServerSyncData data = JsonMapper.readValue(json.getBytes("UTF-8"), ServerSyncData.class);

        assertEquals(8, data.getPinPolicy().getMax());
        TokenSettings token = data.getTokenList().get(0);
        assertEquals("S1", token.getSerialNumber());
        // Read back with a tolerance of 5000 ms around the 1000 that was sent.
        assertEquals(1000L, data.getServerTime().getCurrentServerTimeInMillsec(), 5000L);
    }

    @Test(expected = FmcInternalException.class)
    public void malformedJsonIsAnInternalError() throws Exception {
        JsonMapper.fromJson("{\"otp\":", OtpToken.class);
    }

    /**
     * Adds an enum, a float and a list holding a null beside the three inherited OtpToken values.
     * Its getters are package-private, so the serializer has to read them without public access.
     */
    static class UsageToken extends OtpToken {
        private FmcTokenUsageEnum usage = FmcTokenUsageEnum.ONLINE;
        private float weight = 1.5f;
        /**
         * Arrays.asList accepts the null element, and the serializer must write it rather than
         * skip it.
         */
        private List<OtpToken> tokens = Arrays.asList(null, new OtpToken("serial-2", "1", 2L));

        UsageToken() {
            super("serial-1", "123456", 1L);
        }

        FmcTokenUsageEnum getUsage() {
            return usage;
        }

        float getWeight() {
            return weight;
        }

        List<OtpToken> getTokens() {
            return tokens;
        }
    }
}
