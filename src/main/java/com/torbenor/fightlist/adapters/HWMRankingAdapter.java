/*
 * Builds every row of a ranking list in code, with no layout XML. populateList turns a list of
 * users into a flat list of typed row items. These can be an optional profile-and-search header,
 * ranking rows or search rows, a searching or no-result row, and spacer rows. For the ranking, a
 * final row for the current user is added when their global rank is above 50. getView dispatches
 * on the item's class to one builder per row type. Each builder reuses a recycled view only when
 * its tag holds the matching holder class, fills the data, then sizes the bottom separator from
 * the item's neighbours. populateList reads userLinearLawRanking, so that field must be set before
 * populateList is called.
 */
package com.torbenor.fightlist.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMProfileViewType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.interfaces.HWMIProfileView;
import com.torbenor.fightlist.interfaces.HWMIRanking;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMCustomTypefaceSpan;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMPlayerImage;
import com.torbenor.fightlist.views.common.HWMReliefButton;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar;
import com.torbenor.fightlist.views.home.home.HWMUserProfileView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * ListView adapter whose rows are HWMRankingAdapterItem subclasses held in items. It keeps the
 * default single view type, so a recycled convertView may come from any row kind, and each builder
 * checks the holder class before reusing it.
 */
public class HWMRankingAdapter extends BaseAdapter {

    ///////////////////////////////// Member /////////////////////////////////

    private static final float CELL_DEFAULT_HEIGHT = 50f;
    private static final float CELL_SPACE_HEIGHT = 40f;

    /**
     * Used to create every view and to resolve colours, strings and fonts.
     */
    private Context context;
    /**
     * Screen density, refreshed at the start of each getView call. Every dp-to-pixel conversion in
     * the builders multiplies by it, so it is 0 until getView has run once.
     */
    private float dp;
    /**
     * Flat row model rebuilt by populateList. Position in this list is the ListView position.
     */
    private List<HWMRankingAdapterItem> items = new ArrayList<>();
    /**
     * When true, items starts with the header row, so ranking rows are one position further down
     * than their rank.
     */
    private boolean isFriendList;
    /**
     * Global rank of the current user, -1 by default. populateList adds the user's own row only
     * when this is above 50, and setCellHolderDatas prints it on that row.
     */
    public int userLinearLawRanking = -1;

    ///////////////////////////////// Init /////////////////////////////////

    public HWMRankingAdapter(Context context) {
        // Only stores the context. No rows exist until populateList is called.
        this.context = context;
    }

    ///////////////////////////////// Tools /////////////////////////////////

    public void populateList(List<HWMUser> users, boolean isFriendList, boolean isSearching, boolean isSearch, HWMIHome iHome, HWMIRanking iRanking) {

        // Rebuilds items from scratch on every call, so an earlier header, footer or own-user row
        // never survives a repopulation.
        this.items.clear();
        // Sorting users
        if (users != null && !isSearch) {
            // Sorts the caller's list in place. Search results skip this and keep the order they
            // arrived in.
            users.sort(new Comparator<HWMUser>() {
                @Override
                public int compare(HWMUser lhs, HWMUser rhs) {
                    // A null user sorts as if it had the starting ranking points, so nulls land
                    // among players with that score rather than at an end.
                    int lhsRankingPoints = lhs != null ? lhs.getRankingPoints() : HWMConstants.RANKING_START_POINTS;
                    int rhsRankingPoints = rhs != null ? rhs.getRankingPoints() : HWMConstants.RANKING_START_POINTS;

                    // Arguments are swapped to get descending order. For example, lhs 800 and rhs
                    // 1500 gives compare(1500, 800) > 0, so 1500 comes first.
                    return Integer.compare(rhsRankingPoints, lhsRankingPoints);
                }
            });
        }
        // Stored for getView, which needs it to shift the displayed rank past the header row.
        this.isFriendList = isFriendList;

        // For friendlist
        if (isFriendList)
            this.items.add(new HWMNewGameNoFacebookFriendAdapterItem(iHome, iRanking));
        // Search
        if (isSearching) {
            // While a search is running only the spinner row follows the header, whatever users
            // holds.
            this.items.add(new HWMNewGameSearchingCellAdapterItem(true));
        } else if (users == null || users.isEmpty()) {
            // A null or empty list gets the "no player found" row and no footer spacer or own-user
            // row.
            this.items.add(new HWMNewGameSearchingCellAdapterItem(false));
        } else {
            // Search mode builds search rows with friend buttons; otherwise ranking rows, whose
            // rank text is taken from their list position.
            for (HWMUser user : users) {
                if (isSearch)
                    this.items.add(new HWMRankingSearchCell(user, iRanking));
                else
                    this.items.add(new HWMRankingDefaultCell(user, iRanking));
            }
            // Footer
            this.items.add(new HWMRankingSpaceCell(20f));
            // The own row is added only below a 20 dp spacer and only for a rank above 50.
            // setCellHolderDatas finds this row by checking that the item before it is a spacer
            // cell.
            if (userLinearLawRanking > 50) {
                // A fresh item, so a user already in the list appears twice under two distinct
                // item objects. A null current user still renders, with the unknown-name text and
                // starting points.
                this.items.add(new HWMRankingDefaultCell(HWMUser.getParseCurrentUser(), iRanking));
                this.items.add(new HWMRankingSpaceCell(40f));
            }
        }

    }

