package com.fenvafen.filemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Thumbnail loader for the rows of FileManager.FileListAdapter. download() is given the full path
 * of a local image file and the row's icon ImageView: the file is decoded on a background thread,
 * scaled down to icon size, and then set into the view on the UI thread. Until then the view keeps
 * the placeholder the adapter set before the call (R.drawable.type_image).
 * <p>
 * Thumbnails are kept in a small memory cache shared by all instances (every listing builds a new
 * adapter), keyed by path, modification time and size, so a row that scrolls back in or a folder
 * that is listed again shows its thumbnail at once, and a changed file is decoded again.
 * <p>
 * List rows are recycled: when the view has been given another path, or another icon, by the time
 * a decode finishes, the result only goes into the cache and the view is left alone. A file that
 * cannot be decoded keeps the placeholder.
 * <p>
 * download() must be called on the UI thread, as getView() is.
 */
public class ImageDownloader {

    private static final String TAG = "ImageDownloader";

    /** Longest side of a thumbnail, in dp. */
    private static final int THUMBNAIL_SIZE_DP = 64;

    /** At most 1/16 of the heap and never more than 4 MB of thumbnails are cached. */
    private static final int CACHE_MAX_BYTES =
            (int) Math.min(Runtime.getRuntime().maxMemory() / 16, 4 * 1024 * 1024);

    private static final LruCache<String, Bitmap> s_cache = new LruCache<String, Bitmap>(CACHE_MAX_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** Two decoder threads are enough for a list; they are daemons so they never keep the process alive. */
    private static final ExecutorService s_executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        private int m_count = 0;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG + "-" + (++m_count));
            t.setDaemon(true);
            return t;
        }
    });

    private static final Handler s_mainHandler = new Handler(Looper.getMainLooper());

    /** The request each view waits for. Only touched on the UI thread. */
    private final Map<ImageView, Request> m_pending = new WeakHashMap<ImageView, Request>();

    public ImageDownloader() {
    }

    /**
     * Shows the thumbnail of the local image file at path in imageView: at once from the cache,
     * otherwise after a background decode. A null path only cancels what the view waited for.
     */
    public void download(String path, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Request previous = m_pending.remove(imageView);
        if (path == null) {
            if (previous != null) {
                previous.cancel();
            }
            return;
        }

        File file = new File(path);
        String key = path + "|" + file.lastModified() + "|" + file.length();

        Bitmap cached = s_cache.get(key);
        if (cached != null) {
            if (previous != null) {
                previous.cancel();
            }
            imageView.setImageBitmap(cached);
            return;
        }

        // getView() is called several times for the same row; the decode already running for it
        // is kept instead of starting another one.
        if (previous != null) {
            if (previous.m_key.equals(key) && previous.m_placeholder == imageView.getDrawable()) {
                m_pending.put(imageView, previous);
                return;
            }
            previous.cancel();
        }

        float density = imageView.getResources().getDisplayMetrics().density;
        int size = Math.max(1, Math.round(THUMBNAIL_SIZE_DP * density));
        Request request = new Request(path, key, size, imageView);
        m_pending.put(imageView, request);
        request.m_future = s_executor.submit(request);
    }

    /**
     * Decodes path so that its longer side is at most size pixels, keeping the aspect ratio.
     * Returns null when the file is missing or is not an image that BitmapFactory can read.
     */
    static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        // Power-of-two sampling first, so a large photo is never decoded at full size.
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longest / (sample * 2) >= size) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int decodedLongest = Math.max(width, height);
        if (decodedLongest > size) {
            int newWidth = Math.max(1, (int) ((long) width * size / decodedLongest));
            int newHeight = Math.max(1, (int) ((long) height * size / decodedLongest));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /** One decode for one view: runs on a decoder thread, delivers on the UI thread. */
    private final class Request implements Runnable {
        final String m_path;
        final String m_key;
        final int m_size;
        final WeakReference<ImageView> m_view;
        /** The view's drawable when the request was made; another drawable means the row was reused. */
        final Drawable m_placeholder;
        Future<?> m_future;

        Request(String path, String key, int size, ImageView view) {
            m_path = path;
            m_key = key;
            m_size = size;
            m_view = new WeakReference<ImageView>(view);
            m_placeholder = view.getDrawable();
        }

        void cancel() {
            if (m_future != null) {
                m_future.cancel(false);
            }
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Bitmap bitmap = null;
            try {
                bitmap = decodeThumbnail(m_path, m_size);
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "out of memory decoding " + m_path);
            } catch (Exception e) {
                Log.d(TAG, "cannot decode " + m_path + ": " + e);
            }
            if (bitmap != null) {
                s_cache.put(m_key, bitmap);
            }
            final Bitmap result = bitmap;
            s_mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(result);
                }
            });
        }

        private void deliver(Bitmap bitmap) {
            ImageView view = m_view.get();
            if (view == null || m_pending.get(view) != this) {
                return;
            }
            m_pending.remove(view);
            if (bitmap != null && view.getDrawable() == m_placeholder) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
