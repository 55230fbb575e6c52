package com.torbenor.fightlist.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.torbenor.fightlist.interfaces.HWMIPlayerImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image in the background and hands the bitmap to iPlayerImage on the UI thread. A
 * failed download or undecodable data hands over null.
 */
public class HWMImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private final URL url;
    private final HWMIPlayerImage iPlayerImage;

    public HWMImageAsyncTask(URL url, HWMIPlayerImage iPlayerImage) {
        this.url = url;
        this.iPlayerImage = iPlayerImage;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try (InputStream inputStream = url.openStream()) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            Log.d("HWMImageAsyncTask", e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (iPlayerImage != null) {
            iPlayerImage.setImageBitmap(bitmap);
        }
    }
}
