package com.syterio.android.base.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity template: onCreate runs initFirst, initContentView, loadIntent, initView, initData and
 * loadDataByNetwork, in that order, so that route extras are injected before views are looked up
 * and views exist before data is bound.
 */
public abstract class WrapperActivity extends AppCompatActivity {

    public Activity currentActivity;

    private boolean swipeBackEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        initFirst();
        initContentView();
        loadIntent(getIntent());
        initView();
        initData(savedInstanceState);
        loadDataByNetwork();
    }

    protected void initFirst() {
    }

    protected abstract void initContentView();

    protected void loadIntent(Intent intent) {
    }

    protected void initView() {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void loadDataByNetwork() {
    }

    /**
     * Records whether this screen may be closed by a swipe from the edge.
     */
    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnable = enable;
    }
}
