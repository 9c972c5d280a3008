package org.velreren.video.router.view;

import android.app.Activity;
import android.os.Bundle;

import org.velreren.video.router.router.ActivityRouter;

/**
 * Shown while a registry route is being resolved: routes the registry JSON it was given, then
 * closes.
 */
public class TransitionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra("PARAM_REGISTRY_JSON");
        if (json != null) {
            ActivityRouter.getInstance().start(this, json);
        }
        finish();
    }
}