    /**
     * Gives keyboard focus to the header's search field. The caller must pass the header row's
     * view; any other view is silently ignored because its tag is not the header holder.
     */
    public void requestFocus(final View view) {
        // Focus the search field of the header cell
        HWMNewGameNoFacebookFriendHolder holder = null;
        if (view != null) {
            Object tagObject = view.getTag();
            // The instanceof test alone already rejects null.
            if (tagObject != null && tagObject instanceof HWMNewGameNoFacebookFriendHolder)
                holder = (HWMNewGameNoFacebookFriendHolder)tagObject;
        }

        if (holder != null && holder.searchEditText != null) {
            // Enabling focusable-in-touch-mode first lets requestFocus succeed while the device is
            // in touch mode.
            holder.searchEditText.setFocusableInTouchMode(true);
            holder.searchEditText.requestFocus();
        }
    }

    ///////////////////////////////// Adapter /////////////////////////////////

    @Override
    public int getCount() {
        // Counts every row, including header, spacers and the own-user row.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever populateList shifts rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read here so all builders convert dp with the density of the list's own resources.
        this.dp = parent.getResources().getDisplayMetrics().density;

        View view = convertView;
        // Throws IndexOutOfBoundsException if the list asks for a position after items shrank
        // without the list being told.
        HWMRankingAdapterItem item = this.items.get(position);
        if (item instanceof HWMRankingDefaultCell) {
            // The friend list starts with a header cell, so the ranking is shifted by one
            int linearLawRanking = isFriendList ? position - 1 : position;
            // For example, in the friend list the first user sits at position 1, gets 0 here, and
            // shows rank 1. The own-user row's number is later overwritten in setCellHolderDatas.
            view = this.getCellDefaultView((HWMRankingDefaultCell)item, convertView, linearLawRanking);
        } else if (item instanceof HWMRankingSearchCell) {
            view = getFriendCellView((HWMRankingSearchCell)item, convertView);
        } else if (item instanceof HWMRankingSpaceCell) {
            view = getCellSpaceView((HWMRankingSpaceCell)item, convertView);
        } else if (item instanceof HWMSeeFriendRankingCell) {
            view = getSeeFriendCellView((HWMSeeFriendRankingCell)item, convertView);
        } else if (item instanceof HWMNewGameNoFacebookFriendAdapterItem) {
            view = getNoFacebookFriendCellView((HWMNewGameNoFacebookFriendAdapterItem)item, convertView);
        } else if (item instanceof HWMNewGameSearchingCellAdapterItem) {
            view = getSearchingCellView((HWMNewGameSearchingCellAdapterItem)item, convertView);
        }

        // An item of any other class falls through and convertView is returned unchanged.
        return view;

    }

    ////////////////////////////// View //////////////////////////////

