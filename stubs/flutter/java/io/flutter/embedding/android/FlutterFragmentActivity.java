// Stand-in for Flutter's embedding (FlutterFragmentActivity), not the real Flutter engine.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.util.Log;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Hosts a FlutterEngine: on create it makes the engine, registers the app's plugins through
 * io.flutter.plugins.GeneratedPluginRegistrant (looked up by name, as Flutter does) and attaches
 * the ActivityAware ones to itself; on destroy it detaches them and destroys the engine.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private static final String TAG = "FlutterFragmentActivity";

    @Nullable
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here directly; Flutter's FlutterFragmentActivity gets its engine from the
        // FlutterFragment it adds.
        flutterEngine = new FlutterEngine(this);
        registerGeneratedPlugins(flutterEngine);
        flutterEngine.attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.detachFromActivity();
            flutterEngine.destroy();
            flutterEngine = null;
        }
        super.onDestroy();
    }

    @Nullable
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    private static void registerGeneratedPlugins(FlutterEngine engine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, engine);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Tried to register the app's plugins with GeneratedPluginRegistrant but failed", e);
        }
    }
}
