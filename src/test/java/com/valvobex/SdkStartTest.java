package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvobex.psdk.SSPUser;

import org.junit.Test;

public class SdkStartTest extends SdkTestBase {

    @Test
    public void initAndGuestLoginReachFusionLogin() {
        login();
        assertEquals("onInit:1000", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("onLogin:1000"));
        assertTrue(SSPUser.getInstance().getFToken() != null);
        System.out.println("now=" + new java.util.Date() + " ms=" + System.currentTimeMillis());
    }
}
