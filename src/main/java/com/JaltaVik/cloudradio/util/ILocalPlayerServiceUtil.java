/*
 * Holds one process-wide binding to LocalPlayerService and forwards player commands and queries to
 * it through its ILocalPlayerService remote interface. Bind starts the asynchronous connection;
 * the proxy is stored only when onServiceConnected runs, so until then every call does nothing and
 * each query returns its default. Each forwarding method catches RemoteException, logs it and
 * carries on, so callers never see a remote failure. On disconnect the class unbinds itself using
 * the context saved by the last Bind.
 */
package com.JaltaVik.cloudradio.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.JaltaVik.cloudradio.ILocalPlayerService;
import com.JaltaVik.cloudradio.services.LocalPlayerService;

public class ILocalPlayerServiceUtil {

    private static boolean mBound = false;
    /**
     * Null until the first onServiceConnected; package-visible and shared by every static method
     * here.
     */
    static ILocalPlayerService iLocalPlayerService;
    private static ServiceConnection serviceConnection;
    /**
     * Context from the latest Bind, kept so that onServiceDisconnected can unbind through it.
     */
    private static Context mainContext;


    /**
     * A fresh ServiceConnection replaces the stored one each time, and BIND_AUTO_CREATE creates
     * the service if it is not running; failures are swallowed.
     */
    public static void Bind(Context context) {
        try {
            if (mBound) return;
            mainContext = context;
            context.bindService(new Intent(context, LocalPlayerService.class),
                    serviceConnection = getServiceConnection(), Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    /**
     * Unbinding a connection that is not registered throws and is ignored here; the stored
     * connection and flag are reset either way.
     */
    public static void unBind(Context context) {
        try {
            context.unbindService(serviceConnection);
        } catch (Exception e) {
        }
        serviceConnection = null;
        mBound = false;
    }

    private static ServiceConnection getServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.i("iPlayerService", "onServiceConnected");
                iLocalPlayerService = ILocalPlayerService.Stub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                unBind(mainContext);
                Log.i("iPlayerService", "onServiceDisconnected");
            }
        };
    }

    /**
     * -1 serves as the no-answer value; hasStopped and isPlaying use false and GetDuration uses 0
     * for the same cases, which a caller cannot tell from a real false or 0.
     */
    public static int getCurrentPosition() {
        int currentPosition = -1;
        if (iLocalPlayerService != null) {
            try {
                currentPosition = iLocalPlayerService.GetCurrentPosition();
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
        return currentPosition;
    }

    public static boolean hasStopped() {
        boolean hasStopped = false;
        if (iLocalPlayerService != null) {
            try {
                hasStopped = iLocalPlayerService.hasStopped();
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
        return hasStopped;
    }

    public static boolean isPlaying() {
        boolean isPlaying = false;
        if (iLocalPlayerService != null) {
            try {
                isPlaying = iLocalPlayerService.isPlaying();
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
        return isPlaying;
    }

    public static int GetDuration() {
        int duration = 0;
        if (iLocalPlayerService != null) {
            try {
                duration = iLocalPlayerService.GetDuration();
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
        return duration;
    }

    /**
     * Like the commands below, this is silently skipped while no proxy is held, so a SeekTo or
     * Play issued before onServiceConnected is lost, not queued.
     */
    public static void SeekTo(int msec) {
        if (iLocalPlayerService != null) {
            try {
                iLocalPlayerService.SeekTo(msec);
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
    }

    public static void Play(String file) {
        if (iLocalPlayerService != null) {
            try {
                iLocalPlayerService.Play(file);
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
    }

    public static void Resume() {
        if (iLocalPlayerService != null) {
            try {
                iLocalPlayerService.Resume();
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
    }

    public static void Pause() {
        if (iLocalPlayerService != null) {
            try {
                iLocalPlayerService.Pause();
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
    }

    public static void Stop() {
        if (iLocalPlayerService != null) {
            try {
                iLocalPlayerService.Stop();
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
    }

    public static void Release() {
        if (iLocalPlayerService != null) {
            try {
                iLocalPlayerService.Release();
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
    }

    public static void PlayNext() {
        if (iLocalPlayerService != null) {
            try {
                iLocalPlayerService.PlayNext();
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
    }

    public static void PlayAll() {
        if (iLocalPlayerService != null) {
            try {
                iLocalPlayerService.PlayAll();
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
    }

    /**
     * Forwards to the service's PlaySameFile; what is replayed is decided by the service.
     */
    public static void PlaySameFile() {
        if (iLocalPlayerService != null) {
            try {
                iLocalPlayerService.PlaySameFile();
            } catch (RemoteException re) {
                Log.e("", "" + re);
            }
        }
    }
}
