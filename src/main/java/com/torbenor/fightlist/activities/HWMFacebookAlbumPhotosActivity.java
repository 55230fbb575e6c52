/*
 * Lists the photos of one Facebook album in a grid and lets the user choose one, whose picture is
 * then downloaded. The album id and name arrive as intent extras. getFacebookAlbumPhotos requests
 * one Graph API page, appends it to facebookAlbumPhotosArray, repopulates the adapter and calls
 * itself with the "after" cursor while the response has a next link. Choosing "choose photo" from
 * a cell's popup menu stores the photo id and runs getSelectedPhotoAndUploadToParse, which
 * downloads the picture with HWMImageAsyncTask and passes the bitmap to uploadImageToParse. The
 * loader field is replaced for the download, while pagesLoader keeps the first loader so page
 * callbacks dismiss the right one.
 */
package com.torbenor.fightlist.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMFacebookAlbumPhotosAdapter;
import com.torbenor.fightlist.interfaces.HWMIPlayerImage;
import com.torbenor.fightlist.utility.HWMImageAsyncTask;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;
import com.torbenor.fightlist.views.common.HWMLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWMFacebookAlbumPhotosActivity extends HWMBaseActivity {

    //MARK: - Class properties -

    private GridView gridView;

    /**
     * Set from the popup menu just before the download starts; it is used only to build the
     * picture URL.
     */
    private String photoToUploadId;

    private LinearLayout mainLayout;

    private HWMFacebookAlbumPhotosAdapter facebookAlbumPhotosAdapter;

    private HWMLoader loader;

    /**
     * Points at the first loader, so replacing loader for a photo download does not change what
     * page callbacks dismiss.
     */
    private HWMLoader pagesLoader;

    /**
     * Accumulates every page received so far, and the whole list is handed to the adapter after
     * each page.
     */
    private ArrayList<JSONObject> facebookAlbumPhotosArray = new ArrayList<JSONObject>();

    private String facebookAlbumId;
    private String facebookAlbumName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainColor));
        mainLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        Intent intent = getIntent();
        facebookAlbumId = intent.getStringExtra("facebookAlbumId");
        facebookAlbumName = intent.getStringExtra("facebookAlbumName");

        setContentView(mainLayout);

        initTopBar();
        initListView();

        loader = new HWMLoader(this);
        loader.show(R.string.kLoading);
        // pagesLoader is shared with loader until a photo is chosen.
        pagesLoader = loader;

        facebookAlbumPhotosArray.clear();

        // Arguments for graph request
        HashMap<String, String> args = new HashMap<>();
        // Only the first request asks for these fields; the requests for later pages send just the
        // after cursor.
        args.put("fields", "id, name");
        this.getFacebookAlbumPhotos(args);
    }

    //MARK: - Private helper methods -

    private void initTopBar() {
        HWMBasicTopBar topBar = new HWMBasicTopBar(mainLayout.getContext(), this, this.facebookAlbumName != null ? this.facebookAlbumName : "", true);
        mainLayout.addView(topBar);
    }

    private void initListView() {
        float scale = getResources().getDisplayMetrics().density;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width is converted to dp so the column maths below works in dp before going back to
        // pixels.
        float screenWidthDp = size.x / scale;

        facebookAlbumPhotosAdapter = new HWMFacebookAlbumPhotosAdapter(mainLayout.getContext());
        gridView = new GridView(mainLayout.getContext());
        LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1);
        gridView.setLayoutParams(gridViewParams);
        gridView.setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalSpacing((int) (5 * scale));
        gridView.setHorizontalSpacing((int) (5 * scale));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setNumColumns(GridView.AUTO_FIT);
        // 25dp covers the two 5dp side paddings plus three 5dp gaps between four columns. For
        // example, a 360dp screen at density 3 gives (360 − 25) / 4 = 83.75dp, or 251px, and
        // AUTO_FIT with stretching then fits columns of about that size.
        gridView.setColumnWidth((int) (((screenWidthDp - (5 * 5)) / 4.0) * scale));
        gridView.setAdapter(facebookAlbumPhotosAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                HWMFacebookAlbumPhotosAdapter.HWMFacebookAlbumPhotosItem item = (HWMFacebookAlbumPhotosAdapter.HWMFacebookAlbumPhotosItem) gridView.getItemAtPosition(position);
                // Only default cells open the menu; taps on any other item type are ignored.
                if (item instanceof HWMFacebookAlbumPhotosAdapter.HWMFacebookAlbumPhotosDefaultCell) {
                    final HWMFacebookAlbumPhotosAdapter.HWMFacebookAlbumPhotosDefaultCell facebookAlbumPhotoCell = (HWMFacebookAlbumPhotosAdapter.HWMFacebookAlbumPhotosDefaultCell) item;
                    if (facebookAlbumPhotoCell != null) {
                        PopupMenu popupMenu = new PopupMenu(HWMFacebookAlbumPhotosActivity.this, view);
                        popupMenu.getMenu().add(R.string.kChoosePhoto);
                        popupMenu.getMenu().add(R.string.kCancel);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // The two options are told apart by comparing titles with the
                                // string resource, so choosing Cancel simply lets the menu close.
                                if (menuItem.getTitle().equals(getString(R.string.kChoosePhoto))) {
                                    String photoId = facebookAlbumPhotoCell.data.optString("id");
                                    // optString returns an empty string when there is no id, so
                                    // the length check skips photos without one.
                                    if (photoId != null && photoId.length() > 0) {
                                        // A new loader replaces the field for the download, and
                                        // the error paths in getSelectedPhotoAndUploadToParse
                                        // dismiss this one.
                                        loader = new HWMLoader(HWMFacebookAlbumPhotosActivity.this);
                                        loader.show(R.string.kUpdatingpPhoto);
                                        photoToUploadId = photoId;
                                        getSelectedPhotoAndUploadToParse();
                                    }
                                }
                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                }
            }
        });

        mainLayout.addView(gridView);
    }

    /**
     * Requests one page of the album's photos and sends the next request from inside its callback,
     * so pages load one after another. Nothing is requested when there is no current access token.
     */
    private void getFacebookAlbumPhotos(HashMap<String, String> args) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            GraphRequest photosRequest = GraphRequest.newGraphPathRequest(accessToken,
                    this.facebookAlbumId + "/photos",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError error = response.getError();
                            // After an error only a toast is shown, and no further pages are
                            // requested.
                            if (error != null) {
                                Log.d("FightList", "Facebook graph request error");
                                Toast.makeText(HWMFacebookAlbumPhotosActivity.this, getString(R.string.kErrorTryLater), Toast.LENGTH_LONG).show();
                            } else {
                                System.out.println("--------- Gettings graph photos success");
                                JSONObject facebookPhotosObject = response.getJSONObject();

                                System.out.println("--------- Graph photos object: " + facebookPhotosObject);
                                if (facebookPhotosObject != null) {
                                    JSONArray photosArray = facebookPhotosObject.optJSONArray("data");
                                    // An empty data array stops the paging even if a next link is
                                    // present.
                                    if (photosArray != null && photosArray.length() > 0) {
                                        for (int p = 0; p < photosArray.length(); p++) {
                                            facebookAlbumPhotosArray.add(photosArray.optJSONObject(p));
                                        }

                                        System.out.println("----------- Facebook photos :" + facebookAlbumPhotosArray);
                                        facebookAlbumPhotosAdapter.populateList(facebookAlbumPhotosArray);
                                        facebookAlbumPhotosAdapter.notifyDataSetChanged();

                                        // Request the next page only if there is one
                                        JSONObject paging = facebookPhotosObject.optJSONObject("paging");
                                        // optString gives "" for a missing next link, so the
                                        // length check below stops paging both when paging is
                                        // absent and when it has no next link.
                                        String nextUrl = paging != null ? paging.optString("next") : "";
                                        if (nextUrl != null && nextUrl.length() > 0) {
                                            HashMap<String, String> paginateIds = new HashMap<>();
                                            // Only the after cursor is passed, e.g. {"after":
                                            // "<cursor>"}, and it becomes the only parameter of
                                            // the next request.
                                            paginateIds.put("after", paging.optJSONObject("cursors").optString("after"));
                                            getFacebookAlbumPhotos(paginateIds);
                                        }
                                    }
                                }
                            }

                            // Dismissed after every response, including errors and pages that lead
                            // on to further requests.
                            pagesLoader.dismiss();
                        }
                    });

            Bundle parameters = new Bundle();

            // Each argument becomes a string parameter of the Graph request.
            for (String key : args.keySet()) {
                parameters.putString(key, args.get(key));
            }

            photosRequest.setParameters(parameters);
            photosRequest.executeAsync();
        }
    }

    private void getSelectedPhotoAndUploadToParse() {
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                Toast.makeText(HWMFacebookAlbumPhotosActivity.this, getString(R.string.kErrorTryLater), Toast.LENGTH_LONG).show();
                loader.dismiss();
                return;
            }
            // Builds the Graph picture URL for the chosen photo at "normal" size, with the current
            // token appended as a query parameter.
            URL graphUrl = new URL(String.format("https://graph.facebook.com/%s/picture?type=normal&access_token=%s", photoToUploadId, accessToken.getToken()));
            // Download the image
            HWMImageAsyncTask task = new HWMImageAsyncTask(graphUrl, new HWMIPlayerImage() {
                @Override
                public void setImageBitmap(Bitmap bitmap) {
                    // finished downloading the image, upload to Parse
                    uploadImageToParse(bitmap);
                }
            });
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            loader.dismiss();
        }
    }

    private void uploadImageToParse(Bitmap bitmap) {
    }

}
