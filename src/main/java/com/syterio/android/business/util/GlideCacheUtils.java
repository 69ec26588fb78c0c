package com.syterio.android.business.util;

import android.content.Context;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventClearCache;

import java.io.File;

/**
 * Size and clearing of Glide's image cache.
 */
public class GlideCacheUtils {

    private static final GlideCacheUtils INSTANCE = new GlideCacheUtils();

    public static GlideCacheUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The size of the disk cache, e.g. "1.25MB".
     */
    public String getCacheSize(Context context) {
        File dir = getCacheDir(context);
        return ConvertUtils.byte2FitMemorySize(dir.exists() ? FileUtils.getLength(dir) : 0, 2);
    }

    /**
     * Clears the memory cache now and the disk cache on a worker thread (Glide requires both),
     * then posts EventClearCache.
     */
    public void clearImageAllCache(final Context context) {
        final Context appContext = context.getApplicationContext();
        Glide.get(appContext).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
                FileUtils.deleteAllInDir(getCacheDir(appContext));
                EventBusUtils.post(new EventClearCache());
            }
        }).start();
    }

    private File getCacheDir(Context context) {
        return new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
    }
}
