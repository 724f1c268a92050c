/*
 * Adds the single plugin to the engine's plugin registry; an exception while adding is logged
 * rather than thrown, so engine startup continues without the plugin.
 */
package io.flutter.plugins;

import android.util.Log;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins; FlutterFragmentActivity looks it up by name.
 */
@Keep
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.example.flutter_gromore_new.FlutterGromoreNewPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin flutter_gromore_new, com.example.flutter_gromore_new.FlutterGromoreNewPlugin", e);
        }
    }
}
