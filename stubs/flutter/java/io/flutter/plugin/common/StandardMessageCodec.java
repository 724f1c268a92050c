// Stand-in for Flutter's embedding (StandardMessageCodec), not the real Flutter engine.
package io.flutter.plugin.common;

/**
 * Encodes nothing here, unlike Flutter, whose codec writes values to bytes.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
}
