// Stand-in for Flutter's embedding (BasicMessageChannel), not the real Flutter engine.
package io.flutter.plugin.common;

import androidx.annotation.Nullable;

/** Plain messages from Dart on one channel name, handed to a MessageHandler. */
public final class BasicMessageChannel<T> {
    /**
     * Flutter's channel can also send messages to Dart; this one only receives.
     */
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
        messenger.setMessageHandler(name, (message, reply) -> handler.onMessage((T) message, reply::reply));
    }

    public interface MessageHandler<T> {
        void onMessage(@Nullable T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(@Nullable T reply);
    }
}
