package com.evroren.sharer.bluetooth.kuaiyafasong;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
