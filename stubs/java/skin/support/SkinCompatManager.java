/*
 * Stand-in for skin-support (skin.support), which the registry does not serve. Written for this
 * project from its callers: only the members the app's code calls. Skins are not applied:
 * loading one reports success and every resource comes from the app.
 */
package skin.support;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import skin.support.app.SkinLayoutInflater;
import skin.support.utils.Slog;

/**
 * Keeps the name and loader type of the current skin (saved in the app's preferences, so
 * loadSkin() restores it) and the registered loaders and inflaters.
 */
public class SkinCompatManager {

    private static final String PREFS = "skin-support";
    private static final String KEY_NAME = "skin-name";
    private static final String KEY_STRATEGY = "skin-strategy";
    private static final int STRATEGY_NONE = -1;

    private static volatile SkinCompatManager sInstance;

    private final Context mAppContext;
    private final SparseArray<SkinLoaderStrategy> mStrategies = new SparseArray<>();
    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private SkinCompatManager(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static SkinCompatManager withoutActivity(Application application) {
        synchronized (SkinCompatManager.class) {
            if (sInstance == null) {
                sInstance = new SkinCompatManager(application);
            }
        }
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    public SkinCompatManager addStrategy(SkinLoaderStrategy strategy) {
        mStrategies.put(strategy.getType(), strategy);
        return this;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    /**
     * Loads the saved skin again (none if no skin was loaded).
     */
    public void loadSkin() {
        SharedPreferences prefs = prefs();
        String name = prefs.getString(KEY_NAME, "");
        int strategy = prefs.getInt(KEY_STRATEGY, STRATEGY_NONE);
        if (name.isEmpty() || strategy == STRATEGY_NONE) {
            return;
        }
        loadSkin(name, null, strategy);
    }

    /**
     * Makes skinName the current skin and saves it. The listener (may be null) gets onStart at
     * once and onSuccess from the main loop.
     */
    public void loadSkin(String skinName, final SkinLoaderListener listener, int strategy) {
        if (listener != null) {
            listener.onStart();
        }
        SkinLoaderStrategy loader = mStrategies.get(strategy);
        if (loader != null) {
            Slog.i("SkinCompatManager", "skin " + skinName + ": " + loader.loadSkinInBackground(mAppContext, skinName));
        }
        prefs().edit().putString(KEY_NAME, skinName).putInt(KEY_STRATEGY, strategy).apply();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * Back to the app's own resources; forgets the saved skin.
     */
    public void restoreDefaultTheme() {
        prefs().edit().putString(KEY_NAME, "").putInt(KEY_STRATEGY, STRATEGY_NONE).apply();
    }

    private SharedPreferences prefs() {
        return mAppContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reports a skin load.
     */
    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();
    }

    /**
     * Finds the skin of one loader type.
     */
    public interface SkinLoaderStrategy {
        /**
         * Where the skin is found (for the log).
         */
        String loadSkinInBackground(Context context, String skinName);

        int getType();
    }
}
