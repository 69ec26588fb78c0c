/*
 * Maps any error from an RxJava stream onto an AppException and hands it to the single abstract
 * onError(AppException) that subclasses implement. The cause chain is walked first, so the
 * classification looks at the exception that wraps the deepest cause rather than at an outer
 * wrapper.
 */
package com.syterio.android.network.ex;

import io.reactivex.Observer;

import java.io.InterruptedIOException;
import java.net.ConnectException;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * 异常处理的回调
 */
public abstract class AbstractObserverCallback<T> implements Observer<T> {

    /**
     * 网络异常
     */
    private final String networkMsg = "网络异常";
    private final String parseMsg = "数据解析异常";
    private final String timeOutMsg = "网络中断，请检查您的网络状态";
    private final String unknownMsg = "内部错误";

    @Override
    public void onError(Throwable e) {
        // 错误处理：取最内层原因的直接包装异常
        Throwable throwable = e;
        while (e.getCause() != null) {
            throwable = e;
            e = e.getCause();
        }
        // Connection failures and interrupted I/O, which includes socket timeouts, become TIMEOUT;
        // HTTP errors keep their status code as SERVER; an AppException passes through unchanged;
        // anything else becomes IO.
        if (throwable instanceof InterruptedIOException || throwable instanceof ConnectException) {
            onError(new AppException(AppException.ErrorType.TIMEOUT, throwable.getMessage()));
        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            onError(new AppException(AppException.ErrorType.SERVER, httpException.code(),httpException.message()));
        } else if (throwable instanceof AppException) {
            onError((AppException) throwable);
        } else {
            onError(new AppException(AppException.ErrorType.IO,"内部错误:"+throwable.getMessage()));
        }
    }

    protected abstract void onError(AppException exception);

}
