/*
 * Central image loading built on Glide: each loader builds RequestOptions, mostly from
 * getDefOptions with its center crop, ic_def placeholder, error and fallback images and full disk
 * caching. It then loads a File, resource, Drawable, Bitmap or string into an ImageView or a
 * custom target. Several string loaders first pass the path through checkOssUrl, which prefixes
 * OSS_URL, while loadImage with errorDef, loadNativityImage, loadImageSize and preloadImage use
 * the string unchanged. downloadImage fetches a file on a worker thread and records its path in
 * shared preferences, and getCacheFile looks a URL up directly in Glide's default disk cache,
 * using DataCacheKey to rebuild the key.
 */
package com.syterio.android.business.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;
import com.syterio.android.business.R;
import com.syterio.android.business.controls.CenterCropRoundCornerTransform;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 图片加载工具类<br/>
 *
 * <li/>目前使用的是Glide
 */
public class GlideUtils {
    /**
     * Base prefix that checkOssUrl joins in front of server-relative image paths; it already ends
     * with a slash, so paths are joined without adding one.
     */
    public static final String OSS_URL = "https://images.example/";

    /**
     * Placeholder and error images for loadGif; both point to the same ic_def resource as defImg
     * and defHeader.
     */
    public static final int placeholderSoWhite = R.mipmap.ic_def;
    public static final int errorSoWhite = R.mipmap.ic_def;

    /**
     * defHeader backs the avatar loaders and defImg the others; changing either resource id
     * changes every loader that uses it.
     */
    public static final int defHeader = R.mipmap.ic_def;
    public static final int defImg = R.mipmap.ic_def;

    /**
     * 默认的Option配置
     */
    public static RequestOptions getDefOptions() {
        // Builds a new options object on each call, so callers can chain transform, fallback or
        // override on it without touching other loads. The fallback image shows when the model is
        // null, and the error image shows when the load fails.
        return new RequestOptions()
                .centerCrop()
                .placeholder(defImg)//占位图
                .error(defImg)//错误时占位图
                .fallback(defImg)//空url时占位图
                .diskCacheStrategy(DiskCacheStrategy.ALL);//开启磁盘缓存;
    }

    /**
     * 加载一个图片，对文件，url都支持
     *
     * @param context   环境
     * @param imgDatas  图片数据（目前支持：File，String ，drawable）
     * @param imageView 控件
     */
    public static void loadImage(Context context, Object imgDatas, ImageView imageView) {
        // Dispatches on the runtime type of imgDatas: null loads defImg with no options, a String
        // is prefixed with OSS_URL, a File, Integer resource id or Drawable loads as it is, and
        // any other type loads nothing and leaves the view unchanged.
        RequestOptions defOptions = getDefOptions();
        //空的加载基本图
        if (imgDatas == null) {
            Glide.with(context).load(defImg).into(imageView);
        } else {
            if (imgDatas instanceof File) {
                Glide.with(context)
                        .load((File) imgDatas)
                        .apply(defOptions).into(imageView);
            } else if (imgDatas instanceof String) {
                imgDatas = checkOssUrl(imgDatas);
                Glide.with(context)
                        .load(imgDatas)
                        .apply(defOptions).into(imageView);
            } else if (imgDatas instanceof Integer) {
                Glide.with(context)
                        .load((int) imgDatas)
                        .apply(defOptions).into(imageView);
            } else if (imgDatas instanceof Drawable) {
                Glide.with(context)
                        .load((Drawable) imgDatas)
                        .apply(defOptions).into(imageView);
            }
        }
    }

    /**
     * 加载一个圆角图片，对文件，url都支持
     *
     * @param context   环境
     * @param filePath  图片路径或地址
     * @param imageView 控件
     * @param rounded   圆角度数
     */
    public static void loadRoundImage(Context context, String filePath, ImageView imageView, int rounded) {
        // Adds the corner transform on top of the defaults; the path is always prefixed with
        // OSS_URL, even when it is already an absolute URL.
        RequestOptions defOptions = getDefOptions().transform(new CenterCropRoundCornerTransform(rounded));
        filePath = checkOssUrl(filePath);
        Glide.with(context)
                .load(filePath)
                .apply(defOptions)
                .into(imageView);
    }

    /**
     * 加载一个圆角图片，对文件，url都支持
     *
     * @param context   环境
     * @param filePath  图片路径或地址
     * @param imageView 控件
     */
    public static void loadRoundImage(Context context, String filePath, ImageView imageView) {
        // Uses a corner radius of 5, in whatever unit CenterCropRoundCornerTransform expects.
        loadRoundImage(context, filePath, imageView, 5);
    }

