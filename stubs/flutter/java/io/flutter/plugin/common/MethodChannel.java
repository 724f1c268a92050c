// Stand-in for Flutter's embedding (MethodChannel), not the real Flutter engine.
package io.flutter.plugin.common;

import androidx.annotation.Nullable;
import java.util.Collections;

/** Dart's method calls on one channel name, handed to a MethodCallHandler. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** null removes the handler; Dart's calls then get a null answer (no handler). */
    public void setMethodCallHandler(@Nullable final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) ->
                handler.onMethodCall((MethodCall) message, result -> reply.reply(Collections.singletonList(result))));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Flutter's Result also has error and notImplemented; only success exists here.
     */
    public interface Result {
        void success(@Nullable Object result);
    }
}
