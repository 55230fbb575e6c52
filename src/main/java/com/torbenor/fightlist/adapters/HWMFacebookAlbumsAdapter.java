/*
 * Lists Facebook albums as rows with a cover image, an auto-resizing title and a bottom separator,
 * followed by one blank spacer row. populateList turns non-null JSON objects into album cells and
 * appends the spacer. getView dispatches on the item kind and reuses recycled rows through a
 * holder in the tag. It then fills the title and starts an async cover download. Finally,
 * addBorder sets the row and separator heights according to what follows the row. The album's JSON
 * object is also the image tag, so a late download can tell whether the row still shows that
 * album.
 */
package com.torbenor.fightlist.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIPlayerImage;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMImageAsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HWMFacebookAlbumsAdapter extends BaseAdapter {

    private Context context;
    private List<HWMFacebookAlbumsItem> items = new ArrayList<>();
    /**
     * Refreshed from the parent's density on each getView; the cell builders and addBorder use it
     * afterwards.
     */
    private float dp;
    /**
     * Row height in dp for album rows and the spacer row's height.
     */
    private static final float CELL_DEFAULT_HEIGHT = 50, CELL_SPACE_HEIGHT = 40;

    public HWMFacebookAlbumsAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Clears and refills the items without notifying the adapter. The spacer is appended only when
     * the input is non-empty, so an empty list yields zero rows rather than a lone spacer.
     */
    public void populateList(List<JSONObject> data) {
        items.clear();

        if (data.size() > 0) {
            for (JSONObject obj : data) {
                if (obj == null) {
                    continue;
                } else {
                    items.add(new HWMFacebookAlbumsDefaultCell(obj));
                }
            }
            // Putting the spacer last makes the final album row the one followed by a spacer,
            // which gives it the big border.
            items.add(new HWMSpaceCell());
        }
    }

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
        HWMFacebookAlbumsItem item = items.get(position);

        if (item instanceof HWMSpaceCell){
            cell = getCellSpaceView(convertView);
        }
        else{
            cell = getCellDefaultView((HWMFacebookAlbumsDefaultCell) item, convertView);
        }

        return cell;
    }

    /**
     * Built anew on every call and never given a holder. If a recycled spacer is later passed to
     * getCellDefaultView, getHolderFromView returns null and a full row is rebuilt.
     */
    private View getCellSpaceView(View convertView) {
        LinearLayout listContainer = new LinearLayout(context);
        listContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (CELL_SPACE_HEIGHT * dp)));
        return listContainer;
    }

    public View getCellDefaultView(final HWMFacebookAlbumsDefaultCell item, View convertView) {
        // Get Cell Holder
        View cell = convertView;
        HWMFacebookAlbumsDefaultCellHolder cellHolder = getHolderFromView(cell);

        if (cell == null || cellHolder == null) {
            // Create Layout Objects Structure
            LinearLayout cellLayout = new LinearLayout(context);
            cellLayout.setOrientation(LinearLayout.VERTICAL);
            cellLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // This starting height is overwritten by addBorder on every bind.
            cellLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT * dp)));


            LinearLayout parentLayout = new LinearLayout(context);
            parentLayout.setOrientation(LinearLayout.HORIZONTAL);
            parentLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (5 * dp), (int) (0 * dp));
            cellLayout.addView(parentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams((int) (50 * dp), LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout imageLayout = new LinearLayout(context);
            imageLayout.setOrientation(LinearLayout.VERTICAL);
            parentLayout.addView(imageLayout, imageLayoutParams);

            // Weight 100 against the zero-width, zero-weight replacement layout gives the text
            // column all remaining width, while the replacement stays 0 px wide.
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100);
            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.HORIZONTAL);
            parentLayout.addView(textLayout, textLayoutParams);

            LinearLayout.LayoutParams arrowReplacementLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0);
            LinearLayout arrowReplacementLayout = new LinearLayout(context);
            arrowReplacementLayout.setOrientation(LinearLayout.VERTICAL);
            parentLayout.addView(arrowReplacementLayout, arrowReplacementLayoutParams);


            LinearLayout.LayoutParams albumImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView albumImageView = new ImageView(context);
            albumImageView.setLayoutParams(albumImageParams);
            albumImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            albumImageView.setAdjustViewBounds(true);
            albumImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLayout.addView(albumImageView);

            // The title starts at 19 and may shrink to 12 to fit at most two lines.
            HWMAutoResizeTextView textView = new HWMAutoResizeTextView(context);
            textView.setTextSize(19);
            textView.setMaxLines(2);
            textView.setMinTextSize(12);
            textView.setTextColor(ContextCompat.getColor(context, R.color.black));
            textView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding((int) (10 * dp),0,0,0);
            textLayout.addView(textView,new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            LinearLayout bottomCellCutOut = new LinearLayout(context);
            bottomCellCutOut.setOrientation(LinearLayout.HORIZONTAL);
            bottomCellCutOut.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            // Starts as a thin line; addBorder resets its height on each bind.
            cellLayout.addView(bottomCellCutOut, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));

            cellHolder = new HWMFacebookAlbumsDefaultCellHolder();
            cellHolder.parentListLayout = cellLayout;
            cellHolder.separatorLayout = bottomCellCutOut;
            cellHolder.albumImageView = albumImageView;
            cellHolder.titleTextView = textView;
            cell = cellLayout;
            cell.setTag(cellHolder);
        }

        setCellHolderDatas(cellHolder, item);
        addBorder(cellHolder, item);

        return cell;
    }

    private void setCellHolderDatas(final HWMFacebookAlbumsAdapter.HWMFacebookAlbumsDefaultCellHolder cellHolder, HWMFacebookAlbumsDefaultCell item) {
        final JSONObject data = item.data;

        if (data != null) {
            cellHolder.titleTextView.setText(data.optString("name"));
            // Clears the previous cover so a recycled row does not show another album's image
            // while loading.
            cellHolder.albumImageView.setImageDrawable(null);
            // The JSON object itself is the tag, and the download callback compares it by
            // identity.
            cellHolder.albumImageView.setTag(data);

            try {
                //Getting Facebook Token
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Without a token the title still shows, but the image stays empty.
                if (accessToken == null) {
                    return;
                }
                String token = accessToken.getToken();

                URL url = new URL(String.format("https://graph.facebook.com/%s/picture?type=album&access_token=%s", data.optString("id"), token));

                new HWMImageAsyncTask(url, new HWMIPlayerImage() {
                    @Override
                    public void setImageBitmap(Bitmap bitmap) {
                        // The bitmap is applied only if the row still holds this exact JSON
                        // object; otherwise the row was rebound and the bitmap is dropped.
                        if (cellHolder.albumImageView.getTag() == data) {
                            cellHolder.albumImageView.setImageBitmap(bitmap);
                        }
                    }
                }).execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

    }

    private HWMFacebookAlbumsDefaultCellHolder getHolderFromView(View convertView) {
        HWMFacebookAlbumsDefaultCellHolder cellHolder = null;

        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof HWMFacebookAlbumsDefaultCellHolder) {
                cellHolder = (HWMFacebookAlbumsDefaultCellHolder) tag;
            }
        }

        return cellHolder;
    }

    private void addBorder(final HWMFacebookAlbumsAdapter.HWMFacebookAlbumsDefaultCellHolder cellHolder, HWMFacebookAlbumsDefaultCell item) {

        // The casts hold because the row was given AbsListView params and the separator
        // LinearLayout params when they were built.
        AbsListView.LayoutParams cellLayoutParams = (AbsListView.LayoutParams) cellHolder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams) cellHolder.separatorLayout.getLayoutParams();

        // With the big border, the separator is 4 dp and the row 54 dp, so the weighted content
        // area keeps 50 dp. Otherwise the separator is 0.5 dp inside a 50 dp row, leaving 49.5 dp.
        if (ShouldDisplayBigBorder(item)) {
            separatorLayoutParams.height = (int) (4 * dp);
            cellLayoutParams.height = (int) (54 * dp);
        } else {
            separatorLayoutParams.height = (int) (0.5 * dp);
            cellLayoutParams.height = (int) (CELL_DEFAULT_HEIGHT * dp);
        }

        // The adjusted params are set back so the new heights take effect on the next layout.
        cellHolder.parentListLayout.setLayoutParams(cellLayoutParams);
        cellHolder.separatorLayout.setLayoutParams(separatorLayoutParams);
    }

    /**
     * True when the item is last or the next item is a spacer; an item not in the list gives
     * false. For example, items [A, B, C, spacer] give true only for C, whose next index 3 is the
     * spacer. indexOf scans linearly and matches by identity, because these classes do not
     * override equals.
     */
    private boolean ShouldDisplayBigBorder(HWMFacebookAlbumsItem item) {
        if (items.indexOf(item) != -1) {
            if (items.indexOf(item) == items.size() - 1) {
                return true;
            } else {
                return (items.get(items.indexOf(item) + 1) instanceof HWMSpaceCell) ? true : false;
            }
        }

        return false;
    }

    // Nested Types
    public class HWMFacebookAlbumsItem{

    }

    /**
     * Marker type for the blank row that getView renders through getCellSpaceView.
     */
    private class HWMSpaceCell extends HWMFacebookAlbumsItem{

    }

    /**
     * Wraps one album's JSON object, whose "name" and "id" fields fill the row.
     */
    public class HWMFacebookAlbumsDefaultCell extends HWMFacebookAlbumsItem {
        public JSONObject data = new JSONObject();

        public HWMFacebookAlbumsDefaultCell(JSONObject data){
            this.data = data;
        }
    }

    /**
     * Kept in the row's tag so a recycled row's views can be rebound and resized without
     * rebuilding.
     */
    static class HWMFacebookAlbumsDefaultCellHolder {
        LinearLayout parentListLayout, separatorLayout;
        ImageView albumImageView;
        TextView titleTextView;
    }

}
