/*
 * Contract for collecting RxJava disposables and releasing them together later.
 */
package com.syterio.android.network;

import io.reactivex.disposables.Disposable;

/**
 * Mvp模式的基础接口，用来清除Model层的观察者关系
 */

public interface IDisposable {

    void addDisposable(Disposable disposable);

    void clearDisposable();

}
