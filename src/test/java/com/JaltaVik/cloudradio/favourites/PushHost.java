package com.JaltaVik.cloudradio.favourites;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.iid.StandInInstanceIdRegistrar;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for Firebase: what the google-services config and the merged library manifests give a
 * real build (the default FirebaseApp, its component list), here with the stand-in token service.
 */
final class PushHost {
    private PushHost() {
    }

    static void start() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo discovery = new ServiceInfo();
        discovery.name = ComponentDiscoveryService.class.getName();
        discovery.packageName = app.getPackageName();
        discovery.applicationInfo = app.getApplicationInfo();
        discovery.metaData = new Bundle();
        discovery.metaData.putString("com.google.firebase.components:" + StandInInstanceIdRegistrar.class.getName(),
                "com.google.firebase.components.ComponentRegistrar");
        shadowOf(app.getPackageManager()).addOrUpdateService(discovery);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                .setProjectId("cloudradio-host").setApiKey("host").setGcmSenderId("1").build())
                .setDataCollectionDefaultEnabled(false);
    }
}
