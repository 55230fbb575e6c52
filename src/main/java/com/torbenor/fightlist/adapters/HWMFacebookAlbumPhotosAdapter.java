/*
 * Shows the photos of a Facebook album as square image cells, one per non-null JSON object. Each
 * cell is sized from the screen width and filled by an async download of that photo's picture,
 * using the current Facebook access token. populateList rebuilds the items. getView reuses a
 * recycled ImageView through the holder in its tag, after clearing its old bitmap. The photo id
 * stored as the view's tag lets a late download see that its view was recycled for another photo
 * and drop the bitmap.
 */
package com.torbenor.fightlist.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIPlayerImage;
import com.torbenor.fightlist.utility.HWMImageAsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HWMFacebookAlbumPhotosAdapter extends BaseAdapter {

    private Context context;
    private List<HWMFacebookAlbumPhotosItem> items = new ArrayList<>();
    /**
     * Refreshed from the parent's density on every getView; the cell builders read it, so they
     * depend on getView running first.
     */
    private float dp;
    private static final float CELL_DEFAULT_HEIGHT = 50, CELL_SPACE_HEIGHT = 40;

    // Public Methods
    public HWMFacebookAlbumPhotosAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Rebuilds the items from scratch and skips null entries, so an empty input leaves zero cells.
     * It does not notify the adapter, and a null list would throw.
     */
    public void populateList(List<JSONObject> data) {
        items.clear();

        if (data.size() > 0) {
            for (JSONObject obj : data) {
                if (obj == null) {
                    continue;
                } else {
                    items.add(new HWMFacebookAlbumPhotosDefaultCell(obj));
                }
            }
        }
    }

    // BaseAdapter Methods
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell;
        dp = parent.getResources().getDisplayMetrics().density;
        HWMFacebookAlbumPhotosItem item = items.get(position);

        if (item instanceof HWMSpaceCell){
            cell = getCellSpaceView(convertView);
        }
        else{
            cell = getCellDefaultView((HWMFacebookAlbumPhotosDefaultCell) item, convertView);
        }

        return cell;
    }

    // Private Methods
    private View getCellSpaceView(View convertView) {
        LinearLayout listContainer = new LinearLayout(context);
        listContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (CELL_SPACE_HEIGHT * dp)));
        return listContainer;
    }

    public View getCellDefaultView(final HWMFacebookAlbumPhotosDefaultCell item, View convertView) {
        // Get Cell Holder
        View cell = convertView;
        // Yields null for a missing view or a view whose tag is not a photo holder; in that case a
        // new ImageView is built.
        HWMFacebookAlbumPhotosDefaultCellHolder cellHolder = getHolderFromView(cell);

        if (cell == null || cellHolder == null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Cell side in dp is the screen width in dp minus 25, divided by 4. For example, 1080
            // px at density 2.75 is about 392.7 dp; minus 25 gives 367.7, and a quarter of that is
            // about 91.9 dp, so the cell is 252 px square.
            double width = (((size.x / dp) - 25) / 4);

            //Creating Image
            ImageView photo = new ImageView(context);
            photo.setLayoutParams(new AbsListView.LayoutParams((int) (width * dp), (int) (width * dp)));
            photo.setAdjustViewBounds(true);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photo.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));

            // Create the Holder
            cellHolder = new HWMFacebookAlbumPhotosDefaultCellHolder();
            cellHolder.albumPhotoImageView = photo;

            cell = photo;
            cell.setTag(cellHolder);
        }

        setCellHolderDatas(cellHolder, item);

        return cell;
    }

    private void setCellHolderDatas(final HWMFacebookAlbumPhotosAdapter.HWMFacebookAlbumPhotosDefaultCellHolder cellHolder, final HWMFacebookAlbumPhotosDefaultCell item) {
        final JSONObject data = item.data;

        if (data != null) {
            try {
                // The tag is set before the token check, so it always names the photo this view
                // currently shows.
                cellHolder.albumPhotoImageView.setTag(data.optString("id"));

                //Getting Facebook Token
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Without a token no download starts, and the cell shows only its background
                // colour.
                if (accessToken == null) {
                    return;
                }
                String token = accessToken.getToken();

                URL url = new URL(String.format("https://graph.facebook.com/%s/picture?type=album&access_token=%s", data.optString("id"), token));

                new HWMImageAsyncTask(url, new HWMIPlayerImage() {
                    @Override
                    public void setImageBitmap(Bitmap bitmap) {
                        //To avoid that when the scrollView recycle the view, the Bitmap can be shown in wrong view, Checks the tag..
                        if (cellHolder.albumPhotoImageView.getTag() != null && !cellHolder.albumPhotoImageView.getTag().equals(data.optString("id"))) {
                            return;
                        }
                        cellHolder.albumPhotoImageView.setImageBitmap(bitmap);
                    }
                }).execute();
            } catch (MalformedURLException e) {
                // A bad URL is only logged, and the cell stays empty.
                e.printStackTrace();
            }
        }
    }

    private HWMFacebookAlbumPhotosDefaultCellHolder getHolderFromView(View convertView) {
        HWMFacebookAlbumPhotosDefaultCellHolder cellHolder = null;

        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof HWMFacebookAlbumPhotosDefaultCellHolder) {
                cellHolder = (HWMFacebookAlbumPhotosDefaultCellHolder) tag;
                //If another thread was executed, the image will be modified, so its necessary to clear the current image..
                cellHolder.albumPhotoImageView.setImageBitmap(null);
            }
        }

        return cellHolder;
    }

    // Nested Types
    private class HWMSpaceCell extends HWMFacebookAlbumPhotosItem {

    }

    /**
     * Wraps one photo's JSON object; the constructor replaces the default empty object with the
     * given one.
     */
    public class HWMFacebookAlbumPhotosDefaultCell extends HWMFacebookAlbumPhotosItem {
        public JSONObject data = new JSONObject();

        public HWMFacebookAlbumPhotosDefaultCell(JSONObject data) {
            super();
            this.data = data;
        }
    }

    public class HWMFacebookAlbumPhotosItem {

    }

    /**
     * Stored in the ImageView's tag so recycled cells can be recognised and reused.
     */
    static class HWMFacebookAlbumPhotosDefaultCellHolder {
        ImageView albumPhotoImageView;
    }

}
