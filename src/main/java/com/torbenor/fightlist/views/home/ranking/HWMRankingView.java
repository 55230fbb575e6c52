/*
 * Builds a vertical ranking screen with a top bar, a two-button toggle over a sliding white
 * indicator, and a ViewPager holding two pull-to-refresh lists: friends and all users. The
 * constructor must create both list views before the pager, because initListView fills
 * pagerViewsArray, which the pager adapter receives. The button handlers and the page listener
 * call each other so the toggle and the visible page stay in step. Friends come from cached users
 * plus a Parse query for the missing ids. The general list comes from a Parse query for the top 50
 * users by rankingPointsELO. Search text is debounced through a Handler, and cloud-function
 * matches then replace the rows of the friends adapter until the text is cleared.
 */
package com.torbenor.fightlist.views.home.ranking;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMRankingAdapter;
import com.torbenor.fightlist.adapters.HWMRankingPagerAdapter;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.interfaces.HWMIRanking;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMRankingManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;
import com.torbenor.fightlist.views.home.home.HWMUserProfileView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives search and add-friend calls through HWMIRanking, and passes itself to both adapters in
 * every populateList call.
 */
public class HWMRankingView extends LinearLayout implements HWMIRanking {


	// Views
	private ListView friendsListView;
	private ListView generalListView;

	private HWMRankingPagerAdapter rankingPagerAdapter;
	private HWMRankingAdapter friendsRankingAdapter;
	private HWMRankingAdapter generalRankingAdapter;

	private ViewPager rankingPager;
	private SwipeRefreshLayout friendsSwipeRefreshLayout;
	private SwipeRefreshLayout generalSwipeRefreshLayout;

	private HWMUserProfileView userProfileView;
	private Button friendsButton;
	private Button generalButton;

	/**
	 * Filled by initListView, friends first and general second, so page 0 is friends and page 1 is
	 * general, matching the indices the toggle buttons pass to setCurrentItem.
	 */
	private List pagerViewsArray = new ArrayList<>();

	// Interface
	private HWMIHome iHome;

	/**
	 * Kept across refreshes, so reloads use contains checks to avoid adding a user twice; the
	 * current user is added to it as well.
	 */
	private List<HWMUser> friends = new ArrayList<HWMUser>();
	/**
	 * Holds the latest search results with the current user removed; it is shown through the
	 * friends adapter, not a separate list.
	 */
	private List<HWMUser> matchingUsers = new ArrayList<HWMUser>();

	/**
	 * Used only to delay and cancel the search runnable, so rapid calls to searchForUsers collapse
	 * into one cloud call.
	 */
	private Handler handler = new Handler();

	/**
	 * True from the moment a search is requested until the result for the current text arrives or
	 * the text is cleared; passed to populateList while showing matches.
	 */
	private boolean isSearchingForUsers = false;

