/*
 * Turns a list of JSON descriptors into the rows of a settings list. populateList maps each
 * descriptor's settingsCellType to an item object, and getView sends each item to a builder that
 * creates or recycles a row layout in code. Default, switch, username and follow-us rows share one
 * holder shape; setCellHolderDatas fills it with a title and icon, and addBorder sizes it by what
 * row follows. Switch rows read and write either the sound preference or the Parse installation's
 * notifications list. getView stores the screen density in dp and every builder reads it, so the
 * builders rely on getView having run first.
 */
package com.torbenor.fightlist.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.parse.ParseInstallation;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMSettingsCellDetailType;
import com.torbenor.fightlist.enums.HWMSettingsCellType;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HWMSettingsAdapter extends BaseAdapter {

    /**
     * Used by the inner item classes as well as by the builders, for strings, colors, fonts and
     * new views.
     */
    private Context context;
    /**
     * Rows in display order. populateList rebuilds it, getView reads it by position, and
     * shouldDisplayBigBorder reads it to find a row's neighbour.
     */
    private List<HWMSettingsAdapterItem> items = new ArrayList<>();

    // Density
    private float dp;

    // CONSTANTS
    private static final float CELL_DEFAULT_HEIGHT = 50;
    /**
     * Both heights are in dp and become pixels by multiplying with dp. For example, at density 2
     * the value 40 gives an 80 px gap row and 50 gives a 100 px row.
     */
    private static final float CELL_SPACE_HEIGHT = 40;

    public HWMSettingsAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Common base type so that items can hold every row kind; it carries no data of its own.
     */
    public class HWMSettingsAdapterItem {
    }

    /**
     * Header row whose text is looked up once, at construction, from a string resource id and then
     * upper-cased.
     */
    private class HWMSettingsHeaderCell extends HWMSettingsAdapterItem {
        public String title;

        public HWMSettingsHeaderCell(int stringResId) {
            this.title = context.getString(stringResId).toUpperCase();
        }

    }

    /**
     * Row backed by its JSON descriptor, which setCellHolderDatas reads later for title, icon and
     * image ids; the subclasses below change only how getView builds the row.
     */
    public class HWMSettingsDefaultCell extends HWMSettingsAdapterItem {
        public HWMSettingsCellDetailType cellDetailType;
        JSONObject data = new JSONObject();

        public HWMSettingsDefaultCell(JSONObject jsonObject) {
            this.data = jsonObject;
            // The detail type is copied only when this check passes; otherwise cellDetailType
            // stays null, and the switch listener then writes neither the sound preference nor the
            // notifications list.
            if (-1 != jsonObject.optInt("settingsCellDetailType")) {
                this.cellDetailType = (HWMSettingsCellDetailType) jsonObject.opt("settingsCellDetailType");
            }
        }
    }

    /**
     * Empty gap row, which shouldDisplayBigBorder also treats as a section break.
     */
    private class HWMSettingsSpaceCell extends HWMSettingsAdapterItem {
    }

    private class HWMSettingsSwitchCell extends HWMSettingsDefaultCell {
        public HWMSettingsSwitchCell(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

    public class HWMSettingsUsernameCell extends HWMSettingsDefaultCell {
        public HWMSettingsUsernameCell(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

    public class HWMSettingFollowUsCell extends HWMSettingsDefaultCell {
        public HWMSettingFollowUsCell(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

    /**
     * Tag object for recycled header rows; getCellHeaderView reuses a view only when its tag is
     * this type.
     */
    static class HWMShopHeaderViewHolder {
        TextView headerTitle;
    }

    /**
     * References into a built default-style row, so a recycled view can be refilled without
     * searching its children. rightLayout and middleLayout are kept so the switch builder can
     * resize them.
     */
    static class HWMSettingsDefaultCellHolder {
        LinearLayout parentListLayout;
        LinearLayout rightLayout;
        LinearLayout middleLayout;
        LinearLayout separatorLayout;

        TextView settingsIconTextView;
        ImageView settingsIconImageView;

        TextView settingsTitleTextView;
    }

    /**
     * Adds the Switch. getCellDefaultView refuses to recycle views tagged with this subtype,
     * because their right side already holds a switch.
     */
    static class HWMSettingsSwitchCellHolder extends HWMSettingsDefaultCellHolder {
        Switch settingsSwitch;
    }

    /**
     * POPULATE
     */

    public void populateList(List<JSONObject> content) {
        // Rebuilds from scratch, so calling it twice does not duplicate rows. No
        // notifyDataSetChanged call happens here, so the list view redraws only when something
        // else triggers it.
        this.items.clear();

        if (content.size() > 0) {
            // Generate adapted array to display
            for (JSONObject json : content) {
                // Null descriptors are dropped, so there can be fewer rows than input entries; for
                // example, three entries with one null give getCount 2.
                if (json == null) {
                    continue;
                }
                // The value under settingsCellType is cast to the enum object itself, so
                // descriptors must store the enum constant rather than its name or ordinal.
                switch ((HWMSettingsCellType) json.opt("settingsCellType")) {
                    case kCellTypeDefault:
                        items.add(new HWMSettingsDefaultCell(json));
                        break;
                    case kCellTypeUsername:
                        items.add(new HWMSettingsUsernameCell(json));
                        break;
                    case kCellTypeFollowUs:
                        items.add(new HWMSettingFollowUsCell(json));
                        break;
                    case kCellTypeHeader:
                        // Headers keep only the resolved title; the JSON object itself is not
                        // kept.
                        items.add(new HWMSettingsHeaderCell(json.optInt("settingsHeaderTitleId")));
                        break;
                    case kCellTypeSpace:
                        items.add(new HWMSettingsSpaceCell());
                        break;
                    case kCellTypeSwitch:
                        items.add(new HWMSettingsSwitchCell(json));
                        break;
                }
            }
        }
    }

    /**
     * Override methods
     */

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids change whenever populateList reorders or drops rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the density first, because every builder below scales its sizes by dp, then picks a
     * builder by item kind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Keeping the density
        this.dp = parent.getResources().getDisplayMetrics().density;
        HWMSettingsAdapterItem item = items.get(position);

        View view = convertView;
        // The order of the instanceof tests matters. The switch, username and follow-us kinds all
        // extend HWMSettingsDefaultCell, so they must be tested before it, or they would render as
        // plain default rows.
        if (item instanceof HWMSettingsHeaderCell) { view = getCellHeaderView((HWMSettingsHeaderCell) item, convertView); }
        else if (item instanceof HWMSettingsSwitchCell) { return getCellSwitchView((HWMSettingsSwitchCell) item, convertView, ((HWMSettingsSwitchCell) item).cellDetailType); }
        else if (item instanceof HWMSettingsUsernameCell) { view = getCellUsernameView((HWMSettingsUsernameCell) item, convertView); }
        else if (item instanceof HWMSettingFollowUsCell) { view = getCellFollowUsView((HWMSettingFollowUsCell) item, convertView); }
        else if (item instanceof HWMSettingsDefaultCell) { view = getCellDefaultView((HWMSettingsDefaultCell) item, convertView); }
        else if (item instanceof HWMSettingsSpaceCell) { view = getCellSpaceView((HWMSettingsSpaceCell) item, convertView); }
        return view;
    }

    /**
     * Gap rows ignore convertView and build a fresh empty layout each time, CELL_SPACE_HEIGHT
     * tall.
     */
    private View getCellSpaceView(HWMSettingsSpaceCell item, View convertView) {
        View view = convertView;

        view = new LinearLayout(this.context);
        LinearLayout listLayout = (LinearLayout) view;
        listLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (CELL_SPACE_HEIGHT * dp)));

        return view;
    }

    /**
     * Reuses convertView only when its tag is a header holder. Any other recycled row (a default
     * row, a string-tagged row or a tagless gap row) makes it build a new one.
     */
    private View getCellHeaderView(HWMSettingsHeaderCell item, View convertView) {
        View view = convertView;
        HWMShopHeaderViewHolder holder = null;

        /**
         * MANAGE CONVERT VIEW
         */

        if (view != null) {
            Object viewTag = view.getTag();
            // Get holder object from the tag
            if (viewTag != null && viewTag instanceof HWMShopHeaderViewHolder) {
                holder = (HWMShopHeaderViewHolder) viewTag;
            }
        }

        // A new header is one title view weighted 1, aligned to the bottom left, with margins of
        // 20 dp on the left and 5 dp below, inside a row 50 dp tall.
        if (view == null || holder == null) {
            view = new LinearLayout(this.context);
            LinearLayout listLayout = (LinearLayout) view;
            listLayout.setOrientation(LinearLayout.HORIZONTAL);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT * dp)));

            TextView headerTitle = new TextView(this.context);
            headerTitle.setTextSize(20);
            headerTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            headerTitle.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            headerTitle.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Bold.otf"));

            LinearLayout.LayoutParams headerTitleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            headerTitleParams.setMargins((int) (20 * dp), 0, 0, (int) (5 * dp));
            listLayout.addView(headerTitle, headerTitleParams);

            holder = new HWMShopHeaderViewHolder();
            holder.headerTitle = headerTitle;

            view.setTag(holder);
        }

        // The text is set on every call, for new and recycled views alike.
        holder.headerTitle.setText(item.title);
        return view;
    }

    /**
     * Builds the shared row shape: a white vertical layout holding a horizontal content band above
     * a thin separator. The band's left icon, middle title and right area are weighted 15, 85 and
     * 0. Content and border are applied after the row is created or recycled.
     */
    public View getCellDefaultView(HWMSettingsDefaultCell item, View convertView) {
        View view = convertView;
        HWMSettingsDefaultCellHolder holder = null;

        /**
         * MANAGE CONVERT VIEW
         */

        if (view != null) {
            Object viewTag = view.getTag();
            // Get holder object from the tag
            if (viewTag != null && !viewTag.equals("usernameCell") && viewTag instanceof HWMSettingsDefaultCellHolder) {
                // Differentiate SwitchCellHolder and DefaultCellHolder
                if (!(viewTag instanceof HWMSettingsSwitchCellHolder))
                    holder = (HWMSettingsDefaultCellHolder) viewTag;
            }
        }

        if (view == null || holder == null) {
            view = new LinearLayout(this.context);
            LinearLayout listLayout = (LinearLayout) view;
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            listLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT * dp)));

            LinearLayout globalLayout = new LinearLayout(this.context);
            globalLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Left padding is 0, top and bottom 2 dp, right 5 dp; at density 2 that is 4 px top
            // and bottom and 10 px on the right.
            globalLayout.setPadding((int) (0 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));

            // Height 0 with weight 1 gives the content band all height the separator leaves over,
            // so the band shrinks when addBorder thickens the separator.
            listLayout.addView(globalLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            LinearLayout leftLayout = new LinearLayout(this.context);
            leftLayout.setOrientation(LinearLayout.VERTICAL);
            globalLayout.addView(leftLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15));

            LinearLayout middleLayout = new LinearLayout(this.context);
            middleLayout.setOrientation(LinearLayout.HORIZONTAL);
            globalLayout.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 85));

            LinearLayout rightLayout = new LinearLayout(this.context);
            rightLayout.setOrientation(LinearLayout.VERTICAL);
            // The right area gets weight 0 here, so it takes no width until getCellSwitchView
            // gives it weight 40.
            globalLayout.addView(rightLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));

            ImageView settingsIconImageView = new ImageView(context);
            settingsIconImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // The image starts hidden; setCellHolderDatas decides whether the text glyph or the
            // image shows.
            settingsIconImageView.setVisibility(View.GONE);
            leftLayout.addView(settingsIconImageView);

            TextView settingsIconTextView = new TextView(this.context);
            settingsIconTextView.setTextSize(24);
            // The icon is a glyph drawn in the icon font, so its text comes from a string resource
            // id in the descriptor.
            settingsIconTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            settingsIconTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            settingsIconTextView.setGravity(Gravity.CENTER);
            settingsIconTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            leftLayout.addView(settingsIconTextView);

            TextView settingsTitleTextView = new TextView(this.context);
            settingsTitleTextView.setTextSize(19);
            settingsTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            settingsTitleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            settingsTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
            settingsTitleTextView.setPadding((int) (0 * dp), 0, 0, 0);
            middleLayout.addView(settingsTitleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            LinearLayout separatorLayout = new LinearLayout(this.context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            // The 0.5 dp height is cast to int after scaling: at density 2 it gives 1 px, and at
            // density 1 it truncates to 0 px.
            listLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));

            holder = new HWMSettingsDefaultCellHolder();
            holder.parentListLayout = listLayout;
            holder.rightLayout = rightLayout;
            holder.middleLayout = middleLayout;
            holder.separatorLayout = separatorLayout;

            holder.settingsIconTextView = settingsIconTextView;
            holder.settingsIconImageView = settingsIconImageView;
            holder.settingsTitleTextView = settingsTitleTextView;

            view.setTag(holder);
        }

        // Data comes before the border: setCellHolderDatas fills the views, then addBorder resizes
        // the row based on the item's neighbour in items.
        setCellHolderDatas(holder, item);

        addBorder(holder, item);

        return view;
    }

    /**
     * Always builds a new row and never uses convertView. The middle and right areas are weighted
     * 40 and 45 so the current user's first name has room on the right.
     */
    public View getCellUsernameView(HWMSettingsDefaultCell item, View convertView) {
        View view = null;

        view = new LinearLayout(this.context);
        LinearLayout listLayout = (LinearLayout) view;
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        listLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT * dp)));

        LinearLayout globalLayout = new LinearLayout(this.context);
        globalLayout.setOrientation(LinearLayout.HORIZONTAL);
        globalLayout.setPadding((int) (0 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));

        listLayout.addView(globalLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout leftLayout = new LinearLayout(this.context);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        globalLayout.addView(leftLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15));

        LinearLayout middleLayout = new LinearLayout(this.context);
        middleLayout.setOrientation(LinearLayout.HORIZONTAL);
        globalLayout.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40));

        LinearLayout rightLayout = new LinearLayout(this.context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (15 * dp), (int) (0 * dp));
        globalLayout.addView(rightLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 45));

        // This image view is never added to a layout, so an image id set on it by
        // setCellHolderDatas shows nothing; only a glyph icon appears in this row.
        ImageView settingsIconImageView = new ImageView(context);
        settingsIconImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView settingsIconTextView = new TextView(this.context);
        settingsIconTextView.setTextSize(24);
        settingsIconTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
        settingsIconTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
        settingsIconTextView.setGravity(Gravity.CENTER);
        settingsIconTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        leftLayout.addView(settingsIconTextView);

        TextView settingsTitleTextView = new TextView(this.context);
        settingsTitleTextView.setTextSize(19);
        settingsTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        settingsTitleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        settingsTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        settingsTitleTextView.setPadding((int) (0 * dp), 0, 0, 0);
        middleLayout.addView(settingsTitleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // Configured as one line starting at size 17 with a minimum of 12, so a long name is
        // shrunk by the resizing view rather than wrapped.
        HWMAutoResizeTextView detailTextView = new HWMAutoResizeTextView(this.context);
        detailTextView.setTextSize(17);
        detailTextView.setMaxLines(1);
        detailTextView.setMinTextSize(12);
        detailTextView.setSingleLine();
        detailTextView.setTextColor(ContextCompat.getColor(context, R.color.gray_light));
        detailTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        detailTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        detailTextView.setPadding((int) (0 * dp), 0, 0, 0);
        // The detail stays empty when there is no current user or the user has no first name.
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            String username = user.getFirstName();
            if (username != null) {
                detailTextView.setText(username);
            }
        }
        rightLayout.addView(detailTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout separatorLayout = new LinearLayout(this.context);
        separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        listLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));

        // This holder is only passed to the setters below; it is not stored as the view's tag.
        HWMSettingsDefaultCellHolder holder = new HWMSettingsDefaultCellHolder();
        holder.parentListLayout = listLayout;
        holder.rightLayout = rightLayout;
        holder.middleLayout = middleLayout;
        holder.separatorLayout = separatorLayout;

        holder.settingsIconTextView = settingsIconTextView;
        holder.settingsIconImageView = settingsIconImageView;
        holder.settingsTitleTextView = settingsTitleTextView;

        // None of the builders accepts a String tag, so getCellDefaultView, getCellHeaderView and
        // getCellSwitchView all reject this view for recycling.
        view.setTag("usernameCell");

        setCellHolderDatas(holder, item);

        addBorder(holder, item);
        return view;
    }

    /**
     * Same one-off construction as the username row, with the middle and right areas weighted 60
     * and 25. The right side shows a "+" beside a coin image, split 60 to 40.
     */
    public View getCellFollowUsView(HWMSettingsDefaultCell item, View convertView) {
        View view = null;

        view = new LinearLayout(this.context);
        LinearLayout listLayout = (LinearLayout) view;
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        listLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT * dp)));

        LinearLayout globalLayout = new LinearLayout(this.context);
        globalLayout.setOrientation(LinearLayout.HORIZONTAL);
        globalLayout.setPadding((int) (0 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));

        listLayout.addView(globalLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout leftLayout = new LinearLayout(this.context);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        globalLayout.addView(leftLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15));

        LinearLayout middleLayout = new LinearLayout(this.context);
        middleLayout.setOrientation(LinearLayout.HORIZONTAL);
        globalLayout.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60));

        LinearLayout rightLayout = new LinearLayout(this.context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (15 * dp), (int) (0 * dp));
        globalLayout.addView(rightLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 25));

        ImageView settingsIconImageView = new ImageView(context);
        settingsIconImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView settingsIconTextView = new TextView(this.context);
        settingsIconTextView.setTextSize(24);
        settingsIconTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
        settingsIconTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
        settingsIconTextView.setGravity(Gravity.CENTER);
        settingsIconTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        leftLayout.addView(settingsIconTextView);

        TextView settingsTitleTextView = new TextView(this.context);
        settingsTitleTextView.setTextSize(19);
        settingsTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        settingsTitleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        settingsTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        settingsTitleTextView.setPadding((int) (0 * dp), 0, 0, 0);
        middleLayout.addView(settingsTitleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        TextView detailTextView = new TextView(this.context);
        detailTextView.setTextSize(16);
        detailTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        detailTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        detailTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        detailTextView.setPadding((int) (0 * dp), 0, (int) (5 * dp), 0);
        detailTextView.setText("+");
        rightLayout.addView(detailTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60));
        ImageView coinImageView = new ImageView(this.context);
        coinImageView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40));
        coinImageView.setPadding((int) (0 * dp), 0, (int) (5 * dp), 0);
        coinImageView.setImageResource(R.drawable.hwmsolocoin);
        rightLayout.addView(coinImageView);

        LinearLayout separatorLayout = new LinearLayout(this.context);
        separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        listLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));

        HWMSettingsDefaultCellHolder holder = new HWMSettingsDefaultCellHolder();
        holder.parentListLayout = listLayout;
        holder.rightLayout = rightLayout;
        holder.middleLayout = middleLayout;
        holder.separatorLayout = separatorLayout;

        holder.settingsIconTextView = settingsIconTextView;
        holder.settingsIconImageView = settingsIconImageView;
        holder.settingsTitleTextView = settingsTitleTextView;

        // Shares the username row's string tag, so this row is never recycled either.
        view.setTag("usernameCell");

        setCellHolderDatas(holder, item);

        addBorder(holder, item);
        return view;
    }

    /**
     * Recycles only views that already hold a switch holder, refreshing their data and border
     * right away. Otherwise it builds a default row, which may itself reuse a plain default row
     * passed as convertView, and converts it by adding the switch to its right area.
     */
    public View getCellSwitchView(HWMSettingsDefaultCell item, View convertView, final HWMSettingsCellDetailType cellDetailType) {
        View view = convertView;
        HWMSettingsSwitchCellHolder holder = null;

        if (view != null) {
            Object holderObject = view.getTag();
            if (holderObject != null && holderObject instanceof HWMSettingsSwitchCellHolder) {
                holder = (HWMSettingsSwitchCellHolder) holderObject;
                setCellHolderDatas(holder, item);
                addBorder(holder, item);
            }
        }

        if (view == null || holder == null) {
            view = getCellDefaultView(item, convertView);

            if (view != null) {
                Object viewTag = view.getTag();
                if (viewTag != null && viewTag instanceof HWMSettingsDefaultCellHolder) {
                    HWMSettingsDefaultCellHolder defaultHolder = (HWMSettingsDefaultCellHolder) viewTag;

                    Switch switchWidget = new Switch(context);
                    // The middle area shrinks from 85 to 45 and the right area grows from 0 to 40,
                    // so the switch shares the content band with the title.
                    defaultHolder.middleLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 45));
                    defaultHolder.rightLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40));
                    // Two empty spacers weighted 0.1 around the switch's 0.8 centre it vertically
                    // in the right area.
                    defaultHolder.rightLayout.addView(new LinearLayout(this.context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.1f));
                    defaultHolder.rightLayout.addView(switchWidget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.8f));
                    defaultHolder.rightLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                    defaultHolder.rightLayout.addView(new LinearLayout(this.context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.1f));

                    // Copies every reference from the default holder, so that setCellHolderDatas
                    // and addBorder can use the switch holder when the row is reused.
                    holder = new HWMSettingsSwitchCellHolder();
                    holder.settingsSwitch = switchWidget;
                    holder.parentListLayout = defaultHolder.parentListLayout;
                    holder.rightLayout = defaultHolder.rightLayout;
                    holder.middleLayout = defaultHolder.middleLayout;
                    holder.separatorLayout = defaultHolder.separatorLayout;

                    holder.settingsIconTextView = defaultHolder.settingsIconTextView;
                    holder.settingsIconImageView = defaultHolder.settingsIconImageView;
                    holder.settingsTitleTextView = defaultHolder.settingsTitleTextView;

                    view = defaultHolder.parentListLayout;
                    // Replacing the tag with the switch holder lets later calls recycle this view
                    // as a switch row, and stops getCellDefaultView from reusing it.
                    view.setTag(holder);
                }
            }
        }

        // The old listener is removed before setChecked. Otherwise, restoring the stored state on
        // a recycled row would fire the previous row's listener and save a value nobody toggled.
        holder.settingsSwitch.setOnCheckedChangeListener(null);
        if (cellDetailType == HWMSettingsCellDetailType.kCellDetailTypeSounds) {
            // Sound counts as on when no preference has been stored.
            Boolean onOff = HWMUserPreferences.getInstance().getBoolean("shouldPlaySound", true);
            holder.settingsSwitch.setChecked(onOff);
        } else if (cellDetailType == HWMSettingsCellDetailType.kCellDetailTypeNotifications) {
            ArrayList<String> notifications = null;
            ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
            if (currentInstallation.get("notifications") != null) {
                notifications = (ArrayList<String>) currentInstallation.get("notifications");
            } else {
                notifications = new ArrayList<>();
            }
            // The switch shows on when the installation's notifications list lacks "all"; a
            // missing list counts as empty, so the switch then shows on.
            holder.settingsSwitch.setChecked(!notifications.contains("all"));
        }

        // Each bind attaches a new listener that captures this row's cellDetailType, so a recycled
        // switch writes to the setting it now shows.
        holder.settingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (cellDetailType == HWMSettingsCellDetailType.kCellDetailTypeSounds) {
                    HWMUserPreferences.getInstance().saveBoolean("shouldPlaySound", isChecked);
                    System.out.println("Sounds are " + (!isChecked ? "disabled" : "enabled"));
                } else if (cellDetailType == HWMSettingsCellDetailType.kCellDetailTypeNotifications) {
                    System.out.println("Notifications are " + (!isChecked ? "disabled" : "enabled"));
                    ArrayList<String> notifications = null;
                    ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
                    if (currentInstallation.get("notifications") != null) {
                        notifications = (ArrayList<String>) currentInstallation.get("notifications");
                    } else {
                        notifications = new ArrayList<>();
                    }

                    // Turning on removes the first "all" entry and turning off appends one. The
                    // list is then stored back and saved in the background without waiting for the
                    // result.
                    if (isChecked) {
                        notifications.remove("all");
                    } else {
                        notifications.add("all");
                    }
                    currentInstallation.put("notifications", notifications);
                    currentInstallation.saveInBackground();
                }
            }
        });
        return view;
    }

    /**
     * Setters
     */

    private void setCellHolderDatas(HWMSettingsDefaultCellHolder holder, HWMSettingsDefaultCell item) {
        // Reads the title, glyph and image ids from the descriptor; a value of -1 skips that part.
        JSONObject data = item.data;
        if (data != null) {

            int settingsTitleId = data.optInt("settingsTitleId");
            int settingsIcon = data.optInt("settingsIcon");
            int settingsImageId = data.optInt("settingsImageId");

            if (settingsTitleId != -1 && holder.settingsTitleTextView != null) {
                holder.settingsTitleTextView.setText(settingsTitleId);
            }

            // The glyph takes priority: when both settingsIcon and settingsImageId pass, only the
            // glyph shows. When neither passes, visibility stays as the recycled view left it.
            if (settingsIcon != -1 && holder.settingsIconTextView != null) {
                holder.settingsIconTextView.setText(settingsIcon);
                holder.settingsIconTextView.setVisibility(View.VISIBLE);
                if (holder.settingsIconImageView != null) {
                    holder.settingsIconImageView.setVisibility(View.GONE);
                }
            } else if (settingsImageId != -1 && holder.settingsIconImageView != null) {
                holder.settingsIconImageView.setImageResource(settingsImageId);
                holder.settingsIconImageView.setVisibility(View.VISIBLE);
                if (holder.settingsIconTextView != null) {
                    holder.settingsIconTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets the separator and total row height from shouldDisplayBigBorder: 4 dp and 54 dp for the
     * last row of a section, otherwise 0.5 dp and 50 dp. At density 2 that is 8 px in a 108 px
     * row, versus 1 px in a 100 px row.
     */
    private void addBorder(HWMSettingsDefaultCellHolder holder, HWMSettingsAdapterItem object) {
        // Adding border
        AbsListView.LayoutParams listLayoutParams = (AbsListView.LayoutParams) holder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams) holder.separatorLayout.getLayoutParams();
        if (shouldDisplayBigBorder(object)) {
            separatorLayoutParams.height = (int)(4 * dp);
            listLayoutParams.height = (int)((CELL_DEFAULT_HEIGHT + 4) * dp);
        } else {
            separatorLayoutParams.height = (int)(0.5 * dp);
            listLayoutParams.height = (int)(CELL_DEFAULT_HEIGHT * dp);
        }
        // The params are set back so that the changed heights are applied at the next layout pass.
        holder.parentListLayout.setLayoutParams(listLayoutParams);
        holder.separatorLayout.setLayoutParams(separatorLayoutParams);
    }

    /**
     * A row ends a section when it is last in items or the next row is a header or gap; an item
     * not found in items returns false.
     */
    private boolean shouldDisplayBigBorder(HWMSettingsAdapterItem object) {
        // indexOf compares with equals, which none of these item classes overrides, so it finds
        // this exact instance.
        int i = items.indexOf(object);
        if (i != -1) {
            if (i == items.size() - 1) {
                return true;
            } else {
                HWMSettingsAdapterItem objectAfter = items.get(i + 1);
                if (objectAfter instanceof HWMSettingsHeaderCell || objectAfter instanceof HWMSettingsSpaceCell) {
                    return true;
                }
            }
        }
        return false;
    }
}
