/*
 * Reads one bitmap by file name through Utils.readBitmap off the main thread and sets it on the
 * given image view when done, with no caching, cancelling or fade.
 */
package com.meldaro.kidsbrowser.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.meldaro.kidsbrowser.utils.Utils;

public class ReadImageTask extends AsyncTask<Void, Void, Bitmap> {
    public ImageView getImageView() {
        return mImageView;
    }

    private ImageView mImageView;
    private Context mContext;
    private String mImageFileName;

    public ReadImageTask(String imageFileName, ImageView imageVeiw) {
        mImageView = imageVeiw;
        mImageFileName = imageFileName;
        // The context is taken from the view up front, so the background read needs nothing else
        // from the view.
        mContext = imageVeiw.getContext();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return Utils.readBitmap(mContext, mImageFileName);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

}
