package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FakeBitmapDisplayer;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

/**
 * Stand-in for universal-image-loader's ImageLoader, written from the app's calls. The app also calls
 * displayImage and loadImage with a cache key after the uri, which the served 1.8.6 jar lacks; this class
 * shadows the jar's one and holds only the members the app calls (and the tag the jar's logger reads).
 * The work is the jar's: its configuration, options, memory cache, engine and load/display tasks. A cache
 * key names the image in the memory cache in place of its uri, so the same picture is found again when the
 * uri changes (a new session id in it).
 */
public class ImageLoader {

    /** The jar's logger (utils.L) reads this tag. */
    public static final String TAG = "ImageLoader";

    private static volatile ImageLoader instance;

    private ImageLoaderConfiguration configuration;
    private ImageLoaderEngine engine;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** Takes the first configuration given; later ones are ignored. */
    public synchronized void init(ImageLoaderConfiguration config) {
        if (configuration == null) {
            configuration = config;
            engine = new ImageLoaderEngine(config);
        }
    }

    public boolean isInited() {
        return configuration != null;
    }

    public void displayImage(String uri, ImageView view) {
        displayImage(uri, null, view, null, null);
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        displayImage(uri, null, view, options, null);
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, null, view, options, listener);
    }

    public void displayImage(String uri, String cacheKey, ImageView view, DisplayImageOptions options) {
        displayImage(uri, cacheKey, view, options, null);
    }

    /**
     * This stub does not check for a null view, unlike the library's displayImage, which throws
     * IllegalArgumentException for one.
     */
    public void displayImage(String uri, String cacheKey, ImageView view, DisplayImageOptions options,
            ImageLoadingListener listener) {
        show(uri, cacheKey, view, null, options, listener);
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        loadImage(uri, null, null, options, listener);
    }

    public void loadImage(String uri, String cacheKey, DisplayImageOptions options, ImageLoadingListener listener) {
        loadImage(uri, cacheKey, null, options, listener);
    }

    public void loadImage(String uri, ImageSize size, DisplayImageOptions options, ImageLoadingListener listener) {
        loadImage(uri, null, size, options, listener);
    }

    public void cancelDisplayTask(ImageView view) {
        if (engine != null) {
            engine.cancelDisplayTaskFor(view);
        }
    }

    /**
     * Loads into an unseen view with a displayer that shows nothing, so only the caches and the listener see the
     * bitmap. The listener keeps the view reachable for as long as its task runs.
     */
    private void loadImage(String uri, String cacheKey, ImageSize size, DisplayImageOptions options,
            final ImageLoadingListener listener) {
        checkInited();
        final ImageView unseen = new ImageView(configuration.context);
        DisplayImageOptions base = options != null ? options : configuration.defaultDisplayImageOptions;
        DisplayImageOptions quiet = new DisplayImageOptions.Builder().cloneFrom(base)
                .displayer(new FakeBitmapDisplayer()).build();
        if (size == null) {
            size = new ImageSize(configuration.maxImageWidthForMemoryCache, configuration.maxImageHeightForMemoryCache);
        }
        ImageLoadingListener holder = new SimpleImageLoadingListener() {
            final ImageView view = unseen;

            @Override
            public void onLoadingStarted(String imageUri, View v) {
                if (listener != null) listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason reason) {
                if (listener != null) listener.onLoadingFailed(imageUri, view, reason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                if (listener != null) listener.onLoadingComplete(imageUri, view, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {
                if (listener != null) listener.onLoadingCancelled(imageUri, view);
            }
        };
        show(uri, cacheKey, unseen, size, quiet, holder);
    }

    private void show(String uri, String cacheKey, ImageView view, ImageSize size, DisplayImageOptions options,
            ImageLoadingListener listener) {
        checkInited();
        if (options == null) {
            options = configuration.defaultDisplayImageOptions;
        }
        if (listener == null) {
            listener = new SimpleImageLoadingListener();
        }

        if (uri == null || uri.length() == 0) {
            engine.cancelDisplayTaskFor(view);
            listener.onLoadingStarted(uri, view);
            if (options.shouldShowImageForEmptyUri()) {
                view.setImageResource(options.getImageForEmptyUri());
            } else {
                view.setImageDrawable(null);
            }
            listener.onLoadingComplete(uri, view, null);
            return;
        }

        if (size == null) {
            size = ImageSizeUtils.defineTargetSizeForView(view,
                    configuration.maxImageWidthForMemoryCache, configuration.maxImageHeightForMemoryCache);
        }
        String key = MemoryCacheUtil.generateKey(cacheKey == null || cacheKey.length() == 0 ? uri : cacheKey, size);
        engine.prepareDisplayTaskFor(view, key);
        listener.onLoadingStarted(uri, view);

        Handler handler = options.getHandler() != null ? options.getHandler() : new Handler(Looper.getMainLooper());
        ImageLoadingInfo info = new ImageLoadingInfo(uri, view, size, key, options, listener, engine.getLockForUri(uri));
        Bitmap cached = configuration.memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            if (options.shouldPostProcess()) {
                engine.submit(new ProcessAndDisplayImageTask(engine, cached, info, handler));
            } else {
                options.getDisplayer().display(cached, view, LoadedFrom.MEMORY_CACHE);
                listener.onLoadingComplete(uri, view, cached);
            }
            return;
        }

        if (options.shouldShowStubImage()) {
            view.setImageResource(options.getStubImage());
        } else if (options.isResetViewBeforeLoading()) {
            view.setImageDrawable(null);
        }
        engine.submit(new LoadAndDisplayImageTask(engine, info, handler));
    }

    private void checkInited() {
        if (configuration == null) {
            throw new IllegalStateException("ImageLoader must be given a configuration (init) before use");
        }
    }
}
