// Stand-in for Flutter's embedding (PlatformViewRegistry), not the real Flutter engine.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** false (and the earlier factory stays) when viewTypeId is already registered. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
