/*
 * Shows the current user's Facebook friends who are also app users and lets the user add them as
 * friends. loadFacebookFriends asks Graph for the friends list, sorts it by name, and resolves
 * each Facebook id to an HWMUser. Ids already held by HWMUserManager are taken from it; the rest
 * are looked up with one Parse query on facebookId, and those results are also cached in the
 * manager. The resolved users go through HWMUtility.getOrderedUsers and into HWMNewGameAdapter via
 * reloadListView. Users added during the visit collect in addedUsers and are saved to
 * HWMLocalCache when the top bar closes the screen; pulling to refresh reruns the whole load.
 */
package com.torbenor.fightlist.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.facebook.ParseFacebookUtils;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMNewGameAdapter;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;
import com.torbenor.fightlist.views.common.HWMLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWMFacebookFriendsActivity extends HWMBaseActivity
{
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout facebookMainLayout;
    private ListView listView;
    private HWMNewGameAdapter listViewAdapter;

    /**
     * Raw friend objects from the latest Graph response; cleared at the start of each successful
     * load.
     */
    private List<JSONObject> facebookFriends = new ArrayList<>();
    /**
     * Resolved users shown in the list. It is not cleared between loads; contains checks keep a
     * user from being added twice on refresh.
     */
    private List<HWMUser> facebookFriendsUsers = new ArrayList<>();
    /**
     * Users added on this screen, newest first, saved to HWMLocalCache when the top bar finishes
     * the activity.
     */
    private List<HWMUser> addedUsers = new ArrayList<>();

    private HWMLoader loader;


    private CallbackManager callbackManager;


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_hwmfacebookfriends);
        // Sets RESULT_CANCELED, carrying the launching intent, as the default result returned to
        // the caller.
        this.setResult(RESULT_CANCELED, this.getIntent());

        this.initActivity();

        this.loadFacebookFriends();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to both the Facebook SDK and Parse's Facebook helper so any login
        // flow they started can complete; callbackManager is set in initActivity during onCreate,
        // before any result can arrive.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    private void initActivity()
    {
        // Created before anything else so onActivityResult always has a manager to forward to.
        this.callbackManager = CallbackManager.Factory.create();

        this.loader = new HWMLoader(this);
        // Shown here and dismissed by the Graph or Parse callbacks in loadFacebookFriends, or at
        // once when there is no token.
        this.loader.show(R.string.kLoading);

        this.facebookMainLayout = (LinearLayout)findViewById(R.id.facebookMainLayout);

        this.initTopBar();
        this.initContentView();
    }

    private void initTopBar()
    {
        HWMBasicTopBar basicTopBar = new HWMBasicTopBar(this, this, R.string.kFacebookFriends, true);
        // Hook runs before the top bar finishes the activity, so friends added here are persisted
        // even though the activity returns no data.
        basicTopBar.setActionBeforeFinish(new HWMBasicTopBar.HWMIBasicTopBar()
        {
            @Override public void onBeforeFinish()
            {
                HWMLocalCache.getInstance().saveAddedUsers(HWMFacebookFriendsActivity.this.addedUsers);
            }
        });
        this.facebookMainLayout.addView(basicTopBar);
    }

    private void reloadListView()
    {
        // Only didTapAddFriend acts; the other adapter actions are no-ops on this screen.
        this.listViewAdapter.updateFriends(this.facebookFriendsUsers, new HWMNewGameAdapter.HWMINewGameAdapter()
        {
            @Override public void didTapRandomMatchButton(){}
            @Override public void didTapAddFacebookFriends(){}
            @Override public void didTapInviteFriends(){}
            @Override public void didTapRemoveFriend(HWMUser user){}
            @Override public void didTapChallengeFriend(HWMUser user){}

            @Override
            public void didTapAddFriend(HWMUser user)
            {
                HWMUser currentUser = HWMUser.getParseCurrentUser();

                // Ignored unless both the tapped user and a logged-in Parse user exist.
                if (user != null && currentUser != null)
                {
                    // Inserted at index 0, so addedUsers keeps the most recent addition first.
                    HWMFacebookFriendsActivity.this.addedUsers.add(0, user);

                    HWMUserManager.getInstance().addNewFriend(user.getUserObjectId(), true);

                    // Rebuilds the list through the adapter after the add; each reload installs a
                    // fresh copy of this listener.
                    HWMFacebookFriendsActivity.this.reloadListView();
                }
            }
        });

        this.listViewAdapter.notifyDataSetChanged();
    }

    private void initContentView()
    {
        this.listViewAdapter = new HWMNewGameAdapter(this);

        this.swipeRefreshLayout = new SwipeRefreshLayout(this);
        // Zero height with weight 1 makes the refresh container fill the space under the top bar.
        this.swipeRefreshLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull reruns the full Graph and Parse load; setRefreshing(false) at the end of
                // the Graph callback stops the spinner.
                HWMFacebookFriendsActivity.this.loadFacebookFriends();
            }
        });
        this.facebookMainLayout.addView(this.swipeRefreshLayout);

        this.listView = new ListView(this);
        this.listView.setAdapter(this.listViewAdapter);
        this.listView.setDividerHeight(0);
        this.listView.setDivider(null);
        this.swipeRefreshLayout.addView(this.listView,
                                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                      LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void getFacebookToken()
    {
    }

    private void loadFacebookFriends()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null)
        {
            // Sends a single Graph "me" request; every later step runs inside its callback.
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback()
            {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response)
                {
                    // On a Graph error the loader is dismissed and the list keeps its previous
                    // content.
                    if (response.getError() != null)
                    {
                        Log.d("FightList", "Facebook graph request error");
                        HWMFacebookFriendsActivity.this.loader.dismiss();
                    }
                    else
                    {
                        Log.d("FightList", "Facebook graph request success");

                        if (object != null)
                        {
                            HWMFacebookFriendsActivity.this.facebookFriends.clear();

                            JSONObject friendsObject = object.optJSONObject("friends");
                            if (friendsObject != null)
                            {
                                JSONArray friendsArray = friendsObject.optJSONArray("data");

                                if (friendsArray != null)
                                {
                                    for (int i = 0; i < friendsArray.length(); i++)
                                    {
                                        HWMFacebookFriendsActivity.this.facebookFriends.add(friendsArray.optJSONObject(i));
                                    }
                                }
                            }

                            // Sorts case-insensitively by name. When either object lacks a name
                            // the pair compares as equal, and because Collections.sort is stable,
                            // such entries keep their relative position.
                            Collections.sort(HWMFacebookFriendsActivity.this.facebookFriends, new Comparator<JSONObject>()
                            {
                                @Override
                                public int compare(JSONObject object1, JSONObject object2)
                                {
                                    if (object1.has("name") && object2.has("name"))
                                    {
                                        return object1.optString("name").compareToIgnoreCase(object2.optString("name"));
                                    }

                                    return 0;
                                }
                            });

                            if (HWMFacebookFriendsActivity.this.facebookFriends.size() > 0)
                            {
                                // A set drops repeated ids, so each Facebook id is resolved once.
                                Set<String> friendIds = new HashSet<>();

                                for (JSONObject friendObject : HWMFacebookFriendsActivity.this.facebookFriends)
                                {
                                    friendIds.add(friendObject.optString("id"));
                                }

                                List<String> alreadyLoadedFriendIds = new ArrayList<>();

                                HWMUserManager userManager = HWMUserManager.getInstance();

                                for (String friendId : friendIds)
                                {
                                    // Cached users are reused without a network call and recorded
                                    // so their ids can be removed from the set before the Parse
                                    // query.
                                    if (userManager.containsUserId(friendId))
                                    {
                                        alreadyLoadedFriendIds.add(friendId);

                                        HWMUser friendUser = userManager.getUser(friendId);
                                        if (!HWMFacebookFriendsActivity.this.facebookFriendsUsers.contains(friendUser))
                                        {
                                            HWMFacebookFriendsActivity.this.facebookFriendsUsers.add(friendUser);
                                        }
                                    }
                                }

                                // After this, friendIds holds only ids not yet known to
                                // HWMUserManager; that reduced set is both the query filter and
                                // the id set passed to getOrderedUsers. For example, friends a, b
                                // and c with only b cached leave {a, c}.
                                friendIds.removeAll(alreadyLoadedFriendIds);

                                if (friendIds.size() > 0)
                                {
                                    ParseQuery<HWMUser> query = ParseQuery.getQuery(HWMUser.class);
                                    // One query covers every unresolved id, matching on the user's
                                    // stored facebookId.
                                    query.whereContainedIn("facebookId", friendIds);
                                    query.findInBackground(new FindCallback<HWMUser>()
                                    {
                                        @Override
                                        public void done(List<HWMUser> parseObjects, ParseException e)
                                        {
                                            // Dismissed before the outcome is checked, so a failed
                                            // query also clears the loader.
                                            HWMFacebookFriendsActivity.this.loader.dismiss();

                                            if (e == null && parseObjects != null)
                                            {
                                                if (parseObjects.size() > 0)
                                                {
                                                    // Newly found users are stored in HWMUserManager, so
                                                    // the next load finds them through containsUserId
                                                    // and skips querying them.
                                                    HWMUserManager.getInstance().addUsers(parseObjects);

                                                    for (HWMUser user : parseObjects)
                                                    {
                                                        if (!HWMFacebookFriendsActivity.this.facebookFriendsUsers
                                                                .contains(user))
                                                        {
                                                            HWMFacebookFriendsActivity.this.facebookFriendsUsers
                                                                    .add(user);
                                                        }
                                                    }
                                                }
                                            }

                                            // Runs whether the query succeeded or failed, so the
                                            // list is reordered and reloaded with at least the
                                            // cached users.
                                            HWMFacebookFriendsActivity.this.facebookFriendsUsers = HWMUtility
                                                    .getOrderedUsers(HWMFacebookFriendsActivity.this.facebookFriendsUsers,
                                                                     friendIds,
                                                                     true);

                                            HWMFacebookFriendsActivity.this.reloadListView();
                                        }
                                    });
                                }
                                else
                                {
                                    // Every id came from the cache, so no query is needed and the
                                    // list is reordered and reloaded at once.
                                    loader.dismiss();
                                    HWMFacebookFriendsActivity.this.facebookFriendsUsers = HWMUtility
                                            .getOrderedUsers(HWMFacebookFriendsActivity.this.facebookFriendsUsers,
                                                             friendIds,
                                                             true);
                                    HWMFacebookFriendsActivity.this.reloadListView();
                                }
                            }
                            else
                            {
                                // No friends came back, so the list is reloaded with whatever
                                // facebookFriendsUsers already holds.
                                HWMFacebookFriendsActivity.this.reloadListView();
                            }
                        }
                    }

                    // Runs as soon as the Graph callback returns, which can be before the Parse
                    // query finishes, so the pull spinner may stop while results are still
                    // loading.
                    HWMFacebookFriendsActivity.this.swipeRefreshLayout.setRefreshing(false);
                }
            });
            Bundle parameters = new Bundle();
            // Asks only for the friends edge, capped at 5000 entries in one response.
            parameters.putString("fields", "friends.limit(5000)");
            request.setParameters(parameters);
            request.executeAsync();
        }
        else
        {
            // Without a token nothing is loaded, and the loader is dismissed so it does not stay
            // on screen.
            this.loader.dismiss();
            this.getFacebookToken();
        }
    }
}
