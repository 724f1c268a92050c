// Stand-in for Flutter's embedding (ActivityPluginBinding), not the real Flutter engine.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Only getActivity here; Flutter's binding also takes result and permission listeners.
 */
public interface ActivityPluginBinding {
    Activity getActivity();
}
