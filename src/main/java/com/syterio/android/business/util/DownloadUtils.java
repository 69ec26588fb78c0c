package com.syterio.android.business.util;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;

/**
 * Holds only the latest request, so cancelDownload stops only the most recent download.
 */
public class DownloadUtils {

    private RequestCall downLoadCall;

    /**
     * 停止下载
     */
    public void cancelDownload() {
        if (downLoadCall != null) {
            downLoadCall.cancel();
        }
    }

    /**
     * 开始下载
     *
     * @param url      下载链接
     * @param callBack 下载回调，为空时同步执行
     * @throws IOException IO异常
     */
    public void startDownload(String url, FileCallBack callBack) throws IOException {
        // Asks for an uncompressed body, so the bytes received match the content length used for
        // progress.
        downLoadCall = OkHttpUtils.get()
                .url(url)
                .addHeader("Accept-Encoding", "identity")
                .build();
        if (null == callBack) {
            // Without a callback the call blocks on the calling thread; its response is closed.
            downLoadCall.execute().close();
        } else {
            downLoadCall.execute(callBack);
        }

    }
}
