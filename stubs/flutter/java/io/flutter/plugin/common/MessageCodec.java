// Stand-in for Flutter's embedding (MessageCodec), not the real Flutter engine.
package io.flutter.plugin.common;

/**
 * Messages pass in-process as plain objects, so a codec encodes nothing here; it only keeps the
 * channel constructors' signatures and the message type.
 */
public interface MessageCodec<T> {
}
