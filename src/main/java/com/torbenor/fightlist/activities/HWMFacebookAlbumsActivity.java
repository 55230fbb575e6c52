/*
 * Lets the user pick one of their Facebook photo albums. onCreate builds a vertical layout with a
 * top bar and a list, then shows a loader. If the current token already holds user_photos, it
 * fetches albums at once; otherwise it first asks for that permission through LoginManager. The
 * album fetch is a Graph "me" request for the albums field, and its callback copies each album
 * object into facebookAlbumsArray and hands the list to HWMFacebookAlbumsAdapter. Tapping an album
 * opens HWMFacebookAlbumPhotosActivity for a result, and a refresh flag coming back from it is
 * passed on to this activity's own caller before it finishes.
 */
package com.torbenor.fightlist.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMFacebookAlbumsAdapter;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;
import com.torbenor.fightlist.views.common.HWMLoader;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWMFacebookAlbumsActivity extends HWMBaseActivity
{
    private LinearLayout mainLayout;
    private ListView listView;
    private HWMFacebookAlbumsAdapter facebookAlbumsAdapter;

    private HWMLoader loader;

    /**
     * Created only on the permission path in getFacebookPermission, so it stays null when the
     * token already had user_photos.
     */
    private CallbackManager callbackManager;
    /**
     * Album JSON objects from the last successful Graph response; cleared before each refill so
     * repeated loads do not stack duplicates.
     */
    private ArrayList<JSONObject> facebookAlbumsArray = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.mainLayout = new LinearLayout(this);
        this.mainLayout.setOrientation(LinearLayout.VERTICAL);
        this.mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainColor));
        this.mainLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                                     AbsListView.LayoutParams.MATCH_PARENT));
        setContentView(this.mainLayout);

        this.initTopBar();
        this.initListView();

        this.loader = new HWMLoader(this);
        // The loader stays up until a Graph callback or a login callback dismisses it.
        this.loader.show(R.string.kLoading);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Albums are fetched directly only when a token exists and already carries user_photos; a
        // missing token or one without that permission goes through the login flow first.
        if (accessToken != null && accessToken.getPermissions().contains("user_photos"))
        {
            this.getFacebookAlbums();
        }
        else
        {
            this.getFacebookPermission();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the Facebook SDK so the login started in getFacebookPermission
        // can reach facebookCallback; the null check covers runs where that login never started.
        if (this.callbackManager != null) this.callbackManager.onActivityResult(requestCode, resultCode, data);

        // All four conditions must hold: the photos screen was the one launched, it returned the
        // refresh code, it sent an intent, and that intent set shouldRefreshUserProfilePhoto to
        // true.
        if (   requestCode == HWMConstants.FACEBOOK_ALBUMS_PHOTOS_REQUEST_CODE
            && resultCode == HWMConstants.FACEBOOK_ALBUMS_PHOTOS_REFRESH
            && data != null
            && data.getBooleanExtra("shouldRefreshUserProfilePhoto", false))
        {
            // Relays the same flag one level up under FACEBOOK_ALBUMS_REFRESH and closes this
            // screen, so the caller can refresh the profile photo.
            Intent activityIntent = new Intent();
            activityIntent.putExtra("shouldRefreshUserProfilePhoto", true);
            setResult(HWMConstants.FACEBOOK_ALBUMS_REFRESH, activityIntent);
            finish();
        }
    }

    private void initTopBar()
    {
        HWMBasicTopBar topBar = new HWMBasicTopBar(this.mainLayout.getContext(), this, R.string.kFacebookAlbums, true);
        this.mainLayout.addView(topBar);
    }

    private void initListView()
    {
        this.facebookAlbumsAdapter = new HWMFacebookAlbumsAdapter(this.mainLayout.getContext());

        this.listView = new ListView(this.mainLayout.getContext());
        this.listView.setVerticalScrollBarEnabled(false);
        // Zero height with weight 1 lets the list take the space left below the top bar.
        this.listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        this.listView.setAdapter(this.facebookAlbumsAdapter);
        this.listView.setDividerHeight(0);
        this.listView.setDivider(null);
        this.listView.setItemsCanFocus(false);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                HWMFacebookAlbumsAdapter.HWMFacebookAlbumsItem item = (HWMFacebookAlbumsAdapter.HWMFacebookAlbumsItem)listView.getItemAtPosition(position);

                // Only default cells open an album; any other item type is ignored.
                if (item instanceof HWMFacebookAlbumsAdapter.HWMFacebookAlbumsDefaultCell)
                {
                    HWMFacebookAlbumsAdapter.HWMFacebookAlbumsDefaultCell cell = (HWMFacebookAlbumsAdapter.HWMFacebookAlbumsDefaultCell)item;
                    if (cell != null)
                    {
                        Intent intent = new Intent(HWMFacebookAlbumsActivity.this,
                                                   HWMFacebookAlbumPhotosActivity.class);
                        // The album's Graph id and name go to the photos screen; optString yields
                        // an empty string when a key is absent.
                        intent.putExtra("facebookAlbumId", cell.data.optString("id"));
                        intent.putExtra("facebookAlbumName", cell.data.optString("name"));
                        // Launched for a result so onActivityResult can relay a profile-photo
                        // refresh.
                        HWMFacebookAlbumsActivity.this.startActivityForResult(intent, HWMConstants.FACEBOOK_ALBUMS_PHOTOS_REQUEST_CODE);
                    }
                }
            }
        });

        this.mainLayout.addView(this.listView);
    }

    private void getFacebookPermission()
    {
        // Registers facebookCallback before login starts, since the SDK delivers the login outcome
        // through this manager from onActivityResult.
        this.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(this.callbackManager, this.facebookCallback);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_photos"));
    }

    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>()
    {
        @Override public void onSuccess(LoginResult result)
        {
            System.out.println("-------- Success getting token");

            // Checks the permissions granted in this login, not the whole token; if user_photos
            // was declined, the loader is dismissed and the list stays empty.
            if (result.getRecentlyGrantedPermissions().contains("user_photos"))
            {
                HWMFacebookAlbumsActivity.this.getFacebookAlbums();
            }
            else
            {
                HWMFacebookAlbumsActivity.this.loader.dismiss();
            }
        }

        @Override public void onCancel()
        {
            // Cancelling the login leaves nothing to show, so the screen closes.
            HWMFacebookAlbumsActivity.this.loader.dismiss();
            HWMFacebookAlbumsActivity.this.finish();
            System.out.println("-------- Error getting token");
        }

        @Override public void onError(FacebookException e)
        {
            System.out.println("-------- Exception getting token: " + e);
            HWMFacebookAlbumsActivity.this.loader.dismiss();
        }
    };

    private void getFacebookAlbums()
    {
        // With no current token, no request is sent.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null)
        {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback()
            {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response)
                {
                    // A Graph error shows a generic try-later toast; the list keeps whatever it
                    // showed before.
                    if (response.getError() != null)
                    {
                        Log.d("FightList", "Facebook graph request error");

                        Toast.makeText(HWMFacebookAlbumsActivity.this,
                                       HWMFacebookAlbumsActivity.this.getString(R.string.kErrorTryLater),
                                       Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        if (object != null)
                        {
                            HWMFacebookAlbumsActivity.this.facebookAlbumsArray.clear();

                            // Expects the response shape {albums: {data: [album, ...]}}; if either
                            // level is missing, the adapter is left untouched.
                            JSONObject albumsObject = object.optJSONObject("albums");
                            if (albumsObject != null)
                            {
                                JSONArray albumsArray = albumsObject.optJSONArray("data");

                                if (albumsArray != null)
                                {
                                    for (int i = 0; i < albumsArray.length(); i++)
                                    {
                                        HWMFacebookAlbumsActivity.this.facebookAlbumsArray.add(albumsArray.optJSONObject(i));
                                    }

                                    HWMFacebookAlbumsActivity.this.facebookAlbumsAdapter
                                            .populateList(HWMFacebookAlbumsActivity.this.facebookAlbumsArray);
                                    HWMFacebookAlbumsActivity.this.facebookAlbumsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    // Dismissed on every completed request, whether it failed or succeeded.
                    HWMFacebookAlbumsActivity.this.loader.dismiss();
                }
            });
            Bundle parameters = new Bundle();
            // Asks Graph for only the albums field of the current user.
            parameters.putString("fields", "albums");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }
}
