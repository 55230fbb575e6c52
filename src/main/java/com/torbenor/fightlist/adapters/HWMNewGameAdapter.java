/*
 * Feeds a ListView with the rows of a new-game screen: a random-match button, section headers,
 * friend and opponent rows, a searching or no-result row, an invite row and a Facebook prompt row.
 * One of the two updateFriends methods rebuilds the items list. The list then calls getView for
 * each position, which picks a builder by the item's class. Each builder reuses the recycled row
 * only when its tag holds the matching view holder, and otherwise builds the row in code. Friend
 * rows report taps through the HWMINewGameAdapter listener stored in each item, and friends' rows
 * can slide left to uncover a remove panel.
 */
package com.torbenor.fightlist.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMPlayerImage;
import com.torbenor.fightlist.views.common.HWMReliefButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HWMNewGameAdapter extends BaseAdapter {
    /**
     * Rows in display order; getCount, getItem and every builder read it by position, and
     * shouldDisplayBigBorder looks at an item's neighbour in it. Both updateFriends methods clear
     * and refill it in place and do not call notifyDataSetChanged, so the caller must notify the
     * list after changing it.
     */
    private List<HWMNewGameAdapterItem> items = new ArrayList<>();
    private Context context;

    /**
     * Screen density in pixels per dp, used as a multiplier for every size in this class. It stays
     * 0 until getView runs, so a row built before that would get zero sizes; getView refreshes it
     * from the parent on every call. Example: on a 2.0 density screen a 55 dp row becomes (int)(55
     * * 2.0) = 110 px.
     */
    private float dp;

    // Touch event management
    private float xDelta;
    /**
     * xDelta is the gap between the finger's raw X and the sliding layout's x at press time, and
     * startEventTime is the press time in milliseconds. Both are single adapter fields shared by
     * the touch listeners of every friend row, so they describe whichever row was pressed last;
     * the release code compares against them to tell a tap from a slide.
     */
    private long startEventTime;

    /**
     * Callbacks for the row actions. Each item keeps its own reference, and every call site checks
     * that reference for null before calling it, so a missing listener makes taps do nothing.
     */
    public interface HWMINewGameAdapter {
        void didTapRemoveFriend(HWMUser friend);
        void didTapAddFriend(HWMUser user);
        void didTapChallengeFriend(HWMUser friend);
        void didTapRandomMatchButton();
        void didTapInviteFriends();
        void didTapAddFacebookFriends();
    }

    /**
     * Only the context is kept; it builds every view and resolves every string and color. The
     * density is read later, in getView.
     */
    public HWMNewGameAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the main list. The random-match button always comes first; after it, the first true
     * flag decides the rest. isSearchingUser shows only a header and a spinner row, even when
     * showSearchResults is also true; showSearchResults shows a header and either the results or a
     * no-player row. Only when both are false do the friend and latest-opponent sections appear.
     * The same listener is handed to every item that needs one.
     */
    public void updateFriends(List<HWMUser> friends, List<HWMUser> potentialFriends, List<HWMUser> searchResults, boolean isSearchingUser, boolean showSearchResults, HWMINewGameAdapter iNewGameAdapter) {
        items.clear();

        // The -1 image id and image color mean no image is set; the two color resources go to the
        // item's backgroundColor and backgroundReliefColor fields.
        items.add(new HWMNewGameButtonCellAdapterItem(R.string.kNewGameRandomTitle, -1, -1, 0, R.color.HWMRandomColor, R.color.HWMRandomReliefColor, iNewGameAdapter));

        // In case we are searching for users display the searching cell
        if (isSearchingUser) {
            // The true flag makes the searching row show its spinner and the searching message;
            // returning here skips all other sections.
            items.add(new HWMNewGameHeaderAdapterItem(R.string.kSearchFriendsResults));
            items.add(new HWMNewGameSearchingCellAdapterItem(true));

            return;
        }

        // In case we are displaying the user search results
        if (showSearchResults) {
            // A null list and an empty list are treated alike: the searching row is built with
            // false, which shows the no-player text without a spinner.
            if (searchResults == null || searchResults.isEmpty()) {
                items.add(new HWMNewGameHeaderAdapterItem(R.string.kSearchFriendsResults));
                items.add(new HWMNewGameSearchingCellAdapterItem(false));
            } else {
                items.add(new HWMNewGameHeaderAdapterItem(R.string.kSearchFriendsResults));

                for (HWMUser user : searchResults)
                    items.add(new HWMNewGameFriendCellAdapterItem(user, false, false, iNewGameAdapter));
            }

            return;
        }

        // The friends header is always present in this mode. Friends get canChallenge true so
        // their rows show first names and the challenge button.
        items.add(new HWMNewGameHeaderAdapterItem(R.string.kMyFriends));

        // Display the friends
        if (friends != null && !friends.isEmpty()) {
            for (HWMUser user : friends)
                items.add(new HWMNewGameFriendCellAdapterItem(user, false, true, iNewGameAdapter));
        } else {
            // Without friends the section still has one row, which invites friends, so the header
            // never stands alone.
            items.add(new HWMNewGameInviteFriendsCellAdapterItem(iNewGameAdapter));
        }

        // Display potential friends in case it exists
        if (potentialFriends != null && !potentialFriends.isEmpty()) {
            // This section and its header appear only when there are latest opponents. Their rows
            // are built with isLatestOpponent true, so they show the add-friend button unless the
            // user is already in the friend list.
            items.add(new HWMNewGameHeaderAdapterItem(R.string.kLatestOpponents));

            for (HWMUser user : potentialFriends)
                items.add(new HWMNewGameFriendCellAdapterItem(user, true, true, iNewGameAdapter));
        }
    }

    /**
     * Rebuilds the list for the Facebook friends screen, without the random-match button or any
     * headers. With no friends a single prompt row is shown instead; its item is created without a
     * listener.
     */
    public void updateFriends(List<HWMUser> friends, HWMINewGameAdapter iNewGameAdapter) {
        items.clear();

        if (friends == null || friends.isEmpty()) {
            items.add(new HWMNewGameNoFacebookFriendAdapterItem());
            return;
        }

        // canChallenge false makes these rows show the full name when one is known, and the
        // add-friend button unless the user is already a friend.
        for (HWMUser user : friends)
            items.add(new HWMNewGameFriendCellAdapterItem(user, false, false, iNewGameAdapter));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the adapter item itself, one of the inner item classes, not a user.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across updateFriends calls that
        // reorder the items.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Read on every call so that all the builders below, which multiply by dp, see the current
        // density before they build or size any view.
        dp = parent.getResources().getDisplayMetrics().density;
        HWMNewGameAdapterItem adapterItem = items.get(position);

        // getViewTypeCount is not overridden, so the list treats all rows as one type and may hand
        // any kind of row back as the recycled view; each builder checks the tag's holder class
        // before reusing it. No item class here extends another checked class, so the order of
        // these checks does not change the result.
        if (adapterItem instanceof HWMNewGameHeaderAdapterItem)
            return getHeaderView((HWMNewGameHeaderAdapterItem)adapterItem, view);

        if (adapterItem instanceof HWMNewGameFriendCellAdapterItem)
            return getFriendCellView((HWMNewGameFriendCellAdapterItem)adapterItem, view);

        // The check is for the button subclass but the cast is to its parent class, which is the
        // type getButtonCellView takes.
        if (adapterItem instanceof HWMNewGameButtonCellAdapterItem)
            return getButtonCellView((HWMNewGameCustomCellAdapterItem)adapterItem, view);

        if (adapterItem instanceof HWMNewGameSearchingCellAdapterItem)
            return getSearchingCellView((HWMNewGameSearchingCellAdapterItem)adapterItem, view);

        if (adapterItem instanceof HWMNewGameInviteFriendsCellAdapterItem)
            return getInviteFriendsCellView((HWMNewGameInviteFriendsCellAdapterItem)adapterItem, view);

        // The no-Facebook-friend item is drawn as the friend cell with a null user.
        if (adapterItem instanceof HWMNewGameNoFacebookFriendAdapterItem)
            return getFriendCellView(new HWMNewGameFriendCellAdapterItem(null, false, false, ((HWMNewGameNoFacebookFriendAdapterItem)adapterItem).iNewGameAdapter), view);

        // An item of any other type falls through and gets the recycled view back unchanged, which
        // may be null. Neither updateFriends adds such items.
        return view;
    }

    /**
     * Builds a 40 dp tall, full-width row with one bold white title, indented 20 dp. Only the text
     * changes between items, so a reused header row just gets its title set.
     */
    private View getHeaderView(HWMNewGameHeaderAdapterItem item, View view) {
        HWMNewGameHeaderViewHolder holder = null;
        LinearLayout linearLayout;
        TextView headerTitle;

        // The tag must be a header holder; a recycled friend or button row has a different holder
        // and is not reused, because its child views differ.
        if (view != null) {
            Object viewHolder = view.getTag();

            if (viewHolder != null && viewHolder instanceof HWMNewGameHeaderViewHolder)
                holder = (HWMNewGameHeaderViewHolder) viewHolder;
        }

        if (view == null || holder == null) {
            view = linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            AbsListView.LayoutParams listLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(40 * dp));
            linearLayout.setLayoutParams(listLayoutParams);

            headerTitle = new TextView(context);
            headerTitle.setTextSize(20);
            headerTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            headerTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            headerTitle.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layoutParams.setMargins((int)(20 * dp), 0, 0, 0);
            linearLayout.addView(headerTitle, layoutParams);

            holder = new HWMNewGameHeaderViewHolder();
            holder.headerTitle = headerTitle;

            view.setTag(holder);
        }

        // Runs for both new and reused rows; the title was already uppercased when the item was
        // created.
        holder.headerTitle.setText(item.title);

        return view;
    }

    /**
     * Builds or reuses a friend row and binds it to the item. With a user it shows the avatar, a
     * name and either the add-friend or the challenge button, and a friend's row can slide left.
     * With a null user it becomes the Facebook prompt row. Every property that either case sets is
     * set again on each bind, because a recycled row may last have shown the other case.
     */
    public View getFriendCellView(HWMNewGameFriendCellAdapterItem item, View view) {
        HWMNewGameFriendCellViewHolder holder = null;
        LinearLayout parentListLayout, cellContentLayout, buttonLinearLayout, separatorLayout;
        RelativeLayout.LayoutParams params;
        HWMReliefButton addFriendButton, challengeFriendButton;
        TextView matchOpponentName, alreadyFriendTextView;
        TextView removeFriendTextView;
        HWMPlayerImage playerImageView;
        LinearLayout.LayoutParams layoutParams;

        // Final so the button actions and touch listeners created below can capture it.
        final HWMUser friendUser = item.user;

        if (view != null) {
            Object viewHolder = view.getTag();

            if (viewHolder != null && viewHolder instanceof HWMNewGameFriendCellViewHolder)
                holder = (HWMNewGameFriendCellViewHolder) viewHolder;
        }

        // Row layout: a vertical parent holding a touch area above a separator line. The touch
        // area is a RelativeLayout with the red remove panel behind the white content strip, which
        // holds the avatar, the name, two buttons and a label.
        if (view == null || holder == null) {
            view = parentListLayout = new LinearLayout(context);
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            AbsListView.LayoutParams parentListLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(55 * dp));
            parentListLayout.setLayoutParams(parentListLayoutParams);

            // Create the layout that is responsible for detecting touch events
            RelativeLayout touchEventLayout = new RelativeLayout(context);
            // Zero height with weight 1 makes the touch area fill whatever the parent's height
            // leaves after the separator, so only the parent's height needs changing later.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            parentListLayout.addView(touchEventLayout, layoutParams);

            // Create the main layout that has the click event to challenge
            cellContentLayout = new LinearLayout(context);
            cellContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellContentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            cellContentLayout.setPadding((int)(5 * dp), (int)(5 * dp), (int)(5 * dp), (int)(5 * dp));
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The content fills the whole touch area and has an opaque white background, so it
            // hides the remove panel until its x is moved left.
            touchEventLayout.addView(cellContentLayout, params);

            // Create the imageview that show the avatar of the user
            playerImageView = new HWMPlayerImage(context, null, (int)(45 * dp), R.color.white, R.color.HWMMainColor);
            playerImageView.setGravity(Gravity.CENTER_HORIZONTAL);
            params = new RelativeLayout.LayoutParams((int)(55 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            cellContentLayout.addView(playerImageView, params);

            // Create the text view that shows the friend name
            matchOpponentName = new TextView(context);
            matchOpponentName.setTextSize(19);
            matchOpponentName.setPadding((int)(5 * dp), 0, 0, 0);
            matchOpponentName.setTextColor(ContextCompat.getColor(context, R.color.black));
            matchOpponentName.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            matchOpponentName.setGravity(Gravity.CENTER_VERTICAL);
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            cellContentLayout.addView(matchOpponentName, layoutParams);

            // Create the button that show the action to add friend
            addFriendButton = new HWMReliefButton(context);
            addFriendButton.setTitle(R.string.kAddFriend, R.color.white, 15f);
            addFriendButton.setMainColor(R.color.HWMAddFriendColor);
            addFriendButton.setReliefColor(R.color.HWMAddFriendReliefColor);
            layoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, (int) (80 * dp), ViewGroup.LayoutParams.MATCH_PARENT, 0, 5, 5, 5);
            cellContentLayout.addView(addFriendButton, layoutParams);

            // Create the button that show the action to challenge a friend
            challengeFriendButton = new HWMReliefButton(context);
            challengeFriendButton.setTitle(R.string.kChallenge, R.color.white, 15f);
            challengeFriendButton.setMainColor(R.color.HWMGamePlayButtonBackgroundColor);
            challengeFriendButton.setReliefColor(R.color.HWMGamePlayButtonReliefBackgroundColor);
            layoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, (int) (100 * dp), ViewGroup.LayoutParams.MATCH_PARENT, 0, 5, 5, 5);
            cellContentLayout.addView(challengeFriendButton, layoutParams);

            // Create the textview that show the already a friend action
            alreadyFriendTextView = new TextView(context);
            alreadyFriendTextView.setText(R.string.kMaleFriend);
            alreadyFriendTextView.setTextSize(15);
            alreadyFriendTextView.setPadding((int)(5 * dp), 0, (int)(5 * dp), 0);
            alreadyFriendTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            alreadyFriendTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
            alreadyFriendTextView.setGravity(Gravity.CENTER);
            HWMUtility.setRoundedBackground(context, alreadyFriendTextView, R.color.gray_light2, 20f);
            layoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, (int) (100 * dp), ViewGroup.LayoutParams.MATCH_PARENT, 0, 5, 5, 5);
            // Built and kept in the holder, but both visibility branches below hide it.
            cellContentLayout.addView(alreadyFriendTextView, layoutParams);

            // Create the LinearLayout that is invisible on the right but show the remove button if the user swipes on the cell
            buttonLinearLayout = new LinearLayout(context);
            buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            params = new RelativeLayout.LayoutParams((int)(90 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            buttonLinearLayout.setLayoutParams(params);
            // Inserted at index 0 so it is drawn first, under the content strip; it is pinned
            // right and 90 dp wide, which is as far as the content may slide.
            touchEventLayout.addView(buttonLinearLayout, 0);

            // Create the text that removes the friend from friendship
            removeFriendTextView = new HWMAutoResizeTextView(context);
            ((HWMAutoResizeTextView)removeFriendTextView).setSingleLine();
            ((HWMAutoResizeTextView)removeFriendTextView).setMinTextSize(12);
            ((HWMAutoResizeTextView)removeFriendTextView).setMaxLines(1);
            removeFriendTextView.setText(R.string.kRemoveFriend);
            removeFriendTextView.setTextSize(15);
            removeFriendTextView.setPadding((int)(5 * dp), 0, (int)(5 * dp), 0);
            removeFriendTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            removeFriendTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
            removeFriendTextView.setGravity(Gravity.CENTER);
            layoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
            buttonLinearLayout.addView(removeFriendTextView, layoutParams);

            separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(0.5 * dp));
            // Separator height and the parent's height are overwritten at the end of every bind
            // depending on the row's position, so these values only hold until then.
            parentListLayout.addView(separatorLayout, layoutParams);

            holder = new HWMNewGameFriendCellViewHolder();
            holder.parentListLayout = parentListLayout;
            holder.cellContentLayout = cellContentLayout;
            holder.buttonLinearLayout = buttonLinearLayout;
            holder.playerImageView = playerImageView;
            holder.matchOpponentName = matchOpponentName;
            holder.separatorLayout = separatorLayout;
            holder.addFriendButton = addFriendButton;
            holder.challengeFriendButton = challengeFriendButton;
            holder.alreadyFriendTextView = alreadyFriendTextView;

            // The tag is what lets a later call recognise this row as a friend row and reuse it.
            view.setTag(holder);
        }

        if (friendUser != null) {
            final HWMNewGameFriendCellViewHolder finalHolder = holder;

            // First name by default, or a fallback string. When the row cannot challenge, as in
            // search results and the Facebook list, a full name replaces it unless that full name
            // equals the guest-player string.
            String userName = friendUser.hasFirstName() ? friendUser.getFirstName() : context.getString(R.string.kUnknownFirstName);

            // Lets see if the full name should be displayed if it's not already displaying
            if (!item.canChallenge && friendUser.hasFullName() && !friendUser.getFullName().equals(context.getString(R.string.kGuestPlayer)))
                userName = friendUser.getFullName();

            // Text size, color and typeface are reset because a recycled Facebook prompt row
            // leaves them at 18, the Facebook color and another font.
            finalHolder.matchOpponentName.setTextSize(19);
            finalHolder.matchOpponentName.setText(userName);
            finalHolder.matchOpponentName.setTextColor(ContextCompat.getColor(context, R.color.black));
            finalHolder.matchOpponentName.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            holder.playerImageView.setUser(friendUser);

            // The friend list holds user object ids, so membership is tested by the user's object
            // id rather than by the user object.
            List<String> friends = HWMUserManager.getInstance().getFriends();
            boolean isFriend = false;

            // A null list counts as no friends, so every row then follows the item's own flags.
            if (friends != null)
                isFriend = friends.contains(friendUser.getUserObjectId());

            // Friend cell View configuration
            if (isFriend || (!item.isLatestOpponent && item.canChallenge)) {
                // Rule: the challenge button shows for any friend, and for any other user whose
                // item is not a latest opponent but can challenge; otherwise the add-friend button
                // shows. Example: a latest opponent who is not a friend gets add-friend; the same
                // user after being added gets challenge.
                finalHolder.addFriendButton.setVisibility(View.GONE);
                finalHolder.challengeFriendButton.setVisibility(View.VISIBLE);
                finalHolder.alreadyFriendTextView.setVisibility(View.GONE);
            } else {
                finalHolder.addFriendButton.setVisibility(View.VISIBLE);
                finalHolder.challengeFriendButton.setVisibility(View.GONE);
                finalHolder.alreadyFriendTextView.setVisibility(View.GONE);
            }

            // Actions are replaced on every bind so that a recycled row never reports the user it
            // showed before.
            finalHolder.addFriendButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    if (item.iNewGameAdapter != null)
                        item.iNewGameAdapter.didTapAddFriend(friendUser);
                }
            });

            finalHolder.challengeFriendButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    if (item.iNewGameAdapter != null)
                        item.iNewGameAdapter.didTapChallengeFriend(friendUser);
                }
            });

            // A recycled row may have been left slid open, so the content starts at rest.
            finalHolder.cellContentLayout.setX(0);

            // Only friends' rows can slide to uncover the remove panel; other rows get plain click
            // handling.
            if (isFriend) {
                final LinearLayout finalButtonLinearLayout = finalHolder.buttonLinearLayout;
                final LinearLayout finalCellContentLayout = finalHolder.cellContentLayout;

                // Set the friend cell and this button delete touch events
                finalCellContentLayout.setOnClickListener(null);
                // The click listener is cleared first because a recycled non-friend row may have
                // one. This touch listener handles press, drag and release of the content strip
                // itself, and turns a short, unmoved touch into a challenge.
                finalCellContentLayout.setOnTouchListener(new View.OnTouchListener() {
                     @Override
                     public boolean onTouch(View view, MotionEvent event) {
                         final int X = (int)event.getRawX();
                         ObjectAnimator animation;

                         switch (event.getAction() & MotionEvent.ACTION_MASK) {
                             case MotionEvent.ACTION_DOWN:
                                 // Keeps the finger's grip point. Example: pressing at raw X 300
                                 // while the strip sits at 0 gives xDelta 300; moving the finger
                                 // to 240 then places the strip at -60.
                                 xDelta = X - view.getX();
                                 startEventTime = new Date().getTime();
                                 break;
                             case MotionEvent.ACTION_UP:
                             case MotionEvent.ACTION_CANCEL:
                                 // A release counts as a slide when the strip is more than 8 px
                                 // left of rest and more than 100 ms passed since the press; the
                                 // strip then animates to an end. Anything else is a tap: the
                                 // strip returns to 0 and the friend is challenged, but a cancel
                                 // skips the challenge.
                                 if (view.getX() < -8 && Math.abs(startEventTime - (new Date()).getTime()) > 100) {
                                     // Snaps to whichever end is nearer. Example: with a 180 px
                                     // panel the midpoint is -90, so releasing at -100 slides
                                     // fully open to -180 while releasing at -50 slides back to 0.
                                     animation = ObjectAnimator.ofFloat(view, "x", view.getX() < -finalButtonLinearLayout.getWidth()/2.0f ? -finalButtonLinearLayout.getWidth() : 0);
                                     animation.setDuration(300);
                                     animation.start();
                                 } else if (item.iNewGameAdapter != null && event.getAction() != MotionEvent.ACTION_CANCEL) {
                                     // Return the view to it's normal position
                                     view.setX(0);

                                     // Do the action tapped
                                     item.iNewGameAdapter.didTapChallengeFriend(friendUser);
                                 }
                                 break;
                             // Second fingers are ignored; only the first finger's raw X drives
                             // the slide.
                             case MotionEvent.ACTION_POINTER_DOWN:
                                 break;
                             case MotionEvent.ACTION_POINTER_UP:
                                 break;
                             case MotionEvent.ACTION_MOVE:
                                 // The new x must be below 0 and at least minus the panel's width,
                                 // so the strip never moves right of rest or opens past the panel.
                                 // Example: with a 180 px panel, -60 is applied, while -200 and
                                 // +10 are dropped and the strip stays where it was.
                                 if (X - xDelta < 0 && X - xDelta >= -finalButtonLinearLayout.getWidth()) {
                                     view.setX(X - xDelta);
                                 }
                                 break;
                         }
                         // Returning true consumes every event, so the strip's own click handling
                         // never sees them; taps are handled in the release case above.
                         return true;
                     }
                 });

                // Touches on the uncovered remove panel. A drag here moves the content strip,
                // using the same shared fields, with xDelta measured against the strip's x.
                finalHolder.buttonLinearLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        final int X = (int)event.getRawX();
                        ObjectAnimator animation;

                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                xDelta = X - finalCellContentLayout.getX();
                                startEventTime = new Date().getTime();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // The strip is re-snapped only when the release comes more than
                                // 100 ms after the press and the strip's x is above 8 minus its
                                // own width, which holds whenever it sits within the panel range.
                                // A quicker release, or a strip slid almost its full width, resets
                                // it and reports the remove callback.
                                if (finalCellContentLayout.getX() > 8 - finalCellContentLayout.getWidth() && Math.abs(startEventTime - (new Date()).getTime()) > 100) {
                                    animation = ObjectAnimator.ofFloat(finalCellContentLayout, "x", finalCellContentLayout.getX() < -finalButtonLinearLayout.getWidth()/2.0f ? -finalButtonLinearLayout.getWidth() : 0);
                                    animation.setDuration(300);
                                    animation.start();
                                } else if (item.iNewGameAdapter != null) {
                                    // Return the view to it's normal position
                                    finalCellContentLayout.setX(0);

                                    // Do the action tapped
                                    item.iNewGameAdapter.didTapRemoveFriend(friendUser);
                                }
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Only the upper bound is checked here, so a drag that starts on
                                // the panel can push the strip left past the panel's width.
                                if (X - xDelta < 0)
                                    finalCellContentLayout.setX(X - xDelta);
                                break;
                        }
                        return true;
                    }
                });
            } else {
                // In this case we just want that friend cell delete it's touch events and just allow the onClick event
                finalHolder.cellContentLayout.setOnTouchListener(null);
                finalHolder.buttonLinearLayout.setOnTouchListener(null);

                // A plain click challenges the user; the touch listeners were cleared above
                // because a recycled friend row would otherwise keep sliding and consume the
                // click.
                finalHolder.cellContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.iNewGameAdapter != null)
                            item.iNewGameAdapter.didTapChallengeFriend(friendUser);
                    }
                });
            }
        } else {
            // Add friends from Facebook cell
            holder.playerImageView.setImage(R.drawable.hwmroundfacebook);
            // Prompt styling: smaller text in the Facebook color and a regular weight, which the
            // user branch resets on its next bind.
            holder.matchOpponentName.setTextSize(18);
            holder.matchOpponentName.setText(R.string.kAddFriendFromFacebook);
            holder.matchOpponentName.setTextColor(ContextCompat.getColor(context, R.color.HWMFacebookColor));
            holder.matchOpponentName.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Regular.otf"));

            // All three right-hand controls are hidden, so the name text fills the row.
            holder.addFriendButton.setVisibility(View.GONE);
            holder.challengeFriendButton.setVisibility(View.GONE);
            holder.alreadyFriendTextView.setVisibility(View.GONE);

            holder.cellContentLayout.setOnTouchListener(null);
            holder.buttonLinearLayout.setOnTouchListener(null);

            // The whole strip opens the Facebook friends flow; the swipe listeners were removed
            // just above so this click is reachable.
            holder.cellContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.iNewGameAdapter != null)
                        item.iNewGameAdapter.didTapAddFacebookFriends();
                }
            });
        }

        // Both parameter objects are edited in place and set back, so the parent's new height
        // reaches the list and the separator's new height reaches its parent.
        LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams)holder.separatorLayout.getLayoutParams();
        AbsListView.LayoutParams parentListParams = (AbsListView.LayoutParams)holder.parentListLayout.getLayoutParams();

        // The big border marks the end of a section: the separator grows from 0.5 to 4 dp and the
        // row from 55 to 59 dp, so the touch area stays at 55 dp. Example at density 3.0: 12 px
        // separator in a 177 px row.
        if (shouldDisplayBigBorder(item)) {
            separatorParams.height = (int)(4 * dp);
            parentListParams.height = (int)(59 * dp);
        } else {
            // The cast truncates, so on a 1.0 density screen (int)(0.5 * 1.0) is 0 and the thin
            // separator has no height; at 2.0 it is 1 px.
            separatorParams.height = (int)(0.5 * dp);
            parentListParams.height = (int)(55 * dp);
        }

        holder.parentListLayout.setLayoutParams(parentListParams);
        holder.separatorLayout.setLayoutParams(separatorParams);

        return view;
    }

    /**
     * Builds the 65 dp row with one full-width relief button that starts a random match. Its
     * colors and action are set only when the row is first built; each bind only updates the
     * button's title.
     */
    private View getButtonCellView(HWMNewGameCustomCellAdapterItem item, View view) {
        HWMNewGameCustomCellViewHolder holder = null;
        LinearLayout linearLayout;

        if (view != null) {
            Object viewHolder = view.getTag();

            if (viewHolder != null && viewHolder instanceof HWMNewGameCustomCellViewHolder)
                holder = (HWMNewGameCustomCellViewHolder) viewHolder;
        }

        if (view == null || holder == null) {
            view = linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            AbsListView.LayoutParams listLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(65 * dp));
            linearLayout.setLayoutParams(listLayoutParams);

            LinearLayout buttonLayout;
            HWMReliefButton reliefButton;

            // Buttons linear layout
            buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            linearLayout.addView(buttonLayout, layoutParams);

            reliefButton = new HWMReliefButton(context);
            // Placeholder title, replaced below whenever the item has a title id.
            reliefButton.setTitle(context.getString(R.string.kCollect).toUpperCase(), R.color.white);
            reliefButton.setMainColor(R.color.HWMRandomColor);
            reliefButton.setReliefColor(R.color.HWMRandomReliefColor);
            // Attached once, when the row is built, so it keeps the item from that first bind;
            // later binds with a new item do not replace it.
            reliefButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    if (item.iNewGameAdapter != null)
                        item.iNewGameAdapter.didTapRandomMatchButton();
                }
            });
            layoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, 0, ViewGroup.LayoutParams.MATCH_PARENT, 1f, 10, 5, 10, 5);
            buttonLayout.addView(reliefButton, layoutParams);

            holder = new HWMNewGameCustomCellViewHolder();
            holder.parentListLayout = linearLayout;
            holder.reliefButton = reliefButton;

            view.setTag(holder);
        }

        // -1 is the item's default for no title, and then the placeholder stays. The item's
        // textColor is used, which the button item keeps at its white default.
        if (item.title != -1 && holder.reliefButton != null)
            holder.reliefButton.setTitle(item.title, item.textColor, 20f);

        return view;
    }

    /**
     * Builds or reuses the row shown while a user search runs or after it finds nothing. Its only
     * variable part is the message and whether the spinner shows; its height follows the same
     * section-end rule as friend rows.
     */
    private View getSearchingCellView(HWMNewGameSearchingCellAdapterItem item, View view) {
        HWMNewGameSearchingCellViewHolder holder = null;
        LinearLayout parentListLayout, separatorLayout;
        RelativeLayout.LayoutParams params;
        HWMPlayerImage playerImageView;
        TextView matchOpponentName;
        LinearLayout.LayoutParams layoutParams;
        ProgressBar progressBar;

        if (view != null) {
            Object viewHolder = view.getTag();

            if (viewHolder != null && viewHolder instanceof HWMNewGameSearchingCellViewHolder)
                holder = (HWMNewGameSearchingCellViewHolder) viewHolder;
        }

        if (view == null || holder == null) {
            view = parentListLayout = new LinearLayout(context);
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            AbsListView.LayoutParams parentListLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(55 * dp));
            parentListLayout.setLayoutParams(parentListLayoutParams);

            // Create the main layout
            LinearLayout cellLayout = new LinearLayout(context);
            cellLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellLayout.setPadding((int)(5 * dp), (int)(5 * dp), (int)(5 * dp), (int)(5 * dp));
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            parentListLayout.addView(cellLayout, layoutParams);

            // Create the imageview that show the avatar of the user
            playerImageView = new HWMPlayerImage(context, null, (int)(45 * dp), R.color.HWMMainColor, R.color.HWMMainColor);
            // The avatar is a fixed icon in the main color rather than a user picture.
            playerImageView.setImageResource(R.drawable.icdefierdark, R.color.HWMMainColor, 0, false);
            playerImageView.setGravity(Gravity.CENTER_HORIZONTAL);
            params = new RelativeLayout.LayoutParams((int)(60 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            cellLayout.addView(playerImageView, params);

            // Create the text view that shows the searching message
            matchOpponentName = new TextView(context);
            matchOpponentName.setTextSize(19);
            matchOpponentName.setPadding((int)(5 * dp), 0, 0, 0);
            matchOpponentName.setTextColor(ContextCompat.getColor(context, R.color.black));
            matchOpponentName.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            matchOpponentName.setGravity(Gravity.CENTER_VERTICAL);
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            cellLayout.addView(matchOpponentName, layoutParams);

            // Create the progress bar
            progressBar  = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            // The small spinner sits at the right edge and is hidden, not removed, when the search
            // has ended.
            layoutParams = new LinearLayout.LayoutParams((int)(40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            cellLayout.addView(progressBar, layoutParams);

            // Create the separator layout
            separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(0.5 * dp));
            parentListLayout.addView(separatorLayout, layoutParams);

            holder = new HWMNewGameSearchingCellViewHolder();
            holder.parentListLayout = parentListLayout;
            holder.playerImageView = playerImageView;
            holder.matchOpponentName = matchOpponentName;
            holder.separatorLayout = separatorLayout;
            holder.progressBar = progressBar;

            view.setTag(holder);
        }

        // Both branches set text and visibility so that a recycled row never shows the spinner
        // with the no-player text or the reverse.
        if (item.isSearching) {
            holder.matchOpponentName.setText(R.string.kSearchingPlayers);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.matchOpponentName.setText(R.string.kNoPlayerFound);
            holder.progressBar.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams)holder.separatorLayout.getLayoutParams();
        AbsListView.LayoutParams parentListParams = (AbsListView.LayoutParams)holder.parentListLayout.getLayoutParams();

        // Same section-end sizing as friend rows; in search mode this row is always last, so it
        // gets the big border.
        if (shouldDisplayBigBorder(item)) {
            separatorParams.height = (int)(4 * dp);
            parentListParams.height = (int)(59 * dp);
        } else {
            separatorParams.height = (int)(0.5 * dp);
            parentListParams.height = (int)(55 * dp);
        }

        holder.parentListLayout.setLayoutParams(parentListParams);
        holder.separatorLayout.setLayoutParams(separatorParams);

        return view;
    }

    /**
     * Builds or reuses the row shown when the user has no friends, which reports
     * didTapInviteFriends on a click anywhere in the row.
     */
    private View getInviteFriendsCellView(HWMNewGameInviteFriendsCellAdapterItem item, View view) {
        HWMNewGameInviteFriendsCellViewHolder holder = null;
        LinearLayout parentListLayout, separatorLayout;
        RelativeLayout.LayoutParams params;
        TextView matchOpponentName;
        LinearLayout.LayoutParams layoutParams;

        if (view != null) {
            Object viewHolder = view.getTag();

            if (viewHolder != null && viewHolder instanceof HWMNewGameInviteFriendsCellViewHolder)
                holder = (HWMNewGameInviteFriendsCellViewHolder) viewHolder;
        }

        if (view == null || holder == null) {
            view = parentListLayout = new LinearLayout(context);
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            AbsListView.LayoutParams parentListLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(55 * dp));
            parentListLayout.setLayoutParams(parentListLayoutParams);

            // Create the main layout
            LinearLayout cellLayout = new LinearLayout(context);
            cellLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellLayout.setPadding((int)(5 * dp), (int)(5 * dp), (int)(5 * dp), (int)(5 * dp));
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            parentListLayout.addView(cellLayout, layoutParams);

            // Create the icon that shows the invite friends action
            TextView inviteFriendsIcon = new TextView(context);
            // The string resource is drawn in the Font Awesome typeface below, which renders its
            // characters as an icon.
            inviteFriendsIcon.setText(R.string.fa_users);
            inviteFriendsIcon.setTextSize(24);
            inviteFriendsIcon.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            inviteFriendsIcon.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            inviteFriendsIcon.setGravity(Gravity.CENTER);
            params = new RelativeLayout.LayoutParams((int)(60 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            cellLayout.addView(inviteFriendsIcon, params);

            // Create the text view that shows the invite friends message
            matchOpponentName = new TextView(context);
            matchOpponentName.setText(R.string.kSettingsInviteFriends);
            matchOpponentName.setTextSize(19);
            matchOpponentName.setPadding((int)(5 * dp), 0, 0, 0);
            matchOpponentName.setTextColor(ContextCompat.getColor(context, R.color.black));
            matchOpponentName.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            matchOpponentName.setGravity(Gravity.CENTER_VERTICAL);
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            cellLayout.addView(matchOpponentName, layoutParams);

            // Create the separator layout
            separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(0.5 * dp));
            parentListLayout.addView(separatorLayout, layoutParams);

            holder = new HWMNewGameInviteFriendsCellViewHolder();
            holder.parentListLayout = parentListLayout;
            // The icon is stored in the slot the shared holder names alreadyFriendTextView; no
            // other field fits a second text view.
            holder.alreadyFriendTextView = inviteFriendsIcon;
            holder.matchOpponentName = matchOpponentName;
            holder.separatorLayout = separatorLayout;

            // Attached only when the row is built, so a reused row keeps the listener, and the
            // item, of the bind that created it.
            holder.parentListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.iNewGameAdapter != null)
                        item.iNewGameAdapter.didTapInviteFriends();
                }
            });

            view.setTag(holder);
        }

        // Same section-end sizing as friend rows; this row is big-bordered when latest opponents
        // follow under their own header, or when it is last.
        LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams)holder.separatorLayout.getLayoutParams();
        AbsListView.LayoutParams parentListParams = (AbsListView.LayoutParams)holder.parentListLayout.getLayoutParams();

        if (shouldDisplayBigBorder(item)) {
            separatorParams.height = (int)(4 * dp);
            parentListParams.height = (int)(59 * dp);
        } else {
            separatorParams.height = (int)(0.5 * dp);
            parentListParams.height = (int)(55 * dp);
        }

        holder.parentListLayout.setLayoutParams(parentListParams);
        holder.separatorLayout.setLayoutParams(separatorParams);

        return view;
    }

    /**
     * Decides whether a row ends a section: true for the last item and for an item followed by a
     * header. indexOf walks the list, so each call costs time linear in the number of rows.
     */
    private boolean shouldDisplayBigBorder(HWMNewGameAdapterItem item) {
        // The item classes do not override equals, so this finds the exact instance; a wrapper
        // item built inside getView is not in the list and yields -1.
        int index = items.indexOf(item);

        if (index != -1) {
            // Display big border in case is the last item
            if (index == items.size() - 1)
                return true;

            // Safe because the last index returned above, so index + 1 is inside the list.
            HWMNewGameAdapterItem nextItem = items.get(index + 1);

            // In case the next item is a header the border should be big
            if (nextItem instanceof HWMNewGameHeaderAdapterItem)
                return true;
        }

        // Reached for items not in the list and for items in the middle of a section, both of
        // which get the thin border.
        return false;
    }

    /**
     * One holder class with fields for every row kind; each row kind uses its own subclass so the
     * instanceof check on the tag can tell the kinds apart. Fields a row kind does not build stay
     * null.
     */
    static class HWMNewGameCellViewHolder {
        // Friend cell view
        HWMPlayerImage playerImageView;
        TextView matchOpponentName;
        TextView alreadyFriendTextView;
        LinearLayout parentListLayout;
        LinearLayout cellContentLayout;
        LinearLayout buttonLinearLayout;
        LinearLayout separatorLayout;
        HWMReliefButton addFriendButton;
        HWMReliefButton challengeFriendButton;
        HWMReliefButton reliefButton;
    }

    /**
     * Standalone holder for header rows, whose only changing view is the title.
     */
    static class HWMNewGameHeaderViewHolder {
        TextView headerTitle;
    }

    /**
     * Base of every list item. The private constructor means only this adapter can create items,
     * and as inner classes they reach the adapter's context.
     */
    public class HWMNewGameAdapterItem {
        private HWMNewGameAdapterItem() {}
    }

    private class HWMNewGameCellAdapterItem extends HWMNewGameAdapterItem {
        /**
         * Set by the subclass constructors that take a listener; items built without one leave it
         * null, and every caller checks for null.
         */
        protected HWMINewGameAdapter iNewGameAdapter;
    }

    /**
     * Holds the header text already resolved and uppercased, so binding only sets it.
     */
    private class HWMNewGameHeaderAdapterItem extends HWMNewGameAdapterItem {
        public String title;

        private HWMNewGameHeaderAdapterItem(int titleId) {
            // toUpperCase without a locale uses the device's default locale.
            title = context.getString(titleId).toUpperCase();
        }
    }

    private class HWMNewGameUserProfileItem extends HWMNewGameCellAdapterItem {
    }

    /**
     * Has no fields of its own; getView draws it through the friend cell with a null user, which
     * selects the Facebook prompt layout.
     */
    private class HWMNewGameNoFacebookFriendAdapterItem extends HWMNewGameCellAdapterItem {
    }

    /**
     * isLatestOpponent and canChallenge together choose the visible button and the name form; a
     * null user selects the Facebook prompt row.
     */
    public class HWMNewGameFriendCellAdapterItem extends HWMNewGameCellAdapterItem {
        public HWMUser user;
        private boolean isLatestOpponent;
        private boolean canChallenge;

        private HWMNewGameFriendCellAdapterItem(HWMUser user, boolean isLatestOpponent, boolean canChallenge, HWMINewGameAdapter iNewGameAdapter) {
            this.user = user;
            this.isLatestOpponent = isLatestOpponent;
            this.canChallenge = canChallenge;
            this.iNewGameAdapter = iNewGameAdapter;
        }
    }

    private class HWMNewGameInviteFriendsCellAdapterItem extends HWMNewGameCellAdapterItem {
        private HWMNewGameInviteFriendsCellAdapterItem(HWMINewGameAdapter iNewGameAdapter) {
            this.iNewGameAdapter = iNewGameAdapter;
        }
    }

    /**
     * Defaults mark unset values: -1 for title, image and icon ids and white for the colors.
     * getButtonCellView keeps its placeholder title while the title stays -1.
     */
    public class HWMNewGameCustomCellAdapterItem extends HWMNewGameCellAdapterItem {
        public int title = -1;
        private int imageId = -1;
        public int iconId = -1;
        private int imageMargin = 0;
        private int imageColor = R.color.white;
        public int textColor = R.color.white;
        public int backgroundColor = R.color.white;
        public int backgroundReliefColor = R.color.white;

        private HWMNewGameCustomCellAdapterItem() {}

        private HWMNewGameCustomCellAdapterItem(int title, int imageId, int imageColor, int imageMargin, HWMINewGameAdapter iNewGameAdapter) {
            this.title = title;
            this.imageId = imageId;
            this.imageColor = imageColor;
            this.imageMargin = imageMargin;
            this.iNewGameAdapter = iNewGameAdapter;
        }
    }

    /**
     * Adds the button's two background colors to the custom item; textColor keeps its white
     * default.
     */
    public class HWMNewGameButtonCellAdapterItem extends HWMNewGameCustomCellAdapterItem {
        private HWMNewGameButtonCellAdapterItem(int title, int imageId, int imageColor, int imageMargin, int backgroundColor, int backgroundReliefColor, HWMINewGameAdapter iNewGameAdapter) {
            super(title, imageId, imageColor, imageMargin, iNewGameAdapter);

            this.backgroundColor = backgroundColor;
            this.backgroundReliefColor = backgroundReliefColor;
        }
    }

    /**
     * Sets textColor, which the button item does not. Neither updateFriends adds this item, and
     * getView has no case for it, so it would fall through unchanged.
     */
    public class HWMNewGameChallengeFriendCellAdapterItem extends HWMNewGameCustomCellAdapterItem {
        public HWMNewGameChallengeFriendCellAdapterItem(int title, int iconId, int textColor, int backgroundColor) {
            this.title = title;
            this.iconId = iconId;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }
    }


    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // HWMNewGameSearchingCellViewHolder
    //--------------------------------------------------------------------------------------------------------------------------------------------------

    private class HWMNewGameSearchingCellAdapterItem extends HWMNewGameCellAdapterItem {
        /**
         * True while a search is running: spinner and searching text; false after an empty result:
         * the no-player text only.
         */
        private boolean isSearching;

        private HWMNewGameSearchingCellAdapterItem(boolean isSearching) {
            this.isSearching = isSearching;
        }
    }

    static class HWMNewGameSearchingCellViewHolder extends HWMNewGameCellViewHolder {
        /**
         * Only the searching row has a spinner, so only its holder adds this field.
         */
        ProgressBar progressBar;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // HWMNewGameInviteFriendsCellViewHolder
    //--------------------------------------------------------------------------------------------------------------------------------------------------

    private static class HWMNewGameInviteFriendsCellViewHolder extends HWMNewGameCellViewHolder {
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // HWMNewGameCustomCellViewHolder
    //--------------------------------------------------------------------------------------------------------------------------------------------------

    private static class HWMNewGameCustomCellViewHolder extends HWMNewGameCellViewHolder {
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // HWMNewGameFriendCellViewHolder
    //--------------------------------------------------------------------------------------------------------------------------------------------------

    private static class HWMNewGameFriendCellViewHolder extends HWMNewGameCellViewHolder {
    }
}
