/*
 * A one-method callback that carries the result of a permission request.
 */
package com.dranoro.plugins;

/**
 * Handed in by Unity to hear the answer of a permission request.
 */
public interface PluginCallback {
    /**
     * True when the permission was granted.
     */
    void onPermissionResult(boolean granted);
}
