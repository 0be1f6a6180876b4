/*
 * QuickSDK reads these from the channel package; here they are set.
 */
package com.quicksdk;

/** Stand-in for the channel SDK's channel facts: the channel types a run set, 0 by default. */
public class Extend {

    private static final Extend instance = new Extend();

    private int channelType;
    private int parentChannelType;

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getParentChannelType() {
        return parentChannelType;
    }

    public void setParentChannelType(int parentChannelType) {
        this.parentChannelType = parentChannelType;
    }
}
