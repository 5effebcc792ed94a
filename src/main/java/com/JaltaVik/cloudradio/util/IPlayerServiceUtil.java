/*
 * Keeps a single process-wide binding to PlayerService and passes recording and playback calls to
 * it through the IPlayerService AIDL interface. Bind starts the binding. The proxy is only usable
 * after onServiceConnected stores it in the static iPlayerService field, so each wrapper returns
 * false or 0, or does nothing, until then. unBind releases the connection, and a service
 * disconnect calls unBind with the context saved at Bind time. Every field is static, so all
 * callers share one connection.
 */
package com.JaltaVik.cloudradio.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.JaltaVik.cloudradio.IPlayerService;
import com.JaltaVik.cloudradio.services.PlayerService;

public class IPlayerServiceUtil {

    /**
     * The same object must later be passed to unbindService, so it is kept from Bind until unBind.
     */
    private static ServiceConnection serviceConnection;
    /**
     * Saved at Bind so that onServiceDisconnected can unbind without a caller supplying a context.
     */
    private static Context mainContext;
    static IPlayerService iPlayerService;
    private static boolean mBound = false;



    //fa il bind al servizio
    public static void Bind(Context context) {
        try {
            if (mBound)
                return;

            mainContext = context;
            Intent intent = new Intent(context, PlayerService.class);
            serviceConnection = getServiceConnection();
            // Binding is asynchronous: iPlayerService stays null until onServiceConnected runs, so
            // wrappers called right after Bind return their defaults.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }

    //fa l'unbind dal servizio
    public static void unBind(Context context) {
        try {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered; it is swallowed so the fields below are reset either way.
            context.unbindService(serviceConnection);
        } catch (Exception e) {

        }
        serviceConnection = null;
        mBound = false;
    }


    //servizio ipc
    private static ServiceConnection getServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("iPlayerService", "onServiceConnected");
                // asInterface gives a direct object when the service runs in this process and a
                // Binder proxy otherwise; every wrapper below calls through it.
                iPlayerService = IPlayerService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                unBind(mainContext);
                Log.i("iPlayerService", "onServiceDisconnected");
            }
        };
    }


    public static void startRecording() {
        if(iPlayerService!=null)
            try {
                iPlayerService.startRecording();
            } catch (RemoteException e) {
                Log.e("",""+e);
            }
    }

    public static void stopRecording() {
        if(iPlayerService!=null)
        try {
            // This counter is written straight onto the PlayerService class in this process,
            // before the remote stop call.
            PlayerService.countingLiveRecording=1;
            iPlayerService.stopRecording();
        } catch (RemoteException e) {
            Log.e("",""+e);
        }
    }

    public static long getTransferredBytes() {
        if(iPlayerService!=null)
            try {
                return iPlayerService.getTransferredBytes();
            } catch (RemoteException e) {
                Log.e("",""+e);
                // Also 0 when unbound, so a caller cannot tell a failed call from zero transferred
                // bytes.
                return 0;
            }
        else
            return 0;
    }



    public static boolean isPlaying(){
        if(iPlayerService!=null)
            try {
                return iPlayerService.isPlaying();
            } catch (RemoteException e) {
                return false;
            }
        else
            return false;
    }

    public static boolean isRecording(){
        if(iPlayerService!=null)
            try {
                return iPlayerService.isRecording();
            } catch (RemoteException e) {
                Log.e("",""+e);
                return false;
            }
        else
            return false;
    }
}
