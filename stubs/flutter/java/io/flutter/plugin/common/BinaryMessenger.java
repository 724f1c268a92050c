// Stand-in for Flutter's embedding (BinaryMessenger), not the real Flutter engine.
package io.flutter.plugin.common;

/**
 * The platform's end of the link to Dart. Messages pass in-process as plain Java objects, not as
 * encoded bytes. Method and event channels answer with envelopes shaped like Flutter's method
 * codec: a one-entry list holds a result, a three-entry list an error (code, message, details),
 * and null means "not implemented" (or, on an event channel, the end of the stream).
 */
public interface BinaryMessenger {

    /** Sends a message to the Dart side; callback, if any, gets Dart's answer. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the handler of messages that Dart sends on channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
