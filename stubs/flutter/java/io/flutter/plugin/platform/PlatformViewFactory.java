// Stand-in for Flutter's embedding (PlatformViewFactory), not the real Flutter engine.
package io.flutter.plugin.platform;

import android.content.Context;
import androidx.annotation.Nullable;
import io.flutter.plugin.common.MessageCodec;

/** Makes the platform views of one view type. */
public abstract class PlatformViewFactory {

    /** The creation arguments pass as plain objects here, so the codec is not used. */
    public PlatformViewFactory(@Nullable MessageCodec<Object> createArgsCodec) {
    }

    /**
     * @param context the activity that hosts Flutter
     * @param viewId  the id Dart gave the view
     * @param args    Dart's creation arguments (usually a Map), or null
     */
    public abstract PlatformView create(Context context, int viewId, @Nullable Object args);
}
