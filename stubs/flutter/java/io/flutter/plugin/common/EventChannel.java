// Stand-in for Flutter's embedding (EventChannel), not the real Flutter engine.
package io.flutter.plugin.common;

import android.util.Log;
import androidx.annotation.Nullable;
import java.util.Arrays;
import java.util.Collections;

/**
 * A stream of events to Dart. When Dart listens (a "listen" MethodCall on the channel), the
 * StreamHandler's onListen gets a sink whose events are sent to Dart as envelopes.
 */
public class EventChannel {
    private static final String TAG = "EventChannel";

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
            if (!"listen".equals(call.method)) {
                reply.reply(null);
                return;
            }
            try {
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, Collections.singletonList(event), null);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, Arrays.asList(errorCode, errorMessage, errorDetails), null);
                    }

                    @Override
                    public void endOfStream() {
                        messenger.send(name, null, null);
                    }
                });
                reply.reply(Collections.singletonList(null));
            } catch (RuntimeException e) {
                Log.e(TAG + "#" + name, "Failed to open event stream", e);
                reply.reply(Arrays.asList("error", e.getMessage(), null));
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
