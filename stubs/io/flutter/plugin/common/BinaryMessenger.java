/* Stand-in for the Flutter embedding (io.flutter, a host engine no Maven registry serves): called members only; the host (launcher or a test) plays the Dart side through DartExecutor. */
package io.flutter.plugin.common;

/** Where channels register their handlers by channel name. */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
