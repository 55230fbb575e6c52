/*
 * Supplies a list view with two fixed rows built entirely in code: a blank spacer followed by a
 * single mail invite row, described by a JSON object holding a type number, a title string
 * resource, an icon string resource and an image id. getView stores the screen density in the
 * shared dp field before any sizing, then builds a spacer or a default row. Default rows keep a
 * holder in their tag so a recycled tagged view is refilled rather than rebuilt. Each bind sets
 * the title and icon text and lets addBorder pick a thick separator for the last row or one before
 * a spacer, otherwise a thin one.
 */
package com.torbenor.fightlist.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HWMInviteFriendsAdapter extends BaseAdapter {

    /**
     * Heights in dp, turned into pixels by multiplying with dp; at density 1.5 the spacer is 60 px
     * and a row 75 px.
     */
    private static final float CELL_DEFAULT_HEIGHT = 50;
    private static final float CELL_SPACE_HEIGHT = 40;
    // used for rescaling size and margins against the density of the device screen
    private float dp;

    private Context context;

    /**
     * References to one built row's views, kept as the row's tag so a recycled row can be rebound
     * without building its views again.
     */
    static class HWMInviteFriendsDefaultCellHolder {
        LinearLayout parentListLayout;
        LinearLayout separatorLayout;
        TextView iconTextView;
        ImageView iconImageView;
        TextView titleTextView;
    }

    public class HWMInviteFriendsAdapterItem {}

    public class HWMInviteFriendsDefaultCell extends HWMInviteFriendsAdapterItem {

        /**
         * Stays -1 only when the JSON holds -1 for inviteFriendsType; a missing key reads as 0
         * through optInt.
         */
        public int cellDetailType = -1;
        JSONObject data = new JSONObject();

        public HWMInviteFriendsDefaultCell(JSONObject jsonData) {
            super();
            data = jsonData;
            if (-1 != jsonData.optInt("inviteFriendsType"))
                cellDetailType = jsonData.optInt("inviteFriendsType");
        }
    }

    private class HWMSpaceCell extends HWMInviteFriendsAdapterItem {}

    /**
     * Display order of the rows; an item's index here also decides its border in
     * ShouldDisplayBigBorder.
     */
    private List<HWMInviteFriendsAdapterItem> items = new ArrayList<>();

    public HWMInviteFriendsAdapter(Context c) {
        context = c;
        // The list is filled before the adapter is attached, so getCount is right from the first
        // layout.
        populateList();
    }

    public void populateList() {
        // Clearing first keeps a repeated call from adding duplicate rows.
        items.clear();

        // Type 3 goes to cellDetailType, the icon id is shown as text, and the image id -1 means
        // no image.
        JSONObject itemInviteFriends = createJsonObject(3, R.string.kInviteMail, R.string.fa_enveloppe, -1);

        // The spacer comes first, so the invite row is the last item and always gets the thick
        // separator.
        items.add(new HWMSpaceCell());
        items.add(new HWMInviteFriendsDefaultCell(itemInviteFriends));
    }

    /**
     * Writes the four values under the keys setCellHolderDatas reads back; if put throws, the
     * partly filled object is still returned.
     */
    private JSONObject createJsonObject(int inviteFriendsType, int titleId, int iconId, int imageId) {
        JSONObject item = new JSONObject();
        try {
            item.put("inviteFriendsType", inviteFriendsType);
            item.put("inviteFriendsTitleId", titleId);
            item.put("inviteFriendsIcon", iconId);
            item.put("inviteFriendsImageId", imageId);
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // With no other key available, the position is used as the row id.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read on every call because each pixel size below and in addBorder depends on it.
        dp = parent.getResources().getDisplayMetrics().density;
        HWMInviteFriendsAdapterItem item = items.get(position);
        View rowView = null;

        // Any non-spacer item is cast to HWMInviteFriendsDefaultCell, so the list must hold only
        // these two kinds.
        if (item instanceof  HWMSpaceCell) {
            rowView = getCellSpaceView(convertView);
        } else {
            rowView = getCellDefaultView((HWMInviteFriendsDefaultCell)item, convertView);
        }

        return rowView;
    }

    private View getCellSpaceView(View convertView) {
        LinearLayout cell = new LinearLayout(context);
        // Always a fresh, untagged view; a default row handed this view later finds no holder and
        // builds its own.
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(CELL_SPACE_HEIGHT * dp)));
        return cell;
    }

    public View getCellDefaultView(HWMInviteFriendsDefaultCell item, View convertView) {

        View rowView = convertView;
        HWMInviteFriendsDefaultCellHolder holder = null;

        if (rowView != null) {
            Object cellHolder = rowView.getTag();
            // Only a tag of the holder type marks the view as a reusable default row; a spacer
            // view has none.
            if (cellHolder != null && cellHolder instanceof  HWMInviteFriendsDefaultCellHolder)
                holder = (HWMInviteFriendsDefaultCellHolder)cellHolder;
        }

        // Builds the row when nothing reusable came in: a vertical cell with a weighted content
        // area on top and the separator below it.
        if (convertView == null || holder == null) {
            // parent container
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(CELL_DEFAULT_HEIGHT * dp)));

            LinearLayout containerViews = new LinearLayout(context);
            containerViews.setOrientation(LinearLayout.HORIZONTAL);
            containerViews.setPadding((int)(0 * dp), (int)(2 * dp), (int)(5 * dp), (int)(2 * dp));
            // Height 0 and weight 1 give the content area all height left after the separator.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0 ,1.0f);
            cell.addView(containerViews, params);
            // icon container
            LinearLayout iconContainer = new LinearLayout(context);
            iconContainer.setOrientation(LinearLayout.VERTICAL);
            containerViews.addView(iconContainer, new LinearLayout.LayoutParams(0, AbsListView.LayoutParams.MATCH_PARENT, 15.0f));

            // title container
            LinearLayout titleContainer = new LinearLayout(context);
            titleContainer.setOrientation(LinearLayout.HORIZONTAL);
            // With zero widths and weights 15 and 85, the icon takes 15% and the title 85% of the
            // row width.
            containerViews.addView(titleContainer, new LinearLayout.LayoutParams(0, AbsListView.LayoutParams.MATCH_PARENT, 85.0f));

            // final container
            LinearLayout arrowContainer = new LinearLayout(context);
            arrowContainer.setOrientation(LinearLayout.VERTICAL);
            // Width 0 and weight 0 leave this container with no width at all.
            containerViews.addView(arrowContainer, new LinearLayout.LayoutParams(0, AbsListView.LayoutParams.MATCH_PARENT, 0.0f));

            // icon ImageView default container
            ImageView iconImageView = new ImageView(context);
            iconImageView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

            // icon TextView container
            TextView iconTextView = new TextView(context);
            iconTextView.setTextSize(24);
            iconTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            iconTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            iconTextView.setGravity(Gravity.CENTER);
            iconTextView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            iconContainer.addView(iconTextView);

            // title TextView container
            TextView titleTextView = new TextView(context);
            titleTextView.setTextSize(19);
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            titleTextView.setGravity(Gravity.CENTER_VERTICAL);
            titleTextView.setPadding((int)(0 * dp), 0, 0, 0);
            LinearLayout.LayoutParams titleparams = new LinearLayout.LayoutParams(0, AbsListView.LayoutParams.MATCH_PARENT, 1.0f);
            titleContainer.addView(titleTextView, titleparams);

            // separator
            LinearLayout separator = new LinearLayout(context);
            separator.setOrientation(LinearLayout.HORIZONTAL);
            separator.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            // Initial 0.5 dp height; addBorder replaces it on every bind, and (int) truncation
            // turns 0.5 × 3.0 = 1.5 into 1 px.
            cell.addView(separator, new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(0.5 * dp)));

            // holder
            holder = new HWMInviteFriendsDefaultCellHolder();
            holder.parentListLayout = cell;
            holder.separatorLayout = separator;
            holder.iconImageView = iconImageView;
            holder.iconTextView = iconTextView;
            holder.titleTextView = titleTextView;

            rowView = cell;
            // The reuse check above finds this tag when the list passes the view back.
            rowView.setTag(holder);
        }
        // Both new and recycled rows are rebound here, so all per-row values must be set on each
        // call.
        setCellHolderDatas(holder, item);
        // tweaks on the border
        addBorder(holder, item);

        return rowView;
    }

    private void setCellHolderDatas(HWMInviteFriendsDefaultCellHolder holder, HWMInviteFriendsDefaultCell item) {
        // Without data the row keeps its previous text.
        if (item.data == null)
            return;
        int inviteFriendsTitleId = item.data.optInt("inviteFriendsTitleId");
        int inviteFriendsIcon = item.data.optInt("inviteFriendsIcon");
        // Values are string or drawable resource ids; only an explicit -1 skips one, as a missing
        // key reads as 0.
        int inviteFriendsImageId = item.data.optInt("inviteFriendsImageId");

        if (inviteFriendsTitleId != (-1) && holder.titleTextView != null)
            holder.titleTextView.setText(inviteFriendsTitleId);
        // The icon glyph takes precedence: the image resource is applied only when the icon id is
        // -1.
        if (inviteFriendsIcon != (-1) && holder.iconTextView != null)
            holder.iconTextView.setText(inviteFriendsIcon);
        else if (inviteFriendsImageId != (-1) && holder.iconImageView != null)
            holder.iconImageView.setImageResource(inviteFriendsImageId);
    }

    private void addBorder(HWMInviteFriendsDefaultCellHolder holder, HWMInviteFriendsAdapterItem item) {

        // The cell carries AbsListView params and the separator LinearLayout params, as set when
        // the row was built; both are edited in place and set again to trigger layout.
        AbsListView.LayoutParams cellViewParams = (AbsListView.LayoutParams) holder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams) holder.separatorLayout.getLayoutParams();

        // At density 2.0 the thick case gives an 8 px line in a 108 px cell, keeping the 100 px
        // content height; the thin case gives a 1 px line in a 100 px cell.
        if (ShouldDisplayBigBorder(item)) {
            separatorParams.height = (int)(4 * dp);
            cellViewParams.height = (int)((HWMInviteFriendsAdapter.CELL_DEFAULT_HEIGHT + 4) * dp);
        } else {
            separatorParams.height = (int)(0.5 * dp);
            cellViewParams.height = (int)(HWMInviteFriendsAdapter.CELL_DEFAULT_HEIGHT * dp);
        }

        holder.parentListLayout.setLayoutParams(cellViewParams);
        holder.separatorLayout.setLayoutParams(separatorParams);
    }

    private boolean ShouldDisplayBigBorder(HWMInviteFriendsAdapterItem item) {
        // indexOf relies on Object equals, so this is identity lookup; an item not in the list
        // returns -1 and falls through to a thin border.
        int posItem = items.indexOf(item);
        if (posItem != -1) {
            if (posItem == items.size() - 1) {
                return true;
            } else {
                HWMInviteFriendsAdapterItem nextItem = items.get(posItem + 1);
                // A row followed by a spacer ends a group, so it also gets the thick line.
                if (nextItem instanceof HWMSpaceCell) {
                    return true;
                }
            }
        }
        return false;
    }
}
