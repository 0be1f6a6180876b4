/*
 * Wraps QuickSDK for a Unity game. The game calls these methods, and most SDK calls are posted to
 * the stored activity's UI thread. SDK outcomes come back through the notifiers registered in
 * initQkNotifiers, which forward them to MainActivity.GetMainActivity(), to Unity, or end the
 * process. One shared instance from GetInstance holds the activity, the init flag and the saved
 * role and area ids. LoginIn waits on the init-success callback, because isInit is set only there.
 * Payment and SetRoleInfo turn a JSON string from the game into QuickSDK role and order objects
 * before posting the SDK call.
 */
package com.dranoro.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges game calls to QuickSDK and posts each SDK call to the UI thread through m_mainActivity.
 * InitSDK must run first, or the methods that post to the UI thread throw a NullPointerException
 * on the null activity.
 */
public class SDKControler {

    /**
     * Holds the instance handed out by GetInstance and stays null until the first GetInstance
     * call.
     */
    public static SDKControler _instance;
    /**
     * Set only by the first InitSDK call. Every UI-thread post and SDK call in this class uses
     * this activity.
     */
    Activity m_mainActivity = null;
    Context m_mainContext = null;
    /**
     * Wall-clock milliseconds taken when InitSDK first runs.
     */
    private long startSession = 0;
    private String account_token = "";
    private String account_id = "";
    private String account_name = "";
    private String server_id = "";
    private String server_name = "";
    private String role_id = "";
    private String role_name = "";
    /**
     * Becomes true only in the InitNotifier success callback and is never reset. LoginIn checks
     * it.
     */
    private Boolean isInit = false;
    /**
     * Both ids are reset to empty strings by LoginOut.
     */
    String lastSaveRoleId = "";
    String lastSaveAreaId = "";

    /**
     * Creates the instance on the first call and returns that same object on each later call.
     */
    public static SDKControler GetInstance() {
        if (_instance == null) {
            _instance = new SDKControler();

        }
        return _instance;
    }

    public SDKControler() {

    }

    /**
     * Only the first call takes effect, while m_mainActivity is still null. Later calls, even with
     * a different activity, leave the stored activity, context and notifiers unchanged.
     */
    public void InitSDK(Activity activity, Context context, Bundle savedInstanceState) {
        if (m_mainActivity == null) {
            this.m_mainActivity = activity;
            this.m_mainContext = context;
            // The notifiers are registered before any SDK work is posted, so init, login and pay
            // results that arrive later find their handlers.
            initQkNotifiers();
            startSession = System.currentTimeMillis();
        }

    }

