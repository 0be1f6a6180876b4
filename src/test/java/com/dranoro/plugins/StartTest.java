/*
 * Covers the start of the shell: the privacy dialog and its stored agreement, the storage request,
 * SDK lifecycle logging, back-key handling, login, and the exit prompt.
 */
package com.dranoro.plugins;

import static android.Manifest.permission.*;
import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.quicksdk.User;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.security.Permission;

public class StartTest extends ShellTestBase {

    @Test
    public void agreeStoresItAndAsksStorageThenNoDialog() throws Exception {
        start(false);
        String policy = new String(main.getAssets().open("protocol_wp.txt").readAllBytes(), "UTF-8");
        // The dialog is expected to show the whole policy asset text.
        assertEquals(policy, message());
        click(BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Agreeing asks for both storage permissions under request code 1.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Forgetting earlier dialogs makes the null check below prove the second start shows none.
        ShadowDialog.reset();
        start(false);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refuseFinishes() {
        start(false);
        click(BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void sdkInitLifecycleAndBackKeyIgnored() {
        start(true);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back press and release must not finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        controller.pause().stop().restart().start().resume().newIntent(new Intent()).destroy();
        String log = String.join("|", logs("FQ0.1_SDK_LOG: "));
        // The expected texts keep the double spaces some log lines carry.
        for (String s : "Init Success,SDK Create,SDK Start,SDK Pause,SDK  Stop,SDK Restart,SDK  Resume,SDK  NewIntent,SDK  Destroy".split(",")) {
            assertTrue(s, log.contains(s));
        }
    }

    @Test
    public void loginReachesUnity() {
        start(true);
        User.getInstance().signIn("u1", "t1");
        main.login(true);
        assertTrue(unity().contains(sdk("loginSuccess")));
        assertEquals("t1 u1", main.GetSDKToken() + " " + main.GetOpenId());
    }

    @Test
    public void exitAsksThenSdkExits() {
        start(true);
        SecurityManager old = System.getSecurityManager();
        // Turns System.exit into a SecurityException carrying the status, so an exit can be
        // asserted without ending the test run; checkPermission is emptied so installing the
        // manager is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) {}
            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.exit();
            // Declining the first prompt must keep the game running, so the second exit can ask
            // again.
            click(BUTTON_NEGATIVE);
            main.exit();
            assertEquals("是否退出游戏?", message());
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> click(BUTTON_POSITIVE)).getMessage());
            assertThrows(SecurityException.class, main::ExitGame);
        } finally {
            // Restores the previous manager so later tests can exit normally.
            System.setSecurityManager(old);
        }
    }

    private static String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
