/*
 * Shares one wake lock across the process in a static field; lockOn acquires it for at most two
 * minutes and lockOff releases it early, with failures in either ignored.
 */
package com.JaltaVik.cloudradio.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Static single instance Wake Lock
 */
public class StaticWakeLock
{
    private static PowerManager.WakeLock wl;

    public static void lockOn(Context ctx)
    {
        Log.i("StaticWakeLock","lockOn started");
        try {
            PowerManager mgr = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            if (null == wl)
            {
                wl = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wake:MATH_ALARM");
            }
            else if(wl.isHeld())
            {
                // A lock still held is released and replaced by a partial wake lock.
                wl.release(); // hold over-ridden by another caller
                wl = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wake:MATH_ALARM");
            }
            // 1000*60*2 = 120000 ms, after which the lock releases itself.
            wl.acquire(1000*60*2);
        } catch (Exception e) {
        }
    }

    public static void lockOff(Context ctx)
    {
        try {
            if (null!=wl && wl.isHeld())
            {
                wl.release();
            }
        } catch (Exception e) {
        }
    }
}
