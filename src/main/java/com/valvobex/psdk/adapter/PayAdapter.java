/*
 * pay passes role and payment straight through with no checks, so a plugin that overrides pay
 * skips payByChannel unless it calls it.
 */
package com.valvobex.psdk.adapter;

import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.plugin.IPlugin;

/**
 * Base of the pay plugins: pay hands on to the channel's payByChannel unless a plugin overrides it.
 */
public abstract class PayAdapter implements IPlugin {

    protected abstract void payByChannel(RoleInfo role, Payment pay);

    public void pay(RoleInfo role, Payment pay) {
        payByChannel(role, pay);
    }
}