    protected void CreateSDK() {
        Log.i(MainActivity.TAG,"-----SDK Create----------");
        // runOnUiThread runs the action at once when called from the UI thread and otherwise
        // queues it. In the queued case, the SDK call can happen after this method has returned,
        // and the same holds for every posted call below.
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().onCreate(m_mainActivity);
            }
        });
    }

    public void StartSDK() {
        Log.i(MainActivity.TAG,"-----SDK Start----------");
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().onStart(m_mainActivity);
            }
        });
    }

    public void RestartSDK() {
        Log.i(MainActivity.TAG,"-----SDK Restart----------");
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().onRestart(m_mainActivity);
            }
        });
    }

    public void PauseSDK() {
        Log.i(MainActivity.TAG,"-----SDK Pause----------");
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().onPause(m_mainActivity);
            }
        });
    }

    public void ResumeSDK() {
        Log.i(MainActivity.TAG,"-----SDK  Resume----------");
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().onResume(m_mainActivity);
            }
        });
    }

    public void StopSDK() {
        Log.i(MainActivity.TAG,"-----SDK  Stop----------");
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().onStop(m_mainActivity);
            }
        });
    }


    public void DestroySDK() {
        Log.i(MainActivity.TAG,"-----SDK  Destroy----------");
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().onDestroy(m_mainActivity);
            }
        });
        // On Android 8.0 (API 26) and above, every activity in this task is finished. Below that,
        // nothing is finished here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Asks the JVM for a garbage collection before the task's activities are finished. The
            // request is only a hint.
            System.gc();
            ActivityCompat.finishAffinity(m_mainActivity);
        }
    }


    public void onBackPressed() {

    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * The intent is final so the anonymous Runnable can capture it for the later UI-thread call.
     */
    public void NewIntentSDK(final Intent intent) {
        Log.i(MainActivity.TAG,"-----SDK  NewIntent----------");
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other lifecycle forwards, only the intent is passed here, not the
                // activity.
                Sdk.getInstance().onNewIntent(intent);
            }
        });
    }

    public void OpenSDKPanel() {
    }

    public void SetSDKUsedRoleInfo(String serverId, String serverName, String roleId, String roleName) {
    }

    /**
     * The three arguments are captured unchanged and handed to the SDK on the UI thread.
     */
    public void ActivityResultSDK(final int requestCode, final int resultCode, final Intent data) {
        Log.i(MainActivity.TAG,"-----SDK  ActivityResult----------");
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().onActivityResult(m_mainActivity, requestCode, resultCode, data);
            }
        });
    }

    public void LoginIn() {
        // Before the init callback has fired, the call is dropped with no log and no callback to
        // the game, so the caller must call again after init succeeds.
        if (isInit) {
            Log.i(MainActivity.TAG, "-----SDK  LoginIn()----");
            m_mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    User.getInstance().login(m_mainActivity);
                }
            });
        }
    }

    public void LoginOut() {
        Log.i(MainActivity.TAG, "-----SDK  LoginOut()----");
        // The saved ids are cleared at once, before the SDK logout is even posted. They stay empty
        // even if the logout later fails.
        lastSaveRoleId = "";
        lastSaveAreaId = "";
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().logout(m_mainActivity);
            }
        });
    }

    /**
     * Every key read below must be present with a fitting type. Otherwise the JSONObject getter
     * throws JSONException to the caller and no payment is posted.
     */
    public void Payment(String dataStr) throws JSONException {
        // 创建游戏角色信息对象，游戏开发者可以选择在支付时设置角色信息
        Log.i(MainActivity.TAG, "Payment() data = " + dataStr);
        JSONObject jsoData = new JSONObject(dataStr);
        String serverId = jsoData.getString("serverId");
        String serverName = jsoData.getString("serverName");
        String roleName = jsoData.getString("name");
        String roleId = jsoData.getString("roleId");
        String c_date = jsoData.getString("c_date");
        String level = jsoData.getString("level");
        String vip = jsoData.getString("vip");
        String gold = jsoData.getString("gold");
        String cporderid = jsoData.getString("cpOrderId");
        // A coin count of zero becomes 1. With {"coin":0,"price":6}, the order gets count 1, and
        // both amount and price are 6. Any other count, negative included, passes through
        // unchanged.
        int cointNum = jsoData.getInt("coin");
        if(cointNum==0)
        {
            cointNum = 1;
        }
        // Amount and price are both read from the same "price" key, so they are always equal.
        int faceValue = jsoData.getInt("price");
        int money = jsoData.getInt("price");
        String itemDes = jsoData.getString("itemDes");
        String itemName = jsoData.getString("itemName");
        String productid= jsoData.getString("itemId");
        final GameRoleInfo gameRoleInfo = new GameRoleInfo();

        gameRoleInfo.setServerID(serverId);//区服id 必填
        gameRoleInfo.setServerName(serverName);//区服名称 必填

        gameRoleInfo.setGameRoleName(roleName);//游戏角色名 必填
        gameRoleInfo.setGameRoleID(roleId);//角色id 必填
        gameRoleInfo.setRoleCreateTime(c_date);//角色创建时间 必填
        gameRoleInfo.setGameUserLevel(level);//角色等级 如 2 必填
        gameRoleInfo.setVipLevel(vip);//角色vip等级 必填
        gameRoleInfo.setGameBalance(gold);//角色游戏币余额 必填
        // The party name is a fixed literal rather than a value read from the JSON.
        gameRoleInfo.setPartyName("xzxx");//帮派名称
        final OrderInfo orderInfo = new OrderInfo();

        orderInfo.setCpOrderID(cporderid);//订单号 必填
        orderInfo.setGoodsName(itemName);//可根据实际情况赋值
        orderInfo.setCount(cointNum);//商品数量 1  必填
        orderInfo.setAmount(faceValue);//货币金额 必填
        orderInfo.setGoodsID(productid);//商品id 必填
        orderInfo.setGoodsDesc(itemDes);//商品描述 必填
        orderInfo.setPrice(money);
        // The extras are set to a one-space string.
        orderInfo.setExtrasParams(" ");

        // Because the pay call is posted, Payment returns before the SDK shows anything. The
        // outcome arrives later through the PayNotifier registered in initQkNotifiers.
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Payment.getInstance().pay(m_mainActivity,orderInfo,gameRoleInfo);
            }
        });
    }

    /**
     * Each setter returns the QuickSDK instance, so all six notifiers are registered in one
     * chained call. Callbacks that act forward to MainActivity.GetMainActivity() or Unity, or end
     * the process. The rest only log.
     */
    private void initQkNotifiers() {
        Log.i(MainActivity.TAG,"----SDK initQkNotifiers----");
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                // 初始化成功,可以进行账号登陆
                Log.i(MainActivity.TAG,"----Init Success----");
                // This flag is what later lets LoginIn go through. If init fails, the flag stays
                // false and login stays blocked.
                isInit = true;
            }

            @Override
            public void onFailed(String msg, String trace) {
                // 初始化失败，无法进行下一步操作，可尝试重新初始化
                Log.i(MainActivity.TAG,"----Init Fail----");
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {

                // A success with a null user is ignored, so in that case the game gets no login
                // callback at all.
                if (userInfo != null) {
                    // 用户登陆成功，获取uid、token等信息
                    Log.i(MainActivity.TAG, "Login success userid");
                    Log.i(MainActivity.TAG, "----login Cancel--userInfo--" + userInfo);
                    Log.i(MainActivity.TAG, "----login Cancel--getUID--" + userInfo.getUID());

                    // The SDK's UID and token go to MainActivity as the logged-in account.
                    MainActivity.GetMainActivity().OnSuccessLogin(userInfo.getUID(), userInfo.getToken());
                }
            }

            @Override
            public void onFailed(String msg, String trace) {
                Log.i(MainActivity.TAG,"----login Fail----");
                MainActivity.GetMainActivity().OnFailedLogin();
            }

            @Override
            public void onCancel() {
                Log.i(MainActivity.TAG,"----login Cancel----");
                MainActivity.GetMainActivity().OnCallOffLogin();
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                Log.i(MainActivity.TAG,"----Logout Success----");
                // MainActivity clears the account and role, then sends Unity the same
                // "onSwitchAccount" message as a switch does, so the game returns to its account
                // flow either way.
                MainActivity.GetMainActivity().OnLogoutSuccess();
            }

            @Override
            public void onFailed(String msg, String trace) {
                Log.i(MainActivity.TAG,"----Logout Fail ----");
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A successful switch is first reported as a new login. Unity is then sent
                // "onSwitchAccount" on the game object and callback method whose names
                // MainActivity holds. A null user is ignored.
                if (userInfo != null) {
                    Log.i(MainActivity.TAG,"----Switch Success----");
                    // 用户登陆成功，获取uid、token等信息
                    Log.i(MainActivity.TAG, "Login success userid");
                    Log.i(MainActivity.TAG, "----login Cancel--userInfo--" + userInfo);
                    Log.i(MainActivity.TAG, "----login Cancel--getUID--" + userInfo.getUID());
                    MainActivity.GetMainActivity().OnSuccessLogin(userInfo.getUID(), userInfo.getToken());
                    UnityPlayer.UnitySendMessage(MainActivity.GetMainActivity()._gameObjectName, MainActivity.GetMainActivity()._callBackName, "onSwitchAccount");

                }
            }

            @Override
            public void onFailed(String msg, String trace) {
                // 异常忽略，玩家没有有效的账号操作
                Log.i(MainActivity.TAG,"----Switch Fail ----");
            }

            @Override
            public void onCancel() {
                // 取消切换，玩家没有有效的账号操作
                Log.i(MainActivity.TAG,"----Switch Cancel ----");
            }
        }).setPayNotifier(new PayNotifier() {

            // Only the fact of success is reported. The SDK order id, CP order id and extras are
            // not forwarded.
            @Override
            public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {
                // 支付成功
                Log.i(MainActivity.TAG,"----Out Success----");
                MainActivity.GetMainActivity().OnClientSucessPay();
            }

            @Override
            public void onFailed(String cpOrderId, String msg, String trace) {
                // 支付失败 可根据实际情况选择是否提示用户
                Log.i(MainActivity.TAG,"----Out Fail----");
                MainActivity.GetMainActivity().OnClientFailedPay();
            }

            @Override
            public void onCancel(String orderId) {
                // 支付取消 可根据实际情况选择是否提示用户
                Log.i(MainActivity.TAG,"----Out Cancel----");
                MainActivity.GetMainActivity().OnClientCallOffPay();
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // 退出成功
                Log.i(MainActivity.TAG,"----Exit Success----");
                // Exit success ends the whole process with status 0.
                System.exit(0);
            }

            @Override
            public void onFailed(String msg, String trace) {
                Log.i(MainActivity.TAG,"----Exit Fail----");
            }
        });
    }

    /**
     * Calls the SDK exit directly on the calling thread instead of posting it. The result arrives
     * through the ExitNotifier, whose success path ends the process.
     */
    public void ExitGame() {
        Log.i(MainActivity.TAG, "-----SDK ExitGame---");
        // The same exit call is made whether or not QuickSDK reports that it shows its own exit
        // dialog.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(m_mainActivity);
        } else {
            Sdk.getInstance().exit(m_mainActivity);
        }
    }

    /**
     * All seventeen keys are required, or JSONException is thrown before anything is posted. The
     * server key here is "serverID", while Payment reads "serverId".
     */
    public void SetRoleInfo(String dataStr) throws JSONException {
        JSONObject jsoData = new JSONObject(dataStr);
        final GameRoleInfo roleInfo = new GameRoleInfo();

        String serverID = jsoData.getString("serverID");
        String serverName = jsoData.getString("serverName");
        String roleName = jsoData.getString("roleName");
        String roleId = jsoData.getString("roleId");
        String roleBalance = jsoData.getString("roleBalance");
        String vipLevel = jsoData.getString("vipLevel");
        String roleLevel = jsoData.getString("roleLevel");
        String partyName = jsoData.getString("partyName");
        String partyId = jsoData.getString("partyId");
        String createTime = jsoData.getString("createTime");
        String roleGender = jsoData.getString("roleGender");
        String rolePower = jsoData.getString("rolePower");
        String partyRoleName = jsoData.getString("partyRoleName");
        String professionId = jsoData.getString("professionId");
        String profession = jsoData.getString("profession");
        String friendlist = jsoData.getString("friendlist");
        // Final so the Runnable can capture it. It is passed unchanged as the third argument of
        // setGameRoleInfo.
        final boolean isCreate = jsoData.getBoolean("isCreate");

        roleInfo.setServerID(serverID);//区服id 必填
        roleInfo.setServerName(serverName);//区服名称 必填
        roleInfo.setGameRoleName(roleName);//游戏角色名 必填
        roleInfo.setGameRoleID(roleId);//角色id 必填
        roleInfo.setGameUserLevel(roleLevel);//角色等级 如 2 必填
        roleInfo.setVipLevel(vipLevel);//角色vip等级 必填
        roleInfo.setGameBalance(roleBalance);//角色游戏币余额 必填
        roleInfo.setPartyName(partyName);//帮派名称 必填 ，如果没有，则传入"无"
        roleInfo.setRoleCreateTime(createTime);//角色创建时间
        roleInfo.setPartyId(partyId);//工会ID
        roleInfo.setGameRoleGender(roleGender);//角色性别
        roleInfo.setGameRolePower(rolePower);//角色战力
        roleInfo.setPartyRoleId("11");//角色在帮派中的id
        roleInfo.setPartyRoleName(partyRoleName);//角色在帮派中的名称
        roleInfo.setProfessionId(professionId);//角色职业id
        roleInfo.setProfession(profession);//角色职业名称
        roleInfo.setFriendlist(friendlist);//好友关系列表
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().setGameRoleInfo(m_mainActivity, roleInfo, isCreate);

            }
        });
        // This log runs right after the post, so it may appear before setGameRoleInfo has run.
        Log.i(MainActivity.TAG, "----roleInfo----" + roleInfo.getServerName());
    }

}
