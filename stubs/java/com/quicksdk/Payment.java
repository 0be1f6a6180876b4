/*
 * Answers inside pay, before it returns; QuickSDK opens channel billing and notifies only after
 * the player finishes.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/**
 * Stand-in for the channel SDK's billing: no money moves. A payment is unpaid, reported through
 * PayNotifier.onFailed, unless a test's own call to setNextPaymentPaid marked the next one paid.
 */
public class Payment {

    private static final Payment instance = new Payment();

    private boolean nextPaid;
    private OrderInfo lastOrder;

    public static Payment getInstance() {
        return instance;
    }

    /** Test-only: the next payment answers paid. */
    public void setNextPaymentPaid(boolean paid) {
        nextPaid = paid;
    }

    public OrderInfo getLastOrder() {
        return lastOrder;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        lastOrder = orderInfo;
        if (nextPaid) {
            nextPaid = false;
            QuickSDK.getInstance().payNotifier.onSuccess(orderInfo.getCpOrderID(), orderInfo.getCpOrderID(),
                    orderInfo.getExtrasParams());
        } else {
            QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "");
        }
    }
}