    private View getCellSpaceView(HWMRankingSpaceCell item, View convertView) {
        // Spacers are rebuilt on each call and ignore convertView, so they carry no tag and are
        // never reused by other builders.
        LinearLayout parentListLayout = new LinearLayout(this.context);
        // Height is spaceSize in dp. For example, the 20f footer at density 2.0 gives 40 px.
        parentListLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(dp * item.spaceSize)));
        return parentListLayout;
    }

    /**
     * Builds or reuses a ranking row: rank number, avatar, first name and ranking points, then a
     * separator. position is the zero-based rank, not the list position.
     */
    public View getCellDefaultView(HWMRankingDefaultCell item, View convertView, int position) {
        View view = convertView;

        HWMRankingDefaultCellHolder holder = null;
        if (view != null) {
            Object tagObject = view.getTag();
            // Tags from other row kinds fail this test, which forces a rebuild instead of a wrong
            // cast.
            if (tagObject != null && tagObject instanceof HWMRankingDefaultCellHolder)
                holder = (HWMRankingDefaultCellHolder)tagObject;
        }

        // A new view is built both when nothing was recycled and when the recycled view belongs to
        // another row kind.
        if (view == null || holder == null) {
            LinearLayout parentListLayout = new LinearLayout(this.context);
            view = parentListLayout;
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(Color.WHITE);
            // Placeholder height; addBorder replaces it on every bind.
            parentListLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(dp * CELL_DEFAULT_HEIGHT)));

            LinearLayout cellContentLayout = new LinearLayout(this.context);
            cellContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellContentLayout.setPadding((int)(0 * dp), (int)(2 * dp), (int)(5 * dp), (int)(2 * dp));
            // Weight 1 with zero height makes the content fill whatever the parent height leaves
            // above the separator, so a taller separator does not squeeze the row.
            parentListLayout.addView(cellContentLayout, new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0, 1));

            LinearLayout userRankingLayout = new LinearLayout(this.context);
            userRankingLayout.setOrientation(LinearLayout.VERTICAL);
            userRankingLayout.setPadding((int)(4 * dp), 0, (int)(2 * dp), 0);
            // Column weights 15, 15, 60 and 25 out of 115. For example, the rank column gets
            // 15/115, about 13 % of the width.
            cellContentLayout.addView(userRankingLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15));

            // Player image
            RelativeLayout playerImageLayout = new RelativeLayout(this.context);
            cellContentLayout.addView(playerImageLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15));

            // Username
            LinearLayout usernameLayout = new LinearLayout(this.context);
            usernameLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellContentLayout.addView(usernameLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60));

            // User ranking
            LinearLayout userRankingPointsLayout = new LinearLayout(this.context);
            userRankingPointsLayout.setOrientation(LinearLayout.VERTICAL);
            cellContentLayout.addView(userRankingPointsLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 25));
            userRankingPointsLayout.setPadding(0, 0, (int)(dp*10), 0);

            // Addition
            HWMPlayerImage playerImageView = new HWMPlayerImage(this.context, null, (int)(dp * 50), R.color.HWMMainColor, R.color.white, false, false);
            // The image is drawn in a 40 dp box centred in its 15-weight column.
            RelativeLayout.LayoutParams playerImageLayoutParams = new RelativeLayout.LayoutParams((int)(dp * 40),(int)(dp * 40));
            playerImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            playerImageLayout.addView(playerImageView, playerImageLayoutParams);

            // Auto-resizing single line so a long rank such as a six-digit number shrinks down to
            // 6 sp instead of wrapping.
            HWMAutoResizeTextView userRankingTextView = new HWMAutoResizeTextView(this.context);
            userRankingTextView.setTextSize(22.f);
            userRankingTextView.setMaxLines(1);
            userRankingTextView.setMinTextSize(6.0f);
            userRankingTextView.setSingleLine();
            userRankingTextView.setTextColor(ContextCompat.getColor(this.context, R.color.HWMMainColor));
            userRankingTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
            userRankingTextView.setGravity(Gravity.CENTER);
            userRankingTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            userRankingLayout.addView(userRankingTextView);

            TextView usernameTextView = new TextView(this.context);
            usernameTextView.setTextSize(19.f);
            usernameTextView.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            usernameTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
            usernameTextView.setGravity(Gravity.CENTER_VERTICAL);
            usernameTextView.setPadding((int)(10 * dp), 0, 0, 0);
            usernameTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            usernameLayout.addView(usernameTextView);

            TextView userRankingPointsTextView = new TextView(this.context);
            userRankingPointsTextView.setTextSize(19.f);
            userRankingPointsTextView.setTextColor(ContextCompat.getColor(this.context, R.color.HWMMainColor));
            userRankingPointsTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Regular.otf"));
            userRankingPointsTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            userRankingPointsTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            userRankingPointsLayout.addView(userRankingPointsTextView);

            LinearLayout separatorLayout = new LinearLayout(this.context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.HWMCellRightArrowColor));
            // Hairline separator of half a dp. addBorder may thicken it later.
            parentListLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(dp*0.5)));

            holder = new HWMRankingDefaultCellHolder();
            holder.parentListLayout = parentListLayout;

            holder.separatorLayout = separatorLayout;
            holder.userRankingTextView = userRankingTextView;

            holder.playerImageView = playerImageView;
            holder.usernameTextView = usernameTextView;
            holder.userRankingPointsTextView = userRankingPointsTextView;


            // The holder is stored on the view so later calls can rebind without rebuilding the
            // hierarchy.
            view.setTag(holder);
        }

        // Set cell datas
        this.setCellHolderDatas(holder, item, position);

        // Add border if needed
        this.addBorder(holder, item);

        return view;
    }

    /**
     * Fills a ranking holder from the item and highlights the current user's row. Every field is
     * written on each call because the holder may still show a previous user.
     */
    private void setCellHolderDatas(HWMRankingDefaultCellHolder holder, HWMRankingDefaultCell item, int position) {

        HWMUser user = item.user;
        // A null user or missing first name falls back to the localized unknown-name string, and
        // missing points fall back to the starting points.
        String username = (user != null && user.hasFirstName()) ? user.getFirstName() : this.context.getString(R.string.kUnknownFirstName);
        int usereRankingPoints = (user != null && user.hasRankingPoints()) ? user.getRankingPoints() : HWMConstants.RANKING_START_POINTS;

        // The old image is cleared before the new user is set, so a recycled row does not keep
        // showing the previous player.
        holder.playerImageView.removeImage();
        holder.playerImageView.setUser(user);

        if (holder.usernameTextView != null)
            holder.usernameTextView.setText(username);

        if (holder.userRankingPointsTextView != null)
            holder.userRankingPointsTextView.setText(String.valueOf(usereRankingPoints));

        // Displayed rank is one-based: position 0 shows "1".
        holder.userRankingTextView.setText(String.valueOf(position + 1));

        // Last cell
        int itemIndex = this.items.indexOf(item);
        // indexOf matches the item object itself, because the item classes do not override equals.
        // The "index > 0" guard keeps the index - 1 lookup in range.
        if (itemIndex > 0 && this.items.get(itemIndex - 1) instanceof HWMRankingSpaceCell) {
            // The current user's own row is the ranking row that follows the footer spacer.
            // It shows the global rank, or "---" when the rank is 50 or better, instead of its
            // own index.
            if (this.userLinearLawRanking > 50)
                holder.userRankingTextView.setText(HWMUtility.formatPlayerRanking(this.userLinearLawRanking));
            else
                holder.userRankingTextView.setText("---");
        }

        // Reset to white first, so a recycled row that once held the current user loses the
        // highlight.
        holder.parentListLayout.setBackgroundColor(Color.WHITE);

        // Depends on HWMUser.equals to spot the current user. It applies to every row showing that
        // user, including both the ranked row and the own row at the end.
        if (user != null && user.equals(HWMUser.getParseCurrentUser())) {
            holder.parentListLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.HWMRankingCurrentUserBackgroundColor));
        }


    }

    /**
     * Sizes the separator and the row together. Rows that end a block get a 4 dp separator and a
     * row 4 dp taller, and all other rows get back the half-dp line and default height.
     */
    private void addBorder(HWMRankingBaseCellHolder holder, HWMRankingAdapterItem item) {

        // Both casts hold because the builders set these exact LayoutParams classes on the parent
        // and separator when they created them.
        AbsListView.LayoutParams parentLayoutParams = (AbsListView.LayoutParams)holder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams)holder.separatorLayout.getLayoutParams();

        // Add big border to separate each cell
        if (this.shouldDisplayBigBorder(item)) {
            // For example, at density 2.0 the separator becomes 8 px and the row 108 px, so the
            // weighted content keeps its 100 px.
            separatorLayoutParams.height = (int)(dp * 4);
            parentLayoutParams.height = (int)(this.dp * (CELL_DEFAULT_HEIGHT + 4));
        } else {
            separatorLayoutParams.height = (int)(dp * 0.5);
            parentLayoutParams.height = (int)(this.dp * CELL_DEFAULT_HEIGHT);
        }
        // LayoutParams are set back explicitly so the views re-lay out with the changed heights.
        holder.parentListLayout.setLayoutParams(parentLayoutParams);
        holder.separatorLayout.setLayoutParams(separatorLayoutParams);

    }

    /**
     * True when the item is the last row or the row directly before a spacer, i.e. the end of a
     * block. The lookup is a linear scan, so each bind costs O(n).
     */
    private boolean shouldDisplayBigBorder(HWMRankingAdapterItem item) {
        int index = this.items.indexOf(item);
        // Items not in the list, such as stale objects, get no thick border.
        if (index != -1) {
            // Checked before reading index + 1 so the last row never reads past the end.
            if (index == this.items.size() - 1)
                return true;
            HWMRankingAdapterItem nextItem = this.items.get(index + 1);
            // With users present, the last ranking row before the footer spacer ends a block, and
            // so does the own-user row before the 40 dp spacer.
            if (nextItem instanceof HWMRankingSpaceCell)
                return true;
        }

        return false;

    }

    /////////////////////////

    public View getFriendCellView(final HWMRankingSearchCell item, View convertView) {
        // Builds or reuses a search-result row with avatar, name and either an add-friend button
        // or a friend label. This row is 55 dp and sizes its border inline instead of through
        // addBorder.
        HWMRankingSearchCellHolder holder = null;
        if (convertView != null) {
            Object tagObject = convertView.getTag();
            if (tagObject != null && tagObject instanceof HWMRankingSearchCellHolder)
                holder = (HWMRankingSearchCellHolder)tagObject;
        }

        // Rebuilt when nothing was recycled or the recycled view is not a search row.
        if (convertView == null || holder == null) {
            LinearLayout parentListLayout = new LinearLayout(this.context);
            convertView = parentListLayout;
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
            // 55 dp here versus 50 dp for ranking rows; the border step below uses the same 55
            // base.
            parentListLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(dp * 55)));

            RelativeLayout cellContentLayout = new RelativeLayout(this.context);
            cellContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            parentListLayout.addView(cellContentLayout);

            LinearLayout contentLayout = new LinearLayout(this.context);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
            contentLayout.setPadding((int)(dp*5), (int)(dp*5), (int)(dp*5), (int)(dp*5));
            cellContentLayout.addView(contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // Avatar drawn at 45 dp inside a 55 dp wide slot.
            HWMPlayerImage playerImageView = new HWMPlayerImage(this.context, null, (int)(dp * 45), R.color.white, R.color.HWMMainColor);
            playerImageView.setGravity(Gravity.CENTER_HORIZONTAL);
            contentLayout.addView(playerImageView, new RelativeLayout.LayoutParams((int)(dp * 55), RelativeLayout.LayoutParams.MATCH_PARENT));

            TextView usernameTextView = new TextView(this.context);
            usernameTextView.setTextSize(19.f);
            usernameTextView.setPadding((int)(5 * dp), 0, 0, 0);
            usernameTextView.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            usernameTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
            usernameTextView.setGravity(Gravity.CENTER_VERTICAL);
            contentLayout.addView(usernameTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            // Add friend button
            HWMReliefButton addFriendButton = new HWMReliefButton(this.context);
            addFriendButton.setTitle(R.string.kAddFriend, R.color.white, 15f);
            addFriendButton.setMainColor(R.color.HWMAddFriendColor);
            addFriendButton.setReliefColor(R.color.HWMAddFriendReliefColor);
            // Fixed 80 dp wide, with 5-unit margins on three sides passed to HWMUtility.
            contentLayout.addView(addFriendButton, HWMUtility.getLinearLayoutParamsWithMargins(this.context, (int)(80 * dp), LinearLayout.LayoutParams.MATCH_PARENT, 0, 5, 5, 5));

            // Label friend button
            TextView alreadyFriendTextView = new TextView(this.context);
            alreadyFriendTextView.setText(R.string.kMaleFriend);
            alreadyFriendTextView.setTextSize(15.f);
            alreadyFriendTextView.setPadding((int)(5*dp), 0, (int)(5*dp), 0);
            alreadyFriendTextView.setTextColor(ContextCompat.getColor(this.context, R.color.white));
            alreadyFriendTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Bold.otf"));
            alreadyFriendTextView.setGravity(Gravity.CENTER);
            HWMUtility.setRoundedBackground(this.context, alreadyFriendTextView, R.color.gray_light2, 20);
            contentLayout.addView(alreadyFriendTextView, HWMUtility.getLinearLayoutParamsWithMargins(this.context, (int)(100 * dp), LinearLayout.LayoutParams.MATCH_PARENT, 0, 5, 5, 5));

            LinearLayout buttonLinearLayout = new LinearLayout(this.context);
            buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLinearLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.red));
            RelativeLayout.LayoutParams buttonLinearLayoutParams = new RelativeLayout.LayoutParams((int)(90 * dp), RelativeLayout.LayoutParams.MATCH_PARENT);
            buttonLinearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            buttonLinearLayout.setLayoutParams(buttonLinearLayoutParams);
            // Inserted at index 0 of the RelativeLayout, so it is drawn beneath contentLayout,
            // which was added earlier but now sits above it in drawing order.
            cellContentLayout.addView(buttonLinearLayout, 0);

            HWMAutoResizeTextView removeFriendButton = new HWMAutoResizeTextView(this.context);
            removeFriendButton.setSingleLine();
            removeFriendButton.setMinTextSize(12.0f);
            removeFriendButton.setMaxLines(1);
            removeFriendButton.setText(R.string.kRemoveFriend);
            removeFriendButton.setTextSize(15.f);
            removeFriendButton.setPadding((int)(5 * dp), 0, (int)(5 * dp), 0);
            removeFriendButton.setTextColor(ContextCompat.getColor(this.context, R.color.white));
            removeFriendButton.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Bold.otf"));
            removeFriendButton.setGravity(Gravity.CENTER);
            buttonLinearLayout.addView(removeFriendButton, HWMUtility.getLinearLayoutParamsWithMargins(this.context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, 0, 0, 0));

            LinearLayout separatorLayout = new LinearLayout(this.context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.HWMCellRightArrowColor));
            parentListLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(dp*0.5)));

            holder = new HWMRankingSearchCellHolder();
            holder.parentListLayout = parentListLayout;
            holder.cellContentLayout = contentLayout;
            holder.buttonLinearLayout = buttonLinearLayout;

            holder.playerImageView = playerImageView;
            holder.usernameTextView = usernameTextView;
            holder.separatorLayout = separatorLayout;
            holder.addFriendButton = addFriendButton;
            holder.alreadyFriendTextView = alreadyFriendTextView;
            // Only the views rebound per item go into the holder. The remove-friend text is filled
            // once at creation.
            convertView.setTag(holder);
        }

        // Get cell datas
        HWMUser user = item.user;
        // With a null user, none of the fields below are rewritten.
        if (user != null) {
            String username = user.hasFirstName() ? user.getFirstName() : this.context.getString(R.string.kUnknownFirstName);

            holder.usernameTextView.setTextSize(19.f);
            holder.usernameTextView.setText(username);
            holder.usernameTextView.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            holder.usernameTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));

            holder.playerImageView.setUser(user);

            // A user is a friend when their object id is in the manager's friend id list. A null
            // list counts as not a friend.
            List<String> friendList = HWMUserManager.getInstance().getFriends();
            boolean isFriend = (friendList != null && friendList.contains(user.getUserObjectId()));
            if (!isFriend) { // Not friend
                holder.addFriendButton.setVisibility(View.VISIBLE);
                holder.alreadyFriendTextView.setVisibility(View.GONE);
            } else { // Already friend
                holder.addFriendButton.setVisibility(View.GONE);
                holder.alreadyFriendTextView.setVisibility(View.VISIBLE);
            }
            // A new action is set on each bind, replacing the one from the previous item, so a tap
            // always reports the user shown now.
            holder.addFriendButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    if (item.iRanking != null)
                        item.iRanking.didTapAddFriend(user);
                }
            });
        }

        // Add border if needed
        AbsListView.LayoutParams parentLayoutParams = (AbsListView.LayoutParams)holder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams)holder.separatorLayout.getLayoutParams();
        // Add big border to separate each cell
        if (this.shouldDisplayBigBorder(item)) {
            // Same rule as addBorder but on a 55 dp base. For example, at density 2.0 a
            // block-ending row becomes 118 px with an 8 px separator.
            separatorLayoutParams.height = (int)(dp * 4);
            parentLayoutParams.height = (int)(this.dp * 59);
        } else {
            separatorLayoutParams.height = (int)(dp * 0.5);
            parentLayoutParams.height = (int)(this.dp * 55);
        }
        holder.parentListLayout.setLayoutParams(parentLayoutParams);
        holder.separatorLayout.setLayoutParams(separatorLayoutParams);

        return convertView;
    }

    /**
     * Builds or reuses a row with an icon, a title and a chevron drawn with the icon font. The 50
     * dp row height matches the default cell, so addBorder's sizing applies.
     */
    private View getSeeFriendCellView(HWMSeeFriendRankingCell item, View convertView) {
        View view = convertView;

        HWMSeeFriendRankingViewHolder holder = null;
        if (view != null) {
            Object tagObject = view.getTag();
            if (tagObject != null && tagObject instanceof HWMSeeFriendRankingViewHolder)
                holder = (HWMSeeFriendRankingViewHolder)tagObject;
        }

        if (view == null || holder == null) {
            LinearLayout parentListLayout = new LinearLayout(this.context);
            view = parentListLayout;
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
            parentListLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(dp * 50)));


            LinearLayout cellContentLayout = new LinearLayout(this.context);
            cellContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellContentLayout.setPadding((int)(dp*5), (int)(dp*5), (int)(dp*5), (int)(dp*5));
            parentListLayout.addView(cellContentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            HWMPlayerImage playerImageView = new HWMPlayerImage(this.context, null, (int)(dp * 40), R.color.HWMMainColor, R.color.HWMMainColor);
            playerImageView.setGravity(Gravity.CENTER_HORIZONTAL);
            cellContentLayout.addView(playerImageView, new RelativeLayout.LayoutParams((int)(dp * 65), RelativeLayout.LayoutParams.MATCH_PARENT));

            TextView matchOpponentName = new TextView(this.context);
            matchOpponentName.setTextSize(16.f);
            matchOpponentName.setPadding((int)(5 * dp), 0, 0, 0);
            matchOpponentName.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            matchOpponentName.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
            matchOpponentName.setGravity(Gravity.CENTER_VERTICAL);
            cellContentLayout.addView(matchOpponentName, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            TextView rightArrowTextView = new TextView(this.context);
            rightArrowTextView.setText(R.string.fa_chevron_right);
            rightArrowTextView.setTextSize(20.f);
            rightArrowTextView.setTextColor(ContextCompat.getColor(this.context, R.color.HWMCellRightArrowColor));
            rightArrowTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/fontawesome-webfont.ttf"));
            rightArrowTextView.setGravity(Gravity.CENTER);
            cellContentLayout.addView(rightArrowTextView, new LinearLayout.LayoutParams((int)(40 * dp), LinearLayout.LayoutParams.MATCH_PARENT));

            LinearLayout separatorLayout = new LinearLayout(this.context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.HWMCellRightArrowColor));
            parentListLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(dp*0.5)));

            holder = new HWMSeeFriendRankingViewHolder();
            holder.parentListLayout = parentListLayout;

            holder.playerImageView = playerImageView;
            holder.matchOpponentName = matchOpponentName;
            holder.separatorLayout = separatorLayout;

            view.setTag(holder);
        }

        // Set cell datas
        if (item.title != -1 && item.iconId != -1) {
            // -1 in either the title or the icon is treated as unset, and the row then keeps what
            // it last showed. The title goes through setText as a string resource id.
            holder.matchOpponentName.setText(item.title);

            holder.playerImageView.setIconTitle(item.iconId, item.textColor, item.backgroundColor);
        }

        // Add border if needed
        this.addBorder(holder, item);

        return view;
    }

    // NoFacebookFriend
    private View getNoFacebookFriendCellView(HWMNewGameNoFacebookFriendAdapterItem item, View convertView) {
        // Builds or reuses the friend-list header: a profile view above a rounded search field.
        // The profile is refreshed on every bind.
        View view = convertView;

        HWMNewGameNoFacebookFriendHolder holder = null;
        if (convertView != null) {
            Object tagObject = convertView.getTag();
            if (tagObject != null && tagObject instanceof HWMNewGameNoFacebookFriendHolder)
                holder = (HWMNewGameNoFacebookFriendHolder)tagObject;
        }

        // Both the holder and all header views are created only here. The text listener attached
        // below keeps the item from this first build.
        if (view == null || holder == null) {

            LinearLayout parentListLayout = new LinearLayout(this.context);
            view = parentListLayout;
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            // Fixed at 140 dp tall. No addBorder call runs for this row, so this height stays.
            parentListLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(dp * 140)));

            // Profile
            {
                // Each profile callback forwards to iHome only when one was supplied, so a null
                // iHome makes them no-ops.
                HWMUserProfileView userProfileView = new HWMUserProfileView(this.context, HWMProfileViewType.kProfileViewSearch, 60, 5, new HWMIProfileView() {
                    @Override
                    public void showPage(HWMHomeTabbar.HWMHomeTabbarPage page) {
                        if (item.iHome != null)
                            item.iHome.showPage(page);
                    }

                    @Override
                    public void updateUsername() {
                        if (item.iHome != null)
                            item.iHome.updateUsername();
                    }

                    @Override
                    public void updatePicture() {
                        if (item.iHome != null)
                            item.iHome.updatePicture();
                    }
                });
                // The profile view takes weight 1 and fills the space the 40 dp search field and
                // its margins leave.
                parentListLayout.addView(userProfileView, HWMUtility.getLinearLayoutParamsWithMargins(this.context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f, 10, 10, 10, 5));

                LinearLayout editTextLayout = new LinearLayout(this.context);
                editTextLayout.setOrientation(LinearLayout.HORIZONTAL);
                // The container can hold focus itself, so the search field does not have to be the
                // view that takes it.
                editTextLayout.setFocusable(true);
                editTextLayout.setFocusableInTouchMode(true);
                LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(dp * 40));
                editTextLayoutParams.setMargins((int)(dp*10), (int)(dp*5), (int)(dp*10), (int)(dp*10));
                parentListLayout.addView(editTextLayout, editTextLayoutParams);

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(ContextCompat.getColor(this.context, R.color.white));
                shape.setCornerRadius(10f);
                editTextLayout.setBackground(shape);

                EditText searchEditText = new EditText(this.context);
                // Plain text with sentence capitalization and no suggestion strip.
                searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                String leftDrawableText = this.context.getString(R.string.fa_search);
                // The hint is the search glyph, two spaces, then the localized hint text.
                String text = leftDrawableText + "  " + this.context.getString(R.string.kSearchPlayerHint);
                SpannableString spanTxt = new SpannableString(text);
                HWMCustomTypefaceSpan awesomeSpan = new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this.context, "fonts/fontawesome-webfont.ttf"));
                // The icon font covers only the glyph, [0, glyph length), and the text font covers
                // the rest through to the end.
                spanTxt.setSpan(awesomeSpan, 0, leftDrawableText.length(), 0);
                HWMCustomTypefaceSpan brandonSpan = new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
                spanTxt.setSpan(brandonSpan, leftDrawableText.length(), spanTxt.length(), 0);
                searchEditText.setHint(spanTxt);

                searchEditText.setHintTextColor(ContextCompat.getColor(this.context, R.color.HWMEditTextHintTextColor));
                searchEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                searchEditText.setBackgroundColor(Color.TRANSPARENT);
                searchEditText.setPadding((int)(10 * dp), 0, 0, 0);
                searchEditText.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
                // Only onTextChanged acts; the other two callbacks are empty.
                searchEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Fires on every edit with trimmed text. For example, " bob " is sent as
                        // "bob", and clearing the field sends an empty string.
                        if (item.iRanking != null)
                            item.iRanking.searchForUsers(s.toString().trim());
                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                editTextLayout.addView(searchEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // Holder
                holder = new HWMNewGameNoFacebookFriendHolder();
                holder.parentListLayout = parentListLayout;
                holder.userProfileView = userProfileView;
                holder.searchEditText = searchEditText;

                view.setTag(holder);
            }
        }

        // Runs on every bind, including for reused headers, so the profile shows current user
        // data.
        holder.userProfileView.refreshUserInfos();

        return view;
    }

    /**
     * Holder for the header row. requestFocus reads searchEditText from it.
     */
    static class HWMNewGameNoFacebookFriendHolder extends HWMRankingBaseCellHolder {
        HWMUserProfileView userProfileView;
        EditText searchEditText;
    }

    // Searching
    private View getSearchingCellView(HWMNewGameSearchingCellAdapterItem item, View convertView) {
        // Builds or reuses the status row, showing a spinner with "searching" text while a search
        // runs, or the no-result text. It reuses the holder class from HWMNewGameAdapter.
        View view = convertView;

        HWMNewGameAdapter.HWMNewGameSearchingCellViewHolder holder = null;
        if (convertView != null) {
            Object tagObject = convertView.getTag();
            // A recycled view is reused only if its tag is that holder class.
            if (tagObject != null && tagObject instanceof HWMNewGameAdapter.HWMNewGameSearchingCellViewHolder)
                holder = (HWMNewGameAdapter.HWMNewGameSearchingCellViewHolder)tagObject;
        }

        if (view == null || holder == null) {
            LinearLayout parentListLayout = new LinearLayout(this.context);
            view = parentListLayout;
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
            parentListLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(dp * 55)));


            LinearLayout cellContentLayout = new LinearLayout(this.context);
            cellContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellContentLayout.setPadding((int)(dp*5), (int)(dp*5), (int)(dp*5), (int)(dp*5));
            parentListLayout.addView(cellContentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            HWMPlayerImage playerImageView = new HWMPlayerImage(this.context, null, (int)(dp * 45), R.color.HWMMainColor, R.color.HWMMainColor);
            // Fixed icon set once at creation. Binds change only the text and spinner.
            playerImageView.setImageResource(R.drawable.icdefierdark, R.color.HWMMainColor, 0, false);
            playerImageView.setGravity(Gravity.CENTER_HORIZONTAL);
            cellContentLayout.addView(playerImageView, new RelativeLayout.LayoutParams((int)(dp * 60), RelativeLayout.LayoutParams.MATCH_PARENT));

            TextView matchOpponentName = new TextView(this.context);
            matchOpponentName.setTextSize(19.f);
            matchOpponentName.setPadding((int)(5 * dp), 0, 0, 0);
            matchOpponentName.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            matchOpponentName.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
            matchOpponentName.setGravity(Gravity.CENTER_VERTICAL);
            cellContentLayout.addView(matchOpponentName, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            // Small platform spinner, 40 dp wide at the end of the row.
            ProgressBar progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
            cellContentLayout.addView(progressBar, new LinearLayout.LayoutParams((int)(40 * dp), LinearLayout.LayoutParams.MATCH_PARENT));

            LinearLayout separatorLayout = new LinearLayout(this.context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.HWMCellRightArrowColor));
            parentListLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(dp*0.5)));

            // Holder
            holder = new HWMNewGameAdapter.HWMNewGameSearchingCellViewHolder();
            holder.parentListLayout = parentListLayout;

            holder.playerImageView = playerImageView;
            holder.matchOpponentName = matchOpponentName;
            holder.separatorLayout = separatorLayout;
            holder.progressBar = progressBar;

            view.setTag(holder);
        }

        // Set cell datas
        if (item.isSearching) {
            // The spinner is shown only in the searching state and removed from layout otherwise.
            holder.matchOpponentName.setText(com.torbenor.fightlist.R.string.kSearchingPlayers);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.matchOpponentName.setText(R.string.kNoPlayerFound);
            holder.progressBar.setVisibility(View.GONE);
        }

        // Add border if needed
        AbsListView.LayoutParams parentLayoutParams = (AbsListView.LayoutParams)holder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams)holder.separatorLayout.getLayoutParams();
        // Add big border to separate each cell
        if (this.shouldDisplayBigBorder(item)) {
            // Usually true, as this row is normally the last one in the list. For example, at
            // density 2.0 that gives 118 px with an 8 px separator.
            separatorLayoutParams.height = (int)(dp * 4);
            parentLayoutParams.height = (int)(this.dp * 59);
        } else {
            separatorLayoutParams.height = (int)(dp * 0.5);
            parentLayoutParams.height = (int)(this.dp * 55);
        }
        holder.parentListLayout.setLayoutParams(parentLayoutParams);
        holder.separatorLayout.setLayoutParams(separatorLayoutParams);

        return view;
    }

    ////////////////////////////// Inner classes //////////////////////////////

    static class HWMRankingBaseCellHolder {
        /**
         * Shared by all holders so addBorder can size any row's outer layout and separator.
         */
        LinearLayout parentListLayout;
        LinearLayout separatorLayout;
    }

    /**
     * Empty base type that getView dispatches on. It is an inner class, so every item keeps a
     * reference to this adapter.
     */
    public class HWMRankingAdapterItem { }

    /**
     * Holder for search rows; the builder fills the views it rebinds.
     */
    static class HWMRankingSearchCellHolder extends HWMRankingBaseCellHolder {
        LinearLayout cellContentLayout;
        LinearLayout buttonLinearLayout;

        HWMPlayerImage playerImageView;
        TextView usernameTextView;
        HWMReliefButton addFriendButton;
        TextView alreadyFriendTextView;
        TextView userRankingTextView;
        TextView userRankingPointsTextView;
    }

    /**
     * Row model for a search result: the user plus the callback used by the add-friend button.
     */
    public class HWMRankingSearchCell extends HWMRankingAdapterItem {
        public HWMUser user;
        public HWMIRanking iRanking;
        public HWMRankingSearchCell(HWMUser user, HWMIRanking iRanking) {
            super();
            this.user = user;
            this.iRanking = iRanking;
        }
    }

    /**
     * Holder for ranking rows, including the rank number and points views.
     */
    static class HWMRankingDefaultCellHolder extends HWMRankingBaseCellHolder {
        LinearLayout cellContentLayout;
        LinearLayout buttonLinearLayout;

        HWMPlayerImage playerImageView;
        TextView usernameTextView;
        TextView userRankingTextView;
        TextView userRankingPointsTextView;
    }

    /**
     * Row model for a ranked user; its rank comes from its list position, not from this object.
     */
    public class HWMRankingDefaultCell extends HWMRankingAdapterItem {
        public HWMUser user;
        public HWMIRanking iRanking;
        public HWMRankingDefaultCell(HWMUser user, HWMIRanking iRanking) {
            super();
            this.user = user;
            this.iRanking = iRanking;
        }
    }

    /**
     * Blank row of spaceSize dp. It also marks the end of a block for shouldDisplayBigBorder and
     * the own-user row check.
     */
    private class HWMRankingSpaceCell extends HWMRankingAdapterItem {
        public float spaceSize;

        public HWMRankingSpaceCell(float spaceSize) {
            super();
            this.spaceSize = spaceSize;
        }
    }

    /**
     * Holder for icon-and-title rows.
     */
    static class HWMSeeFriendRankingViewHolder extends HWMRankingBaseCellHolder {
        HWMPlayerImage playerImageView;
        TextView matchOpponentName;
    }

    /**
     * Resource ids for the icon-and-title row. -1 in title or iconId means "leave as is".
     */
    public class HWMSeeFriendRankingCell extends HWMRankingAdapterItem {
        public int title;
        public int iconId;
        public int textColor;
        public int backgroundColor;
        public HWMSeeFriendRankingCell(@StringRes int title, @DrawableRes int iconId, @ColorRes int textColor, @ColorRes int backgroundColor) {
            super();
            this.title = title;
            this.iconId = iconId;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }
    }

    /**
     * Header row model. It carries the home callbacks for the profile view and the ranking
     * callback for the search field.
     */
    public class HWMNewGameNoFacebookFriendAdapterItem extends HWMRankingAdapterItem {
        public HWMIHome iHome;
        public HWMIRanking iRanking;
        public HWMNewGameNoFacebookFriendAdapterItem(HWMIHome iHome, HWMIRanking iRanking) {
            super();
            this.iHome = iHome;
            this.iRanking = iRanking;
        }
    }

    /**
     * Status row model. isSearching chooses the spinner text or the no-result text.
     */
    private class HWMNewGameSearchingCellAdapterItem extends HWMRankingAdapterItem {
        private boolean isSearching;
        private HWMNewGameSearchingCellAdapterItem(boolean isSearching) {
            super();
            this.isSearching = isSearching;
        }
    }

}
