// Stand-in for Flutter's embedding (MethodCall), not the real Flutter engine.
package io.flutter.plugin.common;

import androidx.annotation.Nullable;
import java.util.Map;

/** One call from Dart: the method name and its arguments (usually a Map). */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, @Nullable Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The argument named key when the arguments are a Map, null when there are none or the key is
     * missing. As in Flutter, arguments of any other kind throw ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // Flutter also reads a JSONObject here; this stub throws for it.
        throw new ClassCastException();
    }
}
