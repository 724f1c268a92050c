// Stand-in for Flutter's embedding (PluginRegistry), not the real Flutter engine.
package io.flutter.embedding.engine.plugins;

/** The plugins of one FlutterEngine. */
public interface PluginRegistry {
    /**
     * Attaches plugin to the engine and, when it is ActivityAware and an activity is attached, to
     * that activity too.
     */
    void add(FlutterPlugin plugin);
}
