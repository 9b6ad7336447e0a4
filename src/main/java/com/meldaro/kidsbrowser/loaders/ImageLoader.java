/*
 * Loads bitmaps into image views on background tasks and keeps recently read ones in a shared
 * in-memory cache keyed by file name. loadImage first cancels any pending task for the same view,
 * so a reused view ends up with only the latest request's bitmap. Each task checks the cache and
 * otherwise reads the file. Back on the main thread it updates the cache, sets the bitmap, removes
 * itself from the task list and fades in images that were freshly read. clear empties both the
 * cache and the task list.
 */
package com.meldaro.kidsbrowser.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.meldaro.kidsbrowser.utils.L;
import com.meldaro.kidsbrowser.utils.Utils;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {

    /**
     * Single instance, created lazily by getInstance.
     */
    private static ImageLoader imageLoader;

    /**
     * Number of bitmaps above which half of the cache is dropped.
     */
    private int mCacheSize = 20;
    private ConcurrentHashMap<String, Bitmap> mCache = new ConcurrentHashMap<>();
    private ArrayList<ReadImageTask> mReadImageTasks = new ArrayList<>();

    public static ImageLoader getInstance() {
        if (imageLoader == null) {
            L.e("ImageLoader.getInstance");
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    public void loadImage(ImageView imageView, String path) {
        cancel(imageView);
        ReadImageTask readImageTask = new ReadImageTask(path, imageView);
        mReadImageTasks.add(readImageTask);
        Utils.executeTask(readImageTask);
    }

    private void cancel(ImageView imageView) {
        L.e("mReadImageTasks.size() " + mReadImageTasks.size());
        // The index advances only when nothing is removed, because a removal shifts the next task
        // into slot i.
        for (int i = 0; i < mReadImageTasks.size();) {
            if (mReadImageTasks.get(i).getImageView() == imageView) {
                if (mReadImageTasks.get(i).getImageView().getAnimation() != null)
                    mReadImageTasks.get(i).getImageView().getAnimation().cancel();
                // A cancelled AsyncTask skips onPostExecute, so the old request can no longer
                // overwrite the view.
                mReadImageTasks.get(i).cancel(true);
                mReadImageTasks.remove(i);
            } else
                i++;
        }
    }

    public void clear() {
        mCache.clear();
        mReadImageTasks.clear();
    }

    private class ReadImageTask extends AsyncTask<Void, Void, Bitmap> {
        public ImageView getImageView() {
            return mImageView;
        }

        private ImageView mImageView;
        private Context mContext;
        private String mImageFileName;
        private boolean inCache;

        public ReadImageTask(String imageFileName, ImageView imageView) {
            mImageView = imageView;
            mImageFileName = imageFileName;
            mContext = mImageView.getContext();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            // The map is read here off the main thread and written in onPostExecute on it; a
            // ConcurrentHashMap allows both.
            Bitmap bitmap = mCache.get(mImageFileName);
            if (bitmap == null)
                bitmap = Utils.readBitmap(mContext, mImageFileName);
            else
                inCache = true;
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Drop half of the cached bitmaps once the cache grows past its limit
            if (!inCache)
                if (mCache.size() > mCacheSize) {
                    Set<String> keys = mCache.keySet();
                    int count = 0;
                    for (String key : keys) {
                        // Removes the first keys in iteration order. With a limit of 20 and 21
                        // entries, 10 keys go and the 11th stops the loop, leaving 11.
                        if (++count > mCacheSize / 2)
                            break;
                        mCache.remove(key);
                    }
                }
            if (!inCache)
                if (bitmap != null) {
                    mCache.put(mImageFileName, bitmap);
                } else {
                    mCache.remove(mImageFileName);
                }

            L.e("ReadImageTask.onPostExecute");

            mImageView.setImageBitmap(bitmap);
            mReadImageTasks.remove(this);

            // Only bitmaps read from storage fade in over 200 ms; cached ones appear at once.
            if (!inCache) {
                AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
                animation.setDuration(200);
                mImageView.startAnimation(animation);
            }
        }

    }
}
