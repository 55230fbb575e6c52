/*
 * Supplies a list view with three fixed rows built entirely in code: a blank spacer, then a
 * Facebook row and a Twitter row, each described by a small JSON object holding a type number, a
 * title string resource and an icon string resource. getView reads the screen density into the
 * shared dp field before any sizing, then sends spacer items to getCellSpaceView and all others to
 * getCellDefaultView. Default rows are built once, with a holder kept in the view tag, and are
 * reused when the list hands back a tagged view. Every bind then refills the text, shows or hides
 * the coin bonus from the stored bonus state, and resizes the separator through addBorder, which
 * makes it thick for the last row or a row just before a spacer.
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
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HWMFollowUsAdapter extends BaseAdapter {

    /**
     * Row heights in dp; they are multiplied by dp when used, so at density 2.0 a spacer is 80 px
     * and a normal row 100 px.
     */
    private static final float CELL_DEFAULT_HEIGHT = 50;
    private static final float CELL_SPACE_HEIGHT = 40;
    // used for rescaling size and margins against the density of the device screen
    private float dp;

    private Context context;

    /**
     * Keeps references to the views of one built row so a recycled row can be refilled without
     * rebuilding it; it is stored as the row's tag and recognized by its type when the list passes
     * the row back.
     */
    static class HWMFollowUsDefaultCellHolder {
        LinearLayout parentListLayout;
        LinearLayout separatorLayout;
        TextView iconTextView;
        TextView titleTextView;
        ImageView coinImageView;
        TextView coinBonusTextView;
    }

    /**
     * Common base for list entries; getView tells the two kinds apart with instanceof.
     */
    public class HWMFollowUsAdapterItem {}

    public class HWMFollowUsDefaultCell extends HWMFollowUsAdapterItem {

        /**
         * Stays -1 only if the JSON holds -1 for FollowUsType; optInt gives 0 for a missing key,
         * so a missing type yields 0.
         */
        public int cellDetailType = -1;
        JSONObject data = new JSONObject();

        public HWMFollowUsDefaultCell(JSONObject jsonData) {
            super();
            data = jsonData;
            if (-1 != jsonData.optInt("FollowUsType"))
                cellDetailType = jsonData.optInt("FollowUsType");
        }
    }

    private class HWMSpaceCell extends HWMFollowUsAdapterItem {}

    /**
     * Entries in display order; the position here is both the adapter position and what decides
     * the border width.
     */
    private List<HWMFollowUsAdapterItem> items = new ArrayList<HWMFollowUsAdapterItem>();

    public HWMFollowUsAdapter(Context c) {
        context = c;
        // Filling the list here makes getCount correct before the list first asks for rows.
        populateList();
    }

    public void populateList() {
        // Clearing first lets populateList run again without repeating rows.
        items.clear();

        // Types 1 and 2 end up in cellDetailType; the title and icon ids are read back by
        // setCellHolderDatas when a row is bound.
        JSONObject itemFacebook = createJsonObject(1, R.string.kFollowOnFacebook, R.string.fa_facebook, -1);
        JSONObject itemTwitter = createJsonObject(2, R.string.kFollowOnTwitter, R.string.fa_twitter, -1);

        // Order matters: the leading spacer gives top space, Twitter as the last item gets the
        // thick separator, and Facebook, followed by Twitter, gets the thin one.
        items.add(new HWMSpaceCell());
        items.add(new HWMFollowUsDefaultCell(itemFacebook));
        items.add(new HWMFollowUsDefaultCell(itemTwitter));
    }

    /**
     * Packs one row's resource ids under the keys setCellHolderDatas reads; on a JSONException the
     * partly filled object is still returned.
     */
    private JSONObject createJsonObject(int followUsType, int titleId, int iconId, int iconBackgroundId) {
        JSONObject item = new JSONObject();
        try {
            item.put("FollowUsType", followUsType);
            item.put("FollowUsTitleId", titleId);
            item.put("FollowUsIcon", iconId);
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
        // Rows carry no other key, so the position serves as the id.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Refreshed on every call because every size below, including those in addBorder, is
        // scaled by it, so it must be set before either builder runs.
        dp = parent.getResources().getDisplayMetrics().density;
        HWMFollowUsAdapterItem item = items.get(position);
        View rowView = null;

        // Anything that is not a spacer is cast to the default cell type, so every other item must
        // be an HWMFollowUsDefaultCell.
        if (item instanceof  HWMSpaceCell) {
            rowView = getCellSpaceView(convertView);
        } else {
            rowView = getCellDefaultView((HWMFollowUsDefaultCell)item, convertView);
        }

        return rowView;
    }

    private View getCellSpaceView(View convertView) {
        LinearLayout cell = new LinearLayout(context);
        // A new empty view is made each time; convertView is ignored for spacers, and since the
        // spacer has no tag, a default row later handed this view rebuilds itself.
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(CELL_SPACE_HEIGHT * dp)));
        return cell;
    }

    public View getCellDefaultView(HWMFollowUsDefaultCell item, View convertView) {

        View rowView = convertView;
        HWMFollowUsDefaultCellHolder holder = null;

        if (rowView != null) {
            Object cellHolder = rowView.getTag();
            // A recycled view may be a spacer with no tag; only a tag of the holder type allows
            // reuse.
            if (cellHolder != null && cellHolder instanceof  HWMFollowUsDefaultCellHolder)
                holder = (HWMFollowUsDefaultCellHolder)cellHolder;
        }

        // Builds the full row when nothing reusable came in: a vertical cell whose weighted upper
        // part holds the content and whose bottom child is the separator.
        if (convertView == null || holder == null) {
            // parent container
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(CELL_DEFAULT_HEIGHT * dp)));

            LinearLayout containerViews = new LinearLayout(context);
            containerViews.setOrientation(LinearLayout.HORIZONTAL);
            containerViews.setPadding((int)(0 * dp), (int)(2 * dp), (int)(5 * dp), (int)(2 * dp));
            // Height 0 with weight 1 lets the content area take all the cell height the separator
            // leaves.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0 ,1.0f);
            cell.addView(containerViews, params);
            // icon container
            LinearLayout iconContainer = new LinearLayout(context);
            iconContainer.setOrientation(LinearLayout.VERTICAL);
            // Widths are 0 with weights 15, 60 and 25, so the icon, title and coin areas get 15%,
            // 60% and 25% of the row width.
            containerViews.addView(iconContainer, new LinearLayout.LayoutParams(0, AbsListView.LayoutParams.MATCH_PARENT, 15.0f));

            // title container
            LinearLayout titleContainer = new LinearLayout(context);
            titleContainer.setOrientation(LinearLayout.HORIZONTAL);
            containerViews.addView(titleContainer, new LinearLayout.LayoutParams(0, AbsListView.LayoutParams.MATCH_PARENT, 60.0f));

            // coin container
            LinearLayout coinContainer = new LinearLayout(context);
            coinContainer.setOrientation(LinearLayout.HORIZONTAL);
            containerViews.addView(coinContainer, new LinearLayout.LayoutParams(0, AbsListView.LayoutParams.MATCH_PARENT, 25.0f));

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

            // coin TextView container
            TextView coinBonusTextView = new TextView(context);
            coinBonusTextView.setTextSize(16);
            coinBonusTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            coinBonusTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            coinBonusTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            coinBonusTextView.setPadding((int)(0 * dp), 0, (int)(5 * dp), 0);
            // The bonus amount is fixed text; only its visibility changes from row to row.
            coinBonusTextView.setText("+500");
            // Inside the coin area the amount gets weight 60 and the coin image 40, that is 60%
            // and 40% of the 25% slice.
            coinContainer.addView(coinBonusTextView, new LinearLayout.LayoutParams(0, AbsListView.LayoutParams.MATCH_PARENT, 60.0f));

            // coin ImageView container
            ImageView coinImageView = new ImageView(context);
            coinImageView.setLayoutParams(new LinearLayout.LayoutParams(0, AbsListView.LayoutParams.MATCH_PARENT, 40.0f));
            coinImageView.setPadding((int)(0 * dp), 0, (int)(5 * dp), 0);
            coinImageView.setImageResource(R.drawable.hwmsolocoin);
            coinContainer.addView(coinImageView);

            // separator
            LinearLayout separator = new LinearLayout(context);
            separator.setOrientation(LinearLayout.HORIZONTAL);
            separator.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            // Starts at 0.5 dp, but addBorder sets the final height on every bind; (int)
            // truncates, so 0.5 × 3.0 = 1.5 gives 1 px.
            cell.addView(separator, new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(0.5 * dp)));

            // holder
            holder = new HWMFollowUsDefaultCellHolder();
            holder.parentListLayout = cell;
            holder.separatorLayout = separator;
            holder.iconTextView = iconTextView;
            holder.titleTextView = titleTextView;
            holder.coinImageView = coinImageView;
            holder.coinBonusTextView = coinBonusTextView;

            rowView = cell;
            // This tag is what the reuse check above looks for on the next recycled view.
            rowView.setTag(holder);
        }

        // Runs for new and recycled rows alike, so every value that differs between rows must be
        // set here and not only while building.
        setCellHolderDatas(holder, item);
        // tweaks on the border
        addBorder(holder, item);

        return rowView;
    }

    private void setCellHolderDatas(HWMFollowUsDefaultCellHolder holder, HWMFollowUsDefaultCell item) {
        // With no data the row keeps whatever it showed when built or last bound.
        if (item.data == null)
            return;
        int followUsTitleId = item.data.optInt("FollowUsTitleId");
        int followUsIcon = item.data.optInt("FollowUsIcon");

        // Text is set from string resource ids, with -1 marking an absent id.
        if (followUsTitleId != (-1) && holder.titleTextView != null)
            holder.titleTextView.setText(followUsTitleId);
        if (followUsIcon != (-1) && holder.iconTextView != null)
            holder.iconTextView.setText(followUsIcon);

        // hide coin amount & bonus description if facebook or twitter bonus
        // have already been received (hwm back-end or local preference file)
        if(followUsTitleId == R.string.kFollowOnFacebook && (HWMUserManager.getInstance().gotFacebookFollowBonus()
                || HWMUserPreferences.getInstance().getBoolean("gotFacebookFollowBonus", false))) {
            // Coins are hidden when the matching bonus is known as received, either from
            // HWMUserManager or from the stored preference flag with the same name.
            holder.coinImageView.setVisibility(View.GONE);
            holder.coinBonusTextView.setVisibility(View.GONE);
        } else if(followUsTitleId == R.string.kFollowOnTwitter && (HWMUserManager.getInstance().gotTwitterFollowBonus()
                || HWMUserPreferences.getInstance().getBoolean("gotTwitterFollowBonus", false))) {
            holder.coinImageView.setVisibility(View.GONE);
            holder.coinBonusTextView.setVisibility(View.GONE);
        } else {
            // Resetting to visible is needed because a recycled row may still carry GONE from a
            // row whose bonus was already received.
            holder.coinImageView.setVisibility(View.VISIBLE);
            holder.coinBonusTextView.setVisibility(View.VISIBLE);
        }
    }

    private void addBorder(HWMFollowUsDefaultCellHolder holder, HWMFollowUsAdapterItem item) {

        // The casts hold because getCellDefaultView gives the cell AbsListView params and adds the
        // separator to a LinearLayout; the params are changed in place and set again so layout
        // uses the new heights.
        AbsListView.LayoutParams cellViewParams = (AbsListView.LayoutParams) holder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams) holder.separatorLayout.getLayoutParams();

        // The cell grows by the same 4 dp the thick separator takes, so the content keeps its 50
        // dp; at density 2.0 that is an 8 px line in a 108 px row.
        if (ShouldDisplayBigBorder(item)) {
            separatorParams.height = (int)(4 * dp);
            cellViewParams.height = (int)((HWMFollowUsAdapter.CELL_DEFAULT_HEIGHT + 4) * dp);
        } else {
            separatorParams.height = (int)(0.5 * dp);
            cellViewParams.height = (int)(HWMFollowUsAdapter.CELL_DEFAULT_HEIGHT * dp);
        }

        holder.parentListLayout.setLayoutParams(cellViewParams);
        holder.separatorLayout.setLayoutParams(separatorParams);
    }

    private boolean ShouldDisplayBigBorder(HWMFollowUsAdapterItem item) {
        // indexOf uses equals, which these item classes inherit from Object, so it finds this
        // exact instance; an item not in the list gets -1 and a thin border.
        int posItem = items.indexOf(item);
        if (posItem != -1) {
            if (posItem == items.size() - 1) {
                return true;
            } else {
                HWMFollowUsAdapterItem nextItem = items.get(posItem + 1);
                // A row just above a spacer closes a group too; in the list from populateList the
                // only spacer is first, so only the last-item rule applies.
                if (nextItem instanceof HWMSpaceCell) {
                    return true;
                }
            }
        }
        return false;
    }
}
