/*
 * Base fragment that inflates its layout once and keeps that view across view recreation. Each
 * time the view is created it binds views, then runs initView and initData. Lazy loading goes
 * through onVisible, which ViewPager hints, show/hide changes and onResume all call. That method
 * calls loadDataByNetwork the first time the prepared view becomes visible, and again on every
 * later onVisible if isReloadOnVisible is set. RxJava subscriptions added through addDisposable
 * are cleared when the view is destroyed. The class also offers the same reusable loading dialog
 * as the activity base.
 */
package com.syterio.android.business.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syterio.android.business.AppConfig;
import com.syterio.android.business.controls.dialog.LoadingProgressDialog;
import com.syterio.android.network.IDisposable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * @desc Fragmnet基础类
 */
public abstract class BaseFragment extends Fragment implements IDisposable {
    /**
     * Simple class name, used as the prefix of every log message.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Kept after onDestroyView, so a recreated view reuses the same inflated hierarchy.
     */
    public View rootView;
    private Unbinder unbinder;
    private boolean isVisible;
    /**
     * When true, every onVisible call reloads and not only the first.
     */
    protected boolean isReloadOnVisible = false;

    protected LoadingProgressDialog loadingProgressDialog;

    /**
     * isPrepared turns true once the layout is inflated; hasLoadedOnce turns true once
     * loadDataByNetwork has been triggered.
     */
    protected boolean isPrepared;
    protected boolean hasLoadedOnce;

    private CompositeDisposable compositeDisposable;
    /**
     * Set when onVisible ran before the view was inflated, so that onViewCreated can run it again.
     */
    protected boolean isCanPreparedLoad;

    public Activity currentActivity = getActivity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshed once attached; the dialog methods use it as their context.
        currentActivity = getActivity();
        loadIntent();
    }

    protected void loadIntent() {
    }

    /**
     * 加载布局文件，初始化所有控件和实例化对象，加载或设置一些View，进行一些初始化的操作
     */
    protected abstract void initView(View view);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化数据
     */
    protected void loadDataByNetwork() {
    }

    /**
     * The fragment's view; throws when it has none yet.
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view yet");
        }
        return view;
    }

    /**
     * 返回该Fragmnet使用的布局文件ID
     *
     * @return 布局文件ID
     */
    protected abstract int getContentLayout();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call and resets the load flag, so the next onVisible triggers
        // a load.
        if (rootView == null) {
            rootView = inflater.inflate(getContentLayout(), null);
            isPrepared = true;
            hasLoadedOnce = false;
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the cached root is detached from its old container
        // before the framework adds it again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds against the cached root on every view creation, since onDestroyView unbinds.
        unbinder = ButterKnife.bind(this, getRootView());
        initView(getRootView());
        initData();
        // Runs again an onVisible that arrived before the view was prepared.
        if (isCanPreparedLoad) {
            onVisible();
        }
    }

    public View getRootView() {
        return rootView;
    }
    // --惰性加载分割线--

    /**
     * 懒加载,使用显示/隐藏的方法(show()/hidden())来控制Fragment会回调该方法
     */
    protected void onVisible() {
        // Before onCreateView, isPrepared is false, so this records the early call for
        // onViewCreated to run again.
        isCanPreparedLoad = !isPrepared;
        // First visible after inflating: prepared and not yet loaded, so it loads. Second time:
        // hasLoadedOnce is true, so it skips unless isReloadOnVisible.
        if ((isPrepared && !hasLoadedOnce) || isReloadOnVisible) {
            hasLoadedOnce = true;
            loadDataByNetwork();
        }
    }

    // --惰性加载分割线--

    protected void onInvisible() {
    }


    //----------------------------------------------------------------------------------
    //如果是与ViewPager一起使用，调用的是setUserVisibleHint
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsUserVisibleHint = isVisibleToUser;
        if (isVisibleToUser) {
            if (!mIsExecuteOnVisible) {
                // Marks that onVisible already ran, so the next onResume does not repeat it.
                mIsExecuteOnVisible = true;
            }
            onVisible();
        } else {
            // The first false hint does not fire onHidden; only later hide hints do.
            if (!mIsFirstUserVisibleHint) {
                onHidden();
            }
            mIsFirstUserVisibleHint = false;
        }
    }

    //----------------------------------------------------------------------------------
    private boolean mIsHidden = false;
    private boolean mIsUserVisibleHint = true;

    @Override
    public void onResume() {
        // Calls onVisible on resume only if the user hint is set, the fragment is not hidden, and
        // a hint has not just fired it; then the marker is cleared.
        if (getUserVisibleHint() && !mIsHidden && !mIsExecuteOnVisible) {
            onVisible();
        }
        if (mIsExecuteOnVisible) {
            mIsExecuteOnVisible = false;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls onHidden on pause only when the fragment is both shown and user-visible.
        if (!mIsHidden && mIsUserVisibleHint) {
            onHidden();
        }
        mIsExecuteOnVisible = false;
    }


    //----------------------------------------------------------------------------------

    private boolean mIsExecuteOnVisible = false;

    //当Fragment显示/隐藏状态变化时，调用该方法
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHidden();
        } else {
            onVisible();
        }
        // Updated after the callbacks, so onResume and onPause see the new state.
        mIsHidden = hidden;
    }


    protected void onHidden() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subscriptions end with the view; clear() leaves the container usable for later
        // additions.
        clearDisposable();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void clearDisposable() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    @Override
    public void addDisposable(Disposable subscriber) {
        if (compositeDisposable == null) {
            // Created lazily on the first subscription added.
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(subscriber);
    }

    private boolean mIsFirstUserVisibleHint = true;

    protected void log(String msg) {
        if (AppConfig.getInstance().getDebug()) {
            Log.i("LonelyDebug", TAG + "  " + msg);
        }
    }

    public LoadingProgressDialog showProgressDialog() {
        return showProgressDialog("", "");
    }

    public LoadingProgressDialog showProgressDialog(String title, String message) {
        try {
            if (null == loadingProgressDialog) {
                // Same single reusable dialog as the activity base, built on the stored activity
                // context.
                loadingProgressDialog = LoadingProgressDialog.show(currentActivity, title, message);
                loadingProgressDialog.setCancelable(true);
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
            if (null != loadingProgressDialog) {
                loadingProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
