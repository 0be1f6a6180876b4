/*
 * getStringById goes through getIdByName, so both share the same lookup by name in the host app's
 * package.
 */
package com.valvobex.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the SDK needs no R class of its own.
 */
public class ResourceHelper {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringById(Context context, String name) {
        // getIdentifier gives 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        return context.getString(getIdByName(context, "string", name));
    }
}
