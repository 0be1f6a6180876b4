package com.dranoro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quicksdk.User;

import org.junit.Test;

public class StartTest extends ShellTestBase {

    @Test
    public void loginReachesUnity() {
        start(true);
        User.getInstance().signIn("u1", "t1");
        main.login(true);
        assertTrue(unity().contains("GameRoot.OnSdk(loginSuccess)"));
        assertEquals("t1", main.GetSDKToken());
    }
}