    /**
     * 对于服务器图片地址需要放置到oss地址后
     */
    @NonNull
    public static String checkOssUrl(Object path) {
        // Prepends OSS_URL with no check for an existing scheme, so "a/b.png" becomes OSS_URL +
        // "a/b.png". The argument is cast to String, so passing any other object type throws
        // ClassCastException.
        return OSS_URL + (String) path;
    }

    /**
     * 获取图片地址的后缀名
     */
    public static String getHttpImgSuffix(String path) {
        // First drops everything from the first ? or # onward, then the greedy .* keeps only the
        // text after the last dot: "img/a.b.jpg?w=1" gives "jpg". A path with no dot comes back
        // without its query part, so "photo" stays "photo".
        return path.replaceFirst("[\\?#].*", "")
                .replaceFirst(".*\\.(.*)", "$1");
    }

    /**
     * 加载图片
     *
     * @param errorDef  空url时展示的图片
     */
    public static void loadImage(Context context, String url, ImageView imageView, @DrawableRes int errorDef) {
        // Only the fallback, used when url is null, switches to errorDef; placeholder and error
        // stay defImg. The url is loaded unchanged, without the OSS_URL prefix.
        RequestOptions defOptions = getDefOptions().fallback(errorDef);
        Glide.with(context).load(url).apply(defOptions).into(imageView);
    }

    /**
     * 加载不能修改的图片地址
     */
    public static void loadNativityImage(Context context, String url, ImageView imageView) {
        // Same as the String case of loadImage but without checkOssUrl, for addresses that are
        // already complete.
        RequestOptions defOptions = getDefOptions();
        Glide.with(context).load(url).apply(defOptions).into(imageView);
    }

    /**
     * 按照长宽加载图片
     */
    public static void loadImageSize(Context context, String url, ImageView imageView, int width, int hight) {
        // override fixes the decoded size at width by hight pixels instead of the view size, and
        // the center crop from the defaults still applies within it.
        RequestOptions defOptions = getDefOptions().override(width, hight);

        Glide.with(context)
                .load(url)
                .apply(defOptions).into(imageView);
    }

