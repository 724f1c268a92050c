// Stand-in for Flutter's embedding (EventChannel), not the real Flutter engine.
package io.flutter.plugin.common;

import androidx.annotation.Nullable;
import java.util.Collections;

/**
 * A stream of events to Dart. When Dart listens (a "listen" MethodCall on the channel), the
 * StreamHandler's onListen gets a sink whose events are sent to Dart as envelopes.
 */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** null removes the handler. */
    public void setStreamHandler(@Nullable final StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = (MethodCall) message;
            // Only listen is handled: a cancel gets null and onCancel never runs, while Flutter
            // calls onCancel.
            if (!"listen".equals(call.method)) {
                reply.reply(null);
                return;
            }
            handler.onListen(call.arguments, event -> messenger.send(name, Collections.singletonList(event), null));
            reply.reply(Collections.singletonList(null));
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
