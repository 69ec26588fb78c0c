/*
 * Offers one transformer that turns a stream of Response<T> into a stream of its data.
 */
package com.syterio.android.network;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程切换：请求在io线程执行，结果在主线程返回，并取出Response中的data
 */
public class RxSchedulerHelper {

    public static <T> ObservableTransformer<Response<T>, T> ioToMainThreadObservable() {
        // The map comes before observeOn, so unwrapping runs on the io thread. Null data ends the
        // stream with an error.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .map(response -> response.data)
                .observeOn(AndroidSchedulers.mainThread());
    }

}