    /**
     * 按照原始比例加载图片
     */
    public static void loadBySize(Context context, String url, final ImageView imageView) {

        // Leaves out centerCrop so the whole image is kept; the listener below then resizes the
        // view to the image's aspect ratio.
        RequestOptions defOptions = new RequestOptions()
                .placeholder(defImg)//占位图
                .error(defImg)//错误时占位图
                .fallback(defImg)//空url时占位图
                .diskCacheStrategy(DiskCacheStrategy.ALL);//开启磁盘缓存;
        Glide.with(context)
                .load(GlideUtils.checkOssUrl(url))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false keeps Glide's default failure handling, so the error
                        // image still shows.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Sets the view height to match the image's aspect ratio at the current
                        // content width. Example: a laid-out width of 300 with no padding and a
                        // 600 by 400 drawable give scale 0.5 and a height of 200. If the view has
                        // not been laid out yet, getWidth is 0 and the height becomes just the
                        // vertical padding.
                        if (imageView == null) {
                            return false;
                        }
                        // FIT_XY stretches the drawable to the view bounds; because the height is
                        // set to the matching ratio, the image keeps its proportions.
                        if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                        float scale = (float) vw / (float) resource.getIntrinsicWidth();
                        int vh = Math.round(resource.getIntrinsicHeight() * scale) + imageView.getPaddingTop() + imageView.getPaddingBottom();
                        params.height = vh;
                        imageView.setLayoutParams(params);
                        // Returning false lets Glide go on to set the drawable into the view as
                        // usual.
                        return false;
                    }
                }).apply(defOptions).into(imageView);
    }

    public static void loadCircleHeadImage(Context context, String filePath, ImageView imageView) {
        // Loads the prefixed path cropped to a circle, with defHeader as placeholder, error and
        // fallback image.
        RequestOptions circleOption = new RequestOptions()
                .centerCrop()
                .circleCrop()
                .placeholder(defHeader)//占位图
                .error(defHeader)//错误时占位图
                .fallback(defHeader)//空url时占位图
                .diskCacheStrategy(DiskCacheStrategy.ALL);//开启磁盘缓存;

        filePath = checkOssUrl(filePath);
        Glide.with(context)
                .load(filePath)
                .apply(circleOption)
                .into(imageView);
    }

    public static void loadCircleImage(Context context, String filePath, ImageView imageView) {
        RequestOptions circleOption = new RequestOptions()
                .centerCrop()
                .circleCrop()
                .placeholder(defImg)//占位图
                .error(defImg)//错误时占位图
                .fallback(defImg)//空url时占位图
                .diskCacheStrategy(DiskCacheStrategy.ALL);//开启磁盘缓存;

        filePath = checkOssUrl(filePath);
        Glide.with(context)
                .load(filePath)
                .apply(circleOption)
                .into(imageView);
    }

    public static void loadImage(Context context, Bitmap bitmap, ImageView imageView) {
        Glide.with(context).load(bitmap).into(imageView);
    }

    /**
     * 预先加载图片，和glide的缓存有关系
     */
    public static void preloadImage(Context mContext, String imagUrl) {
        // Fills Glide's caches without a target so a later load of the same string can come from
        // cache; the url is not prefixed here, so later loads must use the same full string to hit
        // it.
        Glide.with(mContext)
                .load(imagUrl)
                .preload();
    }

    /**
     * 自定义加载图片获取Bitmap
     */
    public static void loadCircleImageBitmap(Context context, String url, SimpleTarget<Bitmap> simpleTarget) {
        // Delivers a circle-cropped Bitmap to the given SimpleTarget instead of a view, so the
        // caller decides where it is drawn.
        RequestOptions circleOption = new RequestOptions()
                .centerCrop()
                .circleCrop()
                .placeholder(defHeader)//占位图
                .error(defHeader)//错误时占位图
                .fallback(defHeader)//空url时占位图
                .diskCacheStrategy(DiskCacheStrategy.ALL);//开启磁盘缓存;

        url = checkOssUrl(url);

        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(circleOption)
                .into(simpleTarget);
    }


    /**
     * 加载gif
     */
    private void loadGif(Context context, String url, ImageView imageView) {
        // Sets only placeholder and error, without the fallback, crop or disk cache settings of
        // getDefOptions.
        RequestOptions defOptions = new RequestOptions().placeholder(placeholderSoWhite).error(errorSoWhite);
        Glide.with(context)
                .load(url)
                .apply(defOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * 下载图片，并将文件路径保存到StartupImg
     */
    public static void downloadImage(Context context, String url) {
        // Runs on a new thread because future.get blocks until the file is ready; on any failure
        // the exception is printed and the stored path keeps its earlier value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // get()方法是线程阻塞型的，会一直等到资源加载完毕以后才会继续向下执行。
                    FutureTarget<File> future = Glide.with(context)
                            .asFile()
                            .load(url)
                            .submit();
                    File cacheFile = future.get();

                    // Stores the file path under the "StartupImg" key, overwriting any earlier
                    // value.
                    SPStaticUtils.put("StartupImg", cacheFile.getPath());
                    Log.d("logcat", "下载好的图片文件路径=" + cacheFile.getPath());
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static File getCacheFile(String url) {
        try {
            // Rebuilds the disk cache key from the URL and the empty signature, and
            // SafeKeyGenerator turns its digest into the entry name; only entries stored under
            // that same key are found, so entries made with a custom signature or another model
            // are not.
            DataCacheKey dataCacheKey = new DataCacheKey(new GlideUrl(url), EmptySignature.obtain());
            String safeKey = (new SafeKeyGenerator()).getSafeKey(dataCacheKey);
            // Opens Glide's default disk cache directory under the app cache dir with app version
            // 1, one value per entry and the default size, reads the entry and closes the cache
            // again before returning.
            DiskLruCache diskLruCache = DiskLruCache.open(new File(Utils.getApp().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR),
                    1, 1, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
            DiskLruCache.Value value = diskLruCache.get(safeKey);
            diskLruCache.close();
            // A null value means there is no cached entry; an IOException while opening or reading
            // also ends in null.
            if (value != null) {
                return value.getFile(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Key made of a source key and a signature, which getCacheFile uses to derive the disk cache
     * entry name for a URL.
     */
    public static class DataCacheKey implements Key {
        private final Key sourceKey;
        private final Key signature;

        public DataCacheKey(Key sourceKey, Key signature) {
            this.sourceKey = sourceKey;
            this.signature = signature;
        }

        public Key getSourceKey() {
            return sourceKey;
        }

        @Override
        public boolean equals(Object o) {
            // Two keys are equal only when both parts are equal; hashCode combines the same two
            // parts with the usual 31 multiplier, so it stays consistent with equals.
            if (o instanceof DataCacheKey) {
                DataCacheKey other = (DataCacheKey) o;
                return sourceKey.equals(other.sourceKey)
                        && signature.equals(other.signature);
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = sourceKey.hashCode();
            result = 31 * result + signature.hashCode();
            return result;
        }

        public String toString() {
            return "DataCacheKey{" + "sourceKey=" + sourceKey + ", signature="
                    + signature + '}';
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The digest depends on order: the source key must be fed before the signature, or the
            // resulting safe key changes and getCacheFile misses entries keyed in the other order.
            sourceKey.updateDiskCacheKey(messageDigest);
            signature.updateDiskCacheKey(messageDigest);
        }
    }

}
