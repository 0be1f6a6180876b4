/*
 * Common plugin interface: each plugin answers whether it supports a given method name.
 */
package com.valvobex.psdk.plugin;

public interface IPlugin {

    boolean isSupportMethod(String method);
}
