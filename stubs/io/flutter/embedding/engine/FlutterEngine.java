/* Stand-in for the Flutter embedding (io.flutter, a host engine no Maven registry serves): called members only; the host (launcher or a test) plays the Dart side through DartExecutor. */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();
    private final String initialRoute;

    public FlutterEngine(Context context, String initialRoute) {
        this.initialRoute = initialRoute;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** The route (JSON start data) the Dart side starts with. */
    public String getInitialRoute() {
        return initialRoute;
    }
}
