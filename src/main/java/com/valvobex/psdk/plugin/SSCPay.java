/*
 * Creates a payment order on the server and then opens the returned payment page. pay sends the
 * role, product and channel fields, together with the user's token, to the order-create endpoint.
 * On success it stores the server's order number in the Payment and shows a WebDialog for the
 * order URL. On failure it may first show a tips dialog or start real-name verification, and it
 * then reports code 1001 to the SDK listener.
 */
package com.valvobex.psdk.plugin;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvobex.center.SSCenter;
import com.valvobex.center.widget.AntiTipsDialog;
import com.valvobex.center.widget.BaseDialog;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.adapter.PayAdapter;
import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.widget.WebDialog;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SSCPay extends PayAdapter {

    /**
     * Left empty, because the overriding pay below does all the work.
     */
    @Override
    protected void payByChannel(RoleInfo role, Payment pay) {

    }

    @Override
    public void pay(RoleInfo role, Payment pay) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("ftoken", SSPUser.getInstance().getFToken());
        params.put("serverId", role.getServerId());
        params.put("serverName", role.getServerName());
        params.put("roleId", role.getRoleId());
        params.put("roleName", role.getRoleName());
        params.put("orderId", pay.getOrderId());
        params.put("productId", pay.getProductId());
        params.put("productName", pay.getProductName());
        params.put("amount", pay.getProductPrice());
        // A null channelInfo is sent as an empty string, so this key is always present. extra is
        // added only when it is non-null.
        params.put("channelInfo", pay.getChannelInfo() == null ? "" : pay.getChannelInfo());
        if(pay.getExt() != null){
            params.put("extra", pay.getExt());
        }
        new HttpTask(SSPSDK.getInstance().getContext()).doPost("/fusion-order/fusion/order/create", params, new HttpListener() {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                // getString throws JSONException when the key is missing, and onResponse declares
                // that exception. An empty order number is reported to the listener as 1001.
                if (TextUtils.isEmpty(data.getString("orderNo"))) {
                    SSPSDK.getInstance().getListener().onPay(1001, "fusion orderNo is empty");
                    return;
                }
                // Overwrites the caller's order id on the same Payment object, so the WebDialog
                // receives the server's order number.
                pay.setOrderId(data.getString("orderNo"));
                // When there is no order URL, nothing is shown and this method does not call the
                // listener.
                if (data.has("orderUrl") && !TextUtils.isEmpty(data.getString("orderUrl"))) {
                    new WebDialog(SSPSDK.getInstance().getContext(), pay, data.getString("orderUrl")).show();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // Code 1 shows a tips dialog and code 2 starts real-name verification. Both cases
                // then fall through to the 1001 report, so every failure reaches the listener.
                if (code == 1) {
                    new AntiTipsDialog(SSPSDK.getInstance().getContext(), msg,
                            ResourceHelper.getStringById(SSPSDK.getInstance().getContext(), "ssc_over"), null).show();
                }
                if (code == 2) {
                    SSCenter.getInstance().realName();
                }
                SSPSDK.getInstance().getListener().onPay(1001, msg);
            }
        }, 0, new BaseDialog(SSPSDK.getInstance().getContext(), false));
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Accepts every method name.
        return true;
    }

}
