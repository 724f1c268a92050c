// Stand-in for Flutter's embedding (FlutterEngine), not the real Flutter engine.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.Nullable;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.platform.PlatformViewFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs no Dart: its {@link DartSide} plays Dart's part in-process. Holds the plugins, the
 * platform view factories and the activity the plugins are attached to.
 */
public class FlutterEngine {

    private final DartSide dartSide;
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    @Nullable
    Activity activity;

    /**
     * Registers no plugins, unlike Flutter's FlutterEngine(Context), which registers the generated
     * plugins itself.
     */
    public FlutterEngine(Context context) {
        dartSide = new DartSide(this);
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(dartSide,
                (viewTypeId, factory) -> {
                    if (viewFactories.containsKey(viewTypeId)) {
                        return false;
                    }
                    viewFactories.put(viewTypeId, factory);
                    return true;
                });
    }

    public PluginRegistry getPlugins() {
        return plugin -> {
            // A second plugin of the same class is added again; Flutter's registry skips it.
            plugins.add(plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding(activity));
            }
        };
    }

    /** Dart's part: calls, messages, event listeners and platform views, as the example and tests use them. */
    public DartSide getDartSide() {
        return dartSide;
    }

    /** Stands for Flutter's activity control surface: hands activity to every ActivityAware plugin. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding(activity));
            }
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activity = null;
    }

    /** Detaches every plugin from the engine. */
    public void destroy() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }

    private static ActivityPluginBinding activityBinding(Activity activity) {
        return () -> activity;
    }
}
