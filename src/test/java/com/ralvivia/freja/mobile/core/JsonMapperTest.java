package com.ralvivia.freja.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import org.junit.Test;

public class JsonMapperTest {

    @Test
    public void readsBackWhatJsonSerializerWrites() throws Exception {
        String json = JsonSerializer.toJsonString(new OtpToken("serial-1", null, 57L));

        OtpToken read = JsonMapper.fromJson(json, OtpToken.class);

        assertEquals("serial-1", read.getTokenSerial());
        assertEquals(57L, read.getCounter());
        assertNull(read.getOtp());
    }

    @Test
    public void bindsThroughSettersWithTypedListsAndIgnoresUnknownMembers() throws Exception {
        String json = "{\"serverTime\":1000,\"pinPolicy\":{\"min\":4,\"max\":8},\"extra\":true,"
                + "\"tokenList\":[{\"serialNumber\":\"S1\",\"usage\":\"online\"}]}";

        ServerSyncData data = JsonMapper.readValue(json.getBytes("UTF-8"), ServerSyncData.class);

        assertEquals(8, data.getPinPolicy().getMax());
        TokenSettings token = data.getTokenList().get(0);
        assertEquals("S1", token.getSerialNumber());
        assertEquals(1000L, data.getServerTime().getCurrentServerTimeInMillsec(), 5000L);
    }

    @Test(expected = FmcInternalException.class)
    public void malformedJsonIsAnInternalError() throws Exception {
        JsonMapper.fromJson("{\"otp\":", OtpToken.class);
    }
}
