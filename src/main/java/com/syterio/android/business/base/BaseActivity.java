/*
 * Wraps each subclass layout in a shared decorator layout, with or without a title bar, and can
 * add a status bar spacer, a page background colour and a single reusable loading dialog.
 * initContentView drives the setup. It runs the subclass's setContentLayout, which is expected to
 * call one of the setContentViewOption overloads. It then binds views, looks up the root and
 * spacer, and configures the title bar. Because the title and status bar flags are stored by those
 * overloads, they must run before initTitleBarView reads them. After the first resume, each later
 * resume calls the onVisible hook.
 */
package com.syterio.android.business.base;

import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ScreenUtils;
import com.syterio.android.base.base.WrapperActivity;
import com.syterio.android.base.theme.StatusBarUtils;
import com.syterio.android.base.util.ScreenUtil;
import com.syterio.android.business.AppConfig;
import com.syterio.android.business.R;
import com.syterio.android.business.controls.dialog.LoadingProgressDialog;
import com.syterio.android.business.controls.view.TitleBar;

public abstract class BaseActivity extends WrapperActivity implements IDecorator {
    /**
     * Simple class name, used as the prefix of every log message.
     */
    protected final String TAG = getClass().getSimpleName();

    private Unbinder unbinder;
    private LinearLayout rootView;

    private boolean isStatusBar = false;
    private boolean hasTitle;
    public TitleBar mTitleBarView;
    private View statusBarView;
    protected LoadingProgressDialog loadingProgressDialog;

    @Override
    protected void initContentView() {
        // Must put the decorated layout on screen first, because binding and every findViewById
        // below search that hierarchy and read the flags it stores.
        setContentLayout();
        unbinder = ButterKnife.bind(this);

        // Root of the decorator layout; if it is absent this stays null and setBackgroundColor
        // does nothing.
        rootView = findViewById(R.id.root_view);
        if (isStatusBar) {
            // Only looked up when the spacer was requested; otherwise it stays null and
            // showStatusBar returns at once.
            statusBarView = findViewById(R.id.statusBar);
        }
        initTitleBarView();
        // Runs after rootView is found, so the common background reaches the decorator root.
        setBackgroundColor(getResources().getColor(R.color.color_common_bg));
    }

    public void initTitleBarView() {
        if (hasTitle) {
            mTitleBarView = findViewById(R.id.title_layout);
            if (mTitleBarView != null) {
                // Left slot gets the back icon, and tapping it closes this activity.
                mTitleBarView.initLeft(null, R.mipmap.ic_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                if (isStatusBar) {
                }
            }
        }

        // On KitKat or later the spacer is shown at status bar height; on older versions it is
        // hidden.
        if (isStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                showStatusBar(isStatusBar);
            } else {
                showStatusBar(false);
            }
        }
    }

    /**
     * Sizes the spacer to full screen width by status bar height; on a 1080-pixel-wide screen with
     * a 63-pixel status bar it becomes 1080 by 63.
     */
    public void showStatusBar(boolean isShow) {
        if (statusBarView == null) {
            return;
        }
        final int screenWidth = ScreenUtils.getScreenWidth();
        final int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        if (isShow) {
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, statusBarHeight);
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.invalidate();
        } else {
            statusBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentViewOption(int layoutId, boolean hasTitle, boolean isStatusBar) {
        // Stored before the layout is built so that initTitleBarView can read it later.
        this.isStatusBar = isStatusBar;
        if (hasTitle) {
            StatusBarUtils.setFullScreen(this);
        }
        StatusBarUtils.setFullScreen(this);
        setContentViewOption(layoutId, hasTitle);
    }

    @Override
    public void setContentViewOption(int layoutId) {
        // Defaults to a layout without a title bar.
        setContentViewOption(layoutId, false);
    }

    @Override
    public void setContentViewOption(int layoutId, boolean hasTitle) {
        // Recorded so that initTitleBarView knows whether to look for title_layout.
        this.hasTitle = hasTitle;
        if (hasTitle) {
            ViewGroup titleViewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_decorator_title, null);
            ViewGroup contentViewGroup = titleViewGroup.findViewById(R.id.mContent);
            // Subclass layout goes in at index 0 of mContent, ahead of any children the decorator
            // layout already holds there.
            contentViewGroup.addView(LayoutInflater.from(this).inflate(layoutId, null), 0);
            super.setContentView(titleViewGroup);
        } else {
            ViewGroup nullViewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_decorator_null, null);
            ViewGroup contentViewGroup = nullViewGroup.findViewById(R.id.mContent);
            contentViewGroup.addView(LayoutInflater.from(this).inflate(layoutId, null), 0);
            // Without a title, the subclass layout is wrapped in the plain decorator instead, so
            // lookups of root_view and mContent still use the same ids.
            super.setContentView(nullViewGroup);
        }
    }

    @Override
    public void setActivityTitle(CharSequence text) {
        if (mTitleBarView != null) {
            // Null or empty text becomes an empty string, so toString is never called on null.
            mTitleBarView.initCenterTitle(TextUtils.isEmpty(text) ? "" : text.toString(), null);
        }
    }

    @Override
    public void setActivityTitle(int resId) {
        if (mTitleBarView != null) {
            // getString throws Resources.NotFoundException for an unknown id, even if there is no
            // title bar to show it in.
            mTitleBarView.initCenterTitle(getResources().getString(resId), null);
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt int backColor) {
        if (rootView != null) {
            rootView.setBackgroundColor(backColor);
        }
    }

    abstract protected void setContentLayout();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if the activity is destroyed before initContentView has bound anything.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }


    public LoadingProgressDialog showProgressDialog() {
        // Shows the dialog with an empty title and message.
        return showProgressDialog("", "");
    }

    /**
     * Creates one dialog lazily and reuses it. Later calls only update the title and message and
     * show it again if it is hidden. Any exception is swallowed, so the result can be null.
     */
    public LoadingProgressDialog showProgressDialog(String title, String message) {
        try {
            if (null == loadingProgressDialog) {
                loadingProgressDialog = LoadingProgressDialog.show(this, title, message);
                loadingProgressDialog.setCancelable(true);
                // The back key can cancel the dialog, but a touch outside it cannot.
                loadingProgressDialog.setCanceledOnTouchOutside(false);
                loadingProgressDialog.show();
            } else {
                loadingProgressDialog.setTitle(title);
                loadingProgressDialog.setMessage(message);
                if (!loadingProgressDialog.isShowing()) {
                    loadingProgressDialog.show();
                }
            }
        } catch (Exception ignored) {
        }

        return loadingProgressDialog;
    }

    public void dismissProgressDialog() {
        try {
            // The instance is kept after dismissal so the next showProgressDialog reuses it, and
            // failures are ignored.
            if (null != loadingProgressDialog) {
                loadingProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    boolean isFirst = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows creation, so onVisible fires only on later returns to this
        // activity.
        if (!isFirst) {
            onVisible();
        }
        isFirst = false;
    }

    protected void onVisible() {
    }

    protected void log(String msg) {
        // Logs only when the AppConfig debug flag is on, under one shared tag with the class name
        // as prefix.
        if (AppConfig.getInstance().getDebug()) {
            Log.i("LonelyDebug", TAG + "  " + msg);
        }
    }
}
