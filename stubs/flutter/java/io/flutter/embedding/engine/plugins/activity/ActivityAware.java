// Stand-in for Flutter's embedding (ActivityAware), not the real Flutter engine.
package io.flutter.embedding.engine.plugins.activity;

/** A plugin that wants the activity hosting its engine. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    /**
     * Flutter's interface also has the config-change detach and reattach methods.
     */
    void onDetachedFromActivity();
}
