/* Stand-in for the Flutter embedding (io.flutter, a host engine no Maven registry serves): called members only; the host (launcher or a test) plays the Dart side through DartExecutor. */
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Makes its engine on attach, with the "initial_route" argument as the Dart side's start data, and
 * shows an empty surface (no Dart UI runs). Back, intents and the other activity calls it is handed
 * are kept as the Dart side would receive them.
 */
public class FlutterFragment extends Fragment {

    private FlutterEngine flutterEngine;
    private int backPressedCount;
    private Intent lastIntent;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (flutterEngine == null) {
            String route = getArguments() == null ? null : getArguments().getString("initial_route");
            flutterEngine = new FlutterEngine(context, route);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Nullable
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Back goes to the Dart navigator (the host decides through the channels whether to leave). */
    public void onBackPressed() {
        backPressedCount++;
    }

    public int getBackPressedCount() {
        return backPressedCount;
    }

    public void onNewIntent(@NonNull Intent intent) {
        lastIntent = intent;
    }

    public Intent getLastIntent() {
        return lastIntent;
    }

    public void onPostResume() {
    }

    public void onTrimMemory(int level) {
    }

    public void onUserLeaveHint() {
    }
}
