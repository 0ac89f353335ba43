/*
 * Decides at construction whether data collection is on for one named app instance. A value stored
 * in that instance's own shared preferences file wins; otherwise the application manifest metadata
 * is read; otherwise the result is true. The context is wrapped by ContextHelper.StorageContext
 * before any lookup, and the publisher is only kept in a field.
 */
package app.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import compat.ContextHelper;
import events.EventPublisher;

public class DataCollectionConfig {
    public final Context context;
    public final EventPublisher listener;
    public boolean enabled;
    public final SharedPreferences preferences;

    public DataCollectionConfig(Context context, String firebaseAppName, EventPublisher listener) {
        boolean enabledByDefault = true;
        this.context = ContextHelper.StorageContext.create(context);
        this.preferences = this.context.getSharedPreferences("com.google.firebase.common.prefs:" + firebaseAppName, 0);
        this.listener = listener;
        // A stored preference takes priority over the manifest, and its fallback of true never
        // applies because the key is known to be present.
        if (this.preferences.contains("firebase_data_collection_default_enabled")) {
            this.enabled = this.preferences.getBoolean("firebase_data_collection_default_enabled", true);
            return;
        }
        try {
            PackageManager packageManager = this.context.getPackageManager();
            if (packageManager != null) {
                // Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be
                // filled in.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.context.getPackageName(), 128);
                if (applicationInfo != null) {
                    Bundle metaData = applicationInfo.metaData;
                    if (metaData != null && metaData.containsKey("firebase_data_collection_default_enabled")) {
                        enabledByDefault = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                    }
                }
            }
            this.enabled = enabledByDefault;
        } catch (PackageManager.NameNotFoundException e) {
            this.enabled = true;
        }
    }
}
