package com.smarx.notchlib;

/** Small replacement for the notch library (not served): the notch query and its answer. */
public interface INotchScreen {

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
    }
}
