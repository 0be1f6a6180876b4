/*
 * Drives the game shell's start-up from the engine's side under Robolectric, with the main looper
 * paused so each idle call decides when posted work runs. The splash activity is built first, and
 * the intent it started becomes MainActivity's launch intent. The test then answers the privacy
 * dialog, registers the callback object, signs an account in and calls login. Last, it prints
 * every log line tagged "Unity" and the token and open id the activity hands back. Each step needs
 * the one before it: login only comes after the dialog is agreed and the callback object is set.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.dranoro.plugins.MainActivity;
import com.dranoro.plugins.SplashActivity;
import com.quicksdk.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The game shell's start: does Unity's part and no more. It launches SplashActivity as the
 * launcher does, follows it to MainActivity, agrees to the privacy dialog, sets the callback
 * object, signs in through the channel SDK stand-in and prints what reached "Unity".
 *
 * mvn -q test -Dtest=GameShellStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameShellStart {

    @Test
    public void start() {
        // 闪屏结束后进入 MainActivity
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the paused main looper's clock forward two seconds and runs what SplashActivity
        // posted in that span, so the start of the next activity has happened before its intent is
        // read.
        idle(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // setup() takes the new activity through create, start and resume with the splash's
        // intent, as a real launch would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        // 首次启动：同意隐私协议
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is the latest one shown, so this assumes MainActivity's first run put up the
        // privacy dialog before anything else.
        System.out.println("Privacy dialog: " + shadowOf(privacy).getTitle());
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A zero duration runs only the tasks already due, which are what the click posted,
        // without moving the clock.
        idle(Duration.ZERO);

        // Unity 的部分：回调对象，然后登录渠道账号
        main.initCallBackGameObject("GameRoot", "OnSdk");
        // The account goes in before login(true) is called, so the order of these two lines
        // matters.
        User.getInstance().signIn("player-1001", "token-abc123");
        main.login(true);
        idle(Duration.ZERO);

        // ShadowLog keeps every log line written during the test, and this reads back only those
        // under the tag "Unity".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity <- " + item.msg);
        }
        System.out.println("GetSDKToken() = " + main.GetSDKToken());
        System.out.println("GetOpenId()   = " + main.GetOpenId());
    }

    /**
     * Every wait in this test goes through the main looper's clock, so posted work never runs on
     * its own.
     */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
