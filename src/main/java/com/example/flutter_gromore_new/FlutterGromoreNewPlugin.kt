/*
 * Ties the plugin to the Flutter engine's lifecycle. The engine binding is kept from
 * onAttachedToEngine so that onAttachedToActivity can build the delegate from both bindings. Each
 * detach clears the handlers it set.
 */
package com.example.flutter_gromore_new

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * The plugin's entry. The channels exist from the engine's attach, but their handler, the
 * [PluginDelegate], needs the activity, so it is made only once the plugin is attached to one.
 */
class FlutterGromoreNewPlugin : FlutterPlugin, ActivityAware {

    private var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    private var methodChannel: MethodChannel? = null
    private var eventChannel: EventChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = binding
        methodChannel = MethodChannel(binding.binaryMessenger, "flutter_gromore_new")
        eventChannel = EventChannel(binding.binaryMessenger, "flutter_gromore_new_event")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel?.setMethodCallHandler(null)
        eventChannel?.setStreamHandler(null)
        methodChannel = null
        eventChannel = null
        pluginBinding = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // When an activity attaches with no engine binding, for example after engine detach,
        // nothing is wired and the channels keep no handler.
        val flutterPluginBinding = pluginBinding ?: return
        val delegate = PluginDelegate(binding.activity, flutterPluginBinding)
        // One delegate serves both channels, so method calls and the event stream share its state.
        methodChannel?.setMethodCallHandler(delegate)
        eventChannel?.setStreamHandler(delegate)
        delegate.registerNativeView()
    }

    /**
     * Handlers are cleared but the channels stay, so a later onAttachedToActivity can attach a new
     * delegate to them.
     */
    override fun onDetachedFromActivity() {
        methodChannel?.setMethodCallHandler(null)
        eventChannel?.setStreamHandler(null)
    }
}
