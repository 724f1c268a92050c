// Stand-in for Flutter's embedding (the Dart side of the app and its messenger), not the real Flutter engine.
package io.flutter.embedding.engine;

import android.util.Log;
import android.view.View;
import androidx.annotation.Nullable;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Both ends of the channels. For the platform it is the {@link BinaryMessenger} that plugins
 * get; for the example host and the tests it plays Dart: it calls methods, sends messages,
 * listens to event channels and creates platform views. Everything runs synchronously on the
 * calling thread (call it on the main thread, as Flutter does); answers and events may come
 * later, from whatever thread the plugin uses.
 */
public final class DartSide implements BinaryMessenger {
    private static final String TAG = "DartSide";

    private final FlutterEngine engine;
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final Map<Integer, PlatformView> platformViews = new HashMap<>();

    DartSide(FlutterEngine engine) {
        this.engine = engine;
    }

    // The platform's end.

    @Override
    public void send(String channel, Object message, @Nullable BinaryReply callback) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            // The Dart handler runs at once on the sender's thread, unlike Flutter, which hands
            // the message to the Dart isolate and replies later.
            handler.onMessage(message, callback != null ? callback : reply -> { });
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, @Nullable BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    // Dart's end.

    /** Calls method on a method channel; the holder fills in when the platform answers. */
    public MethodResult invokeMethod(String channel, String method, @Nullable Object arguments) {
        MethodResult result = new MethodResult();
        sendToPlatform(channel, new MethodCall(method, arguments), result::set);
        return result;
    }

    /** Sends a message on a basic message channel; reply, if any, gets the platform's answer. */
    public void sendMessage(String channel, Object message, @Nullable BasicMessageChannel.Reply<Object> reply) {
        sendToPlatform(channel, message, answer -> {
            if (reply != null) {
                reply.reply(answer);
            }
        });
    }

    /**
     * Listens to an event channel: the platform's StreamHandler.onListen gets arguments, and
     * listener gets every event. The holder tells whether the platform accepted (success) or not.
     */
    public MethodResult listen(String channel, @Nullable Object arguments, EventChannel.EventSink listener) {
        dartHandlers.put(channel, (message, reply) -> {
            listener.success(((List<?>) message).get(0));
            reply.reply(null);
        });
        return invokeMethod(channel, "listen", arguments);
    }

    /** Creates a platform view of viewType through its factory, with the attached activity as context. */
    public View createPlatformView(String viewType, int id, @Nullable Object args) {
        PlatformViewFactory factory = engine.viewFactories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        if (engine.activity == null) {
            throw new IllegalStateException("No activity is attached to the engine");
        }
        PlatformView view = factory.create(engine.activity, id, args);
        platformViews.put(id, view);
        return view.getView();
    }

    /** Drops the platform view id, as Dart does when its widget goes away. */
    public void disposePlatformView(int id) {
        PlatformView view = platformViews.remove(id);
        if (view != null) {
            view.dispose();
        }
    }

    private void sendToPlatform(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            Log.w(TAG, "No handler on channel " + channel);
            reply.reply(null);
            return;
        }
        handler.onMessage(message, reply);
    }

    /**
     * The answer to a method call: until {@link #isAnswered()}, none came (the plugin never calls
     * its Result for some methods). Then it is a success (getResult), or notImplemented when no
     * handler is set on the channel.
     */
    public static final class MethodResult {
        private volatile boolean answered;
        private volatile List<?> envelope;

        private void set(Object reply) {
            if (answered) {
                return;
            }
            envelope = (List<?>) reply;
            answered = true;
        }

        public boolean isAnswered() {
            return answered;
        }

        public boolean isSuccess() {
            return answered && envelope != null;
        }

        @Nullable
        public Object getResult() {
            return isSuccess() ? envelope.get(0) : null;
        }

        @Override
        public String toString() {
            if (!answered) {
                return "no answer";
            }
            if (isSuccess()) {
                return "success(" + getResult() + ")";
            }
            return "notImplemented";
        }
    }
}
