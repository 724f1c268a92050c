// Stand-in for Flutter's embedding (PlatformView), not the real Flutter engine.
package io.flutter.plugin.platform;

import android.view.View;

/** A native view shown inside Flutter's layout. */
public interface PlatformView {
    View getView();

    /** Called when Dart drops the view; the view is not used afterwards. */
    void dispose();
}
