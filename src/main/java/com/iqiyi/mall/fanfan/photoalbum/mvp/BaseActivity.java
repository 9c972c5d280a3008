package com.iqiyi.mall.fanfan.photoalbum.mvp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The album's screens: read the intent, look up the views once the content is set, then wire
 * their listeners.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findViewByIds(getWindow().getDecorView());
        addListener();
    }

    public abstract void initParams();

    public abstract void findViewByIds(View view);

    public abstract void addListener();
}
