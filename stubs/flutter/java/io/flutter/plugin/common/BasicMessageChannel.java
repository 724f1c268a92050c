// Stand-in for Flutter's embedding (BasicMessageChannel), not the real Flutter engine.
package io.flutter.plugin.common;

import android.util.Log;
import androidx.annotation.Nullable;

/** Plain messages from Dart on one channel name, handed to a MessageHandler. */
public final class BasicMessageChannel<T> {
    private static final String TAG = "BasicMessageChannel";

    private final BinaryMessenger messenger;
    private final String name;

    /** The codec encodes nothing here (messages are plain objects); it fixes the type T. */
    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    /** null removes the handler. */
    @SuppressWarnings("unchecked")
    public void setMessageHandler(@Nullable final MessageHandler<T> handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            try {
                handler.onMessage((T) message, reply::reply);
            } catch (RuntimeException e) {
                // As Flutter does: the failure is logged and Dart gets a null answer.
                Log.e(TAG + "#" + name, "Failed to handle message", e);
                reply.reply(null);
            }
        });
    }

    public interface MessageHandler<T> {
        void onMessage(@Nullable T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(@Nullable T reply);
    }
}