	public HWMRankingView(Context context, HWMIHome iHome) {
		super(context);

		this.iHome = iHome;
		initView();
		initTopBar();
		initToggleView();

		// initListView for friends must run before the one for general, so the page order in
		// pagerViewsArray matches the button indices 0 and 1.
		friendsListView	= new ListView(context);
		initListView(friendsListView, "friends");

		generalListView	= new ListView(context);
		initListView(generalListView, "general");

		// Built after both lists exist, so the pager adapter receives both pages in
		// pagerViewsArray.
		initViewPager();

		// Loading starts last because the callbacks write to the adapters and swipe layouts
		// created above.
		getFacebookFriendsList();
		loadGeneralUsers();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void addTopBarCutout() {
		LinearLayout cutoutTopBackground = new LinearLayout(getContext());
		cutoutTopBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));
		// Added with zero height ahead of the top bar and registered with the window-insets
		// manager as the top view.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		addView(cutoutTopBackground, layoutParams);
		HWMWindowInsetsManager.getInstance().registerTopView(cutoutTopBackground);
	}

	private void initTopBar() {
		addTopBarCutout();
		HWMBasicTopBar topBar = new HWMBasicTopBar(getContext(), null, R.string.kRankingTitle, false);
		addView(topBar);
	}

	private void initToggleView() {
		// Converts dp to pixels: at a density of 2.0 the 50 dp strip below becomes 100 px.
		final float scale = getResources().getDisplayMetrics().density;

		LinearLayout topContainerLayout = new LinearLayout(getContext());
		topContainerLayout.setOrientation(LinearLayout.VERTICAL);
		topContainerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMMainColor));
		topContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50.0f * scale)));

		addView(topContainerLayout);

		final LinearLayout toggleContainerLayout = new LinearLayout(getContext());
		toggleContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
		toggleContainerLayout.setBackgroundColor(Color.TRANSPARENT);
		// The weights 0.9 and 0.1 split the strip height: at 100 px, 90 px go to the buttons and
		// 10 px to the slider row.
		toggleContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.9f));
		topContainerLayout.addView(toggleContainerLayout);

		final LinearLayout sliderContainerLayout = new LinearLayout(getContext());
		sliderContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
		sliderContainerLayout.setBackgroundColor(Color.TRANSPARENT);
		sliderContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.1f));
		topContainerLayout.addView(sliderContainerLayout);

		final LinearLayout sliderLayout = new LinearLayout(getContext());
		sliderLayout.setOrientation(LinearLayout.HORIZONTAL);
		sliderLayout.setBackgroundColor(Color.WHITE);
		// Each slider half has weight 0.5, so whichever of the two is added first decides whether
		// the white half sits on the left or the right.
		sliderLayout.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
		sliderContainerLayout.addView(sliderLayout);

		final LinearLayout emptySliderLayout = new LinearLayout(getContext());
		emptySliderLayout.setOrientation(LinearLayout.HORIZONTAL);
		emptySliderLayout.setBackgroundColor(Color.TRANSPARENT);
		emptySliderLayout.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
		sliderContainerLayout.addView(emptySliderLayout);

		friendsButton = new Button(getContext());
		friendsButton.setSoundEffectsEnabled(false);
		// Removing the transformation method turns off the button's default caps styling; the text
		// is uppercased explicitly instead.
		friendsButton.setTransformationMethod(null);
		friendsButton.setText(getContext().getString(R.string.kFriendsRankingTitle).toUpperCase());
		friendsButton.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Bold.otf"));
		friendsButton.setTextColor(Color.WHITE);
		friendsButton.setTextSize(17.0f);
		friendsButton.setBackgroundColor(Color.TRANSPARENT);

		friendsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A real page change fires onPageSelected, which calls this click again. The
				// second setCurrentItem targets the page already shown and fires no further event,
				// so the pair stops.
				rankingPager.setCurrentItem(0, true);

				// applyTransformation runs on each frame of the 3000 ms animation. Each run
				// rebuilds the same child order, putting the white half on the left under Friends.
				Animation sliderAnimation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						sliderContainerLayout.removeAllViews();
						sliderContainerLayout.addView(sliderLayout);
						sliderContainerLayout.addView(emptySliderLayout);
					}
				};

				sliderAnimation.setDuration(3000);
				sliderContainerLayout.startAnimation(sliderAnimation);
			}
		});

		generalButton = new Button(getContext());
		generalButton.setSoundEffectsEnabled(false);
		generalButton.setTransformationMethod(null);
		generalButton.setText(getContext().getString(R.string.kGeneralRankingTitle).toUpperCase());
		generalButton.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Bold.otf"));
		generalButton.setTextColor(Color.WHITE);
		generalButton.setTextSize(17.0f);
		generalButton.setBackgroundColor(Color.TRANSPARENT);

		generalButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rankingPager.setCurrentItem(1, true);


				Animation sliderAnimation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						// The reversed order puts the white half on the right, under the General
						// button.
						sliderContainerLayout.removeAllViews();
						sliderContainerLayout.addView(emptySliderLayout);
						sliderContainerLayout.addView(sliderLayout);
					}
				};
				sliderAnimation.setDuration(3000);
				sliderContainerLayout.startAnimation(sliderAnimation);
			}
		});

		friendsButton.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
		toggleContainerLayout.addView(friendsButton);
		generalButton.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
		toggleContainerLayout.addView(generalButton);

	}


	private void initViewPager() {
		rankingPager = new ViewPager(getContext());
		rankingPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		// A limit of 2 covers both pages, so neither list is destroyed when the other is shown.
		rankingPager.setOffscreenPageLimit(2);
		rankingPager.setClipToPadding(false);
		rankingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// A swipe selects the page and this clicks the matching button to move the slider;
				// other positions are ignored.
				if (position == 0) {
					friendsButton.callOnClick();
				}
				else if (position == 1) {
					generalButton.callOnClick();
				}
			}
		});

		rankingPagerAdapter = new HWMRankingPagerAdapter(getContext(), pagerViewsArray);
		rankingPager.setAdapter(rankingPagerAdapter);
		addView(rankingPager);
	}


	private void initListView(final ListView finalListView, String listType) {
		HWMRankingAdapter rankingAdapter = null;

		// Any listType other than "general" or "friends" leaves the adapter null, and the list
		// gets no adapter, listener or refresh layout.
		if (listType.equals("general")) {
			rankingAdapter = new HWMRankingAdapter(getContext());
			generalRankingAdapter = rankingAdapter;
		}
		else if (listType.equals("friends")) {
			rankingAdapter = new HWMRankingAdapter(getContext());
			friendsRankingAdapter = rankingAdapter;
		}


		if (rankingAdapter != null) {
			finalListView.setVerticalScrollBarEnabled(false);
			finalListView.setAdapter(rankingAdapter);
			finalListView.setDividerHeight(0);
			finalListView.setDivider(null);
			// Lets row children take focus before the row, which the requestFocus calls on the
			// first child rely on.
			finalListView.setItemsCanFocus(true);
			finalListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			finalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterParent, View view, int position, long paramLong) {
					// The item comes from the adapter. Only two kinds react: a default cell opens
					// that user's stats, and the no-Facebook-friend item opens the friend
					// activity. Each plays the menu sound first.
					HWMRankingAdapter.HWMRankingAdapterItem rankingAdapterItem = (HWMRankingAdapter.HWMRankingAdapterItem) finalListView.getItemAtPosition(position);

					if (rankingAdapterItem != null) {
						if (rankingAdapterItem instanceof HWMRankingAdapter.HWMRankingDefaultCell) {
							HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeMenuSelection);

							// Starting opponent's user profile
							HWMRankingAdapter.HWMRankingDefaultCell rankingDefaultCell = (HWMRankingAdapter.HWMRankingDefaultCell)rankingAdapterItem;
							if (rankingDefaultCell != null) {
								HWMUser user = rankingDefaultCell.user;
								if (iHome != null && user != null) {
									iHome.showOpponentUserStats(user);
								}
							}
						}
						else if (rankingAdapterItem instanceof HWMRankingAdapter.HWMNewGameNoFacebookFriendAdapterItem) {
							HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeMenuSelection);

							if (iHome != null) {
								iHome.startFacebookFriendActivity();
							}
						}
					}
				}
			});

			if (listType.equals("friends")) {
				friendsSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
				friendsSwipeRefreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
				friendsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh reruns the whole friend load; each completion path of
						// that load stops the spinner.
						getFacebookFriendsList();
					}
				});

				friendsSwipeRefreshLayout.addView(finalListView);
				pagerViewsArray.add(friendsSwipeRefreshLayout);
			}
			else if (listType.equals("general")) {
				generalSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
				generalSwipeRefreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
				generalSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadGeneralUsers();
					}
				});

				generalSwipeRefreshLayout.addView(finalListView);
				pagerViewsArray.add(generalSwipeRefreshLayout);
			}

		}
	}

	// Friends
	private void getFacebookFriendsList() {
		// With no current user, nothing is loaded and nothing is reset.
		final HWMUser currentUser = HWMUser.getParseCurrentUser();

		if (currentUser != null) {
			List<String> facebookFriendsArray = HWMUserManager.getInstance().getFriends();

			// With no friend ids, the friends adapter is filled with a null list and the method
			// returns before any cache lookup or query.
			if (facebookFriendsArray == null || facebookFriendsArray.isEmpty()) {
				friendsRankingAdapter.populateList(null, true, false, false, iHome, HWMRankingView.this);
				friendsRankingAdapter.notifyDataSetChanged();
				friendsSwipeRefreshLayout.setRefreshing(false);
				return;
			}

			// The set removes duplicate ids and adds the current user's own id, so the user's row
			// loads too. For example, friends [a, b, a] and current user c give {a, b, c}.
			Set<String> friendIdsToLoad = new HashSet<>(facebookFriendsArray);
			friendIdsToLoad.add(currentUser.getUserObjectId());

			List<String> facebookFriendsRegistered = new ArrayList<>();
			HWMUserManager instance = HWMUserManager.getInstance();

			// 1/ We check if user is already downloaded, otherwise we download it
			for (String userId : friendIdsToLoad) {
				// Users already held by the user manager go straight into friends, and their ids
				// are collected so they are not queried.
				if (instance.containsUserId(userId)) {
					facebookFriendsRegistered.add(userId);

					HWMUser user = instance.getUser(userId);
					if (!friends.contains(user)) {
						friends.add(user);
					}
				}
			}

			// 2/ Removing friends already downloaded from the friends set
			friendIdsToLoad.removeAll(facebookFriendsRegistered);

			// 3/ If some friends are still missing, retrieve them using their object IDs
			if (!friendIdsToLoad.isEmpty()) {

				final ParseQuery<HWMUser> matchingFriendQuery = ParseQuery.getQuery(HWMUser.class);
				// Only the missing ids are fetched, highest rankingPointsELO first, capped at 50.
				matchingFriendQuery.whereContainedIn("objectId", friendIdsToLoad);
				matchingFriendQuery.orderByDescending("rankingPointsELO");
				matchingFriendQuery.setLimit(50);

				matchingFriendQuery.findInBackground(new FindCallback<HWMUser>() {
					@Override
					public void done(List<HWMUser> objects, ParseException e) {
						// Fetched users are only added on a non-empty, error-free result. The
						// current user, the list and the refresh spinner are updated in every case.
						if (e == null && objects != null) {
							if (objects.size() > 0) {
								for (HWMUser user : objects) {
									if (!friends.contains(user)) {
										friends.add(user);
									}
								}

								HWMUserManager instance = HWMUserManager.getInstance();
								// Caching the fetched users means the next refresh finds them
								// through containsUserId and skips the query for them.
								instance.addUsers(objects);
							}
						}
						else if (e != null) {
							System.out.println("Could not load friends ranking : " + e.getMessage());
						}

						// We add current user as last item
						if (!friends.contains(currentUser)) {
							friends.add(currentUser);
							friendsRankingAdapter.userLinearLawRanking = friends.indexOf(currentUser);
						}

						// Passing false skips the posted focus request.
						refreshFriendsList(false);
						friendsSwipeRefreshLayout.setRefreshing(false);
					}
				});
			}
			else {
				// We add current user as last item
				if (!friends.contains(currentUser)) {
					friends.add(currentUser);
					friendsRankingAdapter.userLinearLawRanking = friends.indexOf(currentUser);
				}

				refreshFriendsList(false);
				friendsSwipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Appends the given users as they are and rebuilds the friends rows.
	 */
	public void addNewFriends(List<HWMUser> objects) {
		friends.addAll(objects);
		refreshFriendsList(false);
	}

	public void reloadListViews() {
		if (friendsRankingAdapter != null) {
			friendsRankingAdapter.notifyDataSetChanged();
		}
		if (generalRankingAdapter != null) {
			generalRankingAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * When isFutureProofToggle is true, focus is posted to the list so it runs after the new rows
	 * are laid out and getChildAt(0) refers to a current row.
	 */
	public void refreshFriendsList(boolean isFutureProofToggle) {
		if (friendsRankingAdapter != null) {
			friendsRankingAdapter.populateList(friends, true, false, false, iHome, HWMRankingView.this);
			friendsRankingAdapter.notifyDataSetChanged();

			if (isFutureProofToggle && friendsListView != null) {
				friendsListView.post(new Runnable() {
					@Override
					public void run() {
						friendsRankingAdapter.requestFocus(friendsListView.getChildAt(0));
					}
				});
			}
		}
	}

	private void loadGeneralUsers() {
		final HWMRankingManager rankingManager = HWMRankingManager.getInstance();
		// Runs before the query so getUserRanking in the callback works on the manager's current
		// range.
		rankingManager.refreshRankingRangeIfNeeded();

		ParseQuery<HWMUser> query = ParseQuery.getQuery(HWMUser.class);
		query.setLimit(50);
		query.orderByDescending("rankingPointsELO");
		query.findInBackground(new FindCallback<HWMUser>() {
			@Override
			public void done(List<HWMUser> users, ParseException e) {
				if (e == null) {
					// Stores the top player's points under "rankingPointsFirstPlayer" only when
					// the list is non-empty and that first user has ranking points.
					if (!users.isEmpty() && users.get(0).hasRankingPoints()) {
						int rankingPointsFirstPlayer = users.get(0).getRankingPoints();
						System.out.println("Did save ranking point first player : " + rankingPointsFirstPlayer);
						HWMUserPreferences.getInstance().saveInt("rankingPointsFirstPlayer",
								rankingPointsFirstPlayer);
					}

					// Let's add current user as last item of general ranking if it is not present in the list
					HWMUser currentUser = HWMUser.getParseCurrentUser();
					if (currentUser != null) {
						// A current user outside the fetched top 50 gets a rank computed by the
						// ranking manager from their points. If they are in the list,
						// userLinearLawRanking is left unchanged.
						if (!users.contains(currentUser)) {
							generalRankingAdapter.userLinearLawRanking = rankingManager.getUserRanking(currentUser.
									getRankingPoints());
						}
					}

					generalRankingAdapter.populateList(users, false, false, false, iHome, HWMRankingView.this);
					generalRankingAdapter.notifyDataSetChanged();
				}
				// Runs on error as well, so the spinner always stops once the query returns.
				generalSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Read when the runnable runs, not when it is posted, so the delayed call uses the latest
	 * text.
	 */
	private String searchText;
	private Runnable matchingUserRunnable = new Runnable() {
		@Override
		public void run() {
			// Captures the text this call was made for, so the callback can detect that newer text
			// has replaced it.
			final String query = searchText;
			Map<String, Object> params = new HashMap<>();
			params.put("searchText", searchText);
			params.put("sequentialQueries", false);

			// Redraws before the call, so the adapter receives isSearchingForUsers as true along
			// with the previous matches.
			refreshMatchingUsersList();
			ParseCloud.callFunctionInBackground("findSpecificUsersV2", params, new FunctionCallback<List<HWMUser>>() {
				@Override
				public void done(List<HWMUser> result, ParseException e) {
					// A result for text that is no longer searched is dropped. Otherwise the
					// searching flag is cleared and a non-null result replaces the matches.
					if (!query.equals(searchText)) {
						// For example, the call for "ab" finishes after the user has typed "abc".
						// searchText is then "abc", so the stale result is discarded and the flag
						// stays set.
						return;
					}
					isSearchingForUsers = false;
					if (result != null) {
						didRetrieveMatchingUsers(result, e);
					}
					else {
						matchingUsers.clear();
						refreshMatchingUsersList();
					}
				}
			});
		}
	};

	@Override
	public void searchForUsers(String searchText) {
		this.searchText = searchText;
		handler.removeCallbacks(matchingUserRunnable);
		isSearchingForUsers = true;

		if (!searchText.isEmpty()) {
			handler.postDelayed(matchingUserRunnable, 650);
		}
		else {
			isSearchingForUsers = false;
			refreshFriendsList(false);
		}
	}

	@Override
	public void didTapAddFriend(HWMUser user) {
		HWMUser currentUser = HWMUser.getParseCurrentUser();

		if (user != null && currentUser != null) {
			// The user is put first in friends, but the search results are redrawn because the
			// friends adapter is still showing matches.
			HWMUserManager.getInstance().addNewFriend(user.getUserObjectId(), true);
			friends.add(0, user);

			// reloading list
			refreshMatchingUsersList();
		}
	}

	private void didRetrieveMatchingUsers(List<HWMUser> objects, ParseException e) {
		matchingUsers.clear();

		HWMUser currentUser = HWMUser.getParseCurrentUser();
		if (currentUser != null) {
			for (HWMUser user : objects) {
				// Skips null entries and the current user, compared by object id. With no current
				// user, the matches stay empty.
				if (user != null && !user.getUserObjectId().equals(currentUser.getUserObjectId())) {
					matchingUsers.add(user);
				}
			}
		}

		refreshMatchingUsersList();
	}

	public void refreshMatchingUsersList() {
		if (friendsRankingAdapter != null) {
			// This uses the same adapter as the friends page, so matches replace the friends rows
			// until refreshFriendsList is called again. Focus is then posted to the first visible
			// row.
			friendsRankingAdapter.populateList(matchingUsers, true, isSearchingForUsers, true, iHome, HWMRankingView.this);
			friendsRankingAdapter.notifyDataSetChanged();

			if (friendsListView != null) {
				friendsListView.post(new Runnable() {
					@Override
					public void run() {
						friendsRankingAdapter.requestFocus(friendsListView.getChildAt(0));
					}
				});
			}
		}
	}

}
