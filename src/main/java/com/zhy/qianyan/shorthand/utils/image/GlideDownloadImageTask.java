/*
 * Downloads the image at the first URL argument with Glide at its original size on the AsyncTask
 * background thread, then reports the file or a failure to a FileListener on the main thread.
 * doInBackground returns the File or null, and onPostExecute maps null to onFail.
 */
package com.zhy.qianyan.shorthand.utils.image;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class GlideDownloadImageTask extends AsyncTask<String, Void, File> {

    private final Context context;
    private FileListener mListener;

    public GlideDownloadImageTask(Context context, FileListener listener) {
        this.context = context;
        mListener = listener;
    }

    @Override
    protected File doInBackground(String... params) {
        String url = params[0];
        try {
            // get() blocks until the download ends, which is allowed here because this runs off
            // the main thread.
            return Glide.with(context)
                    .load(url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (Exception e) {
            // Every failure is turned into null, which leads to onFail.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            mListener.onFail();
        }else {
            mListener.onSuccess(file);
        }
    }
}
