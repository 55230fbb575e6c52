/*
 * Builds a full-screen vertical layout in code, with a top bar above a list of invite options, and
 * routes taps on option rows to one of two invite actions. onCreate sets the layout as the content
 * view before initTopBar and initListView append their children, so the bar sits above the list.
 * Tapping a default cell with detail type 1 opens the Facebook app invite dialog, but only when
 * the SDK reports it can be shown. Type 3 opens a mail chooser, and any other row or type does
 * nothing.
 */
package com.torbenor.fightlist.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMInviteFriendsAdapter;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;

public class HWMInviteFriendsAcitivty extends HWMBaseActivity {


    /**
     * Root container created in onCreate; both init methods add views to it, so it must exist
     * before they run.
     */
    private LinearLayout mainLayout;
    private ListView listView;
    private HWMInviteFriendsAdapter inviteFriendsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainLayout = new LinearLayout(this);

        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainColor));
        mainLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(mainLayout);

        initTopBar();
        initListView();

    }

    private void initTopBar() {

        HWMBasicTopBar basicTopBar = new HWMBasicTopBar(mainLayout.getContext(), this, R.string.kInviteFriends, true);
        mainLayout.addView(basicTopBar);

    }

    private void initListView() {

        inviteFriendsAdapter = new HWMInviteFriendsAdapter(mainLayout.getContext());

        listView = new ListView(mainLayout.getContext());
        listView.setVerticalScrollBarEnabled(false);
        // Height 0 with weight 1 makes the list fill whatever vertical space the top bar leaves,
        // rather than sizing to its own content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        listView.setLayoutParams(layoutParams);
        listView.setAdapter(inviteFriendsAdapter);
        // Setting both the divider height to 0 and the divider to null removes the line separators
        // between rows.
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setItemsCanFocus(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The cast assumes every adapter item is an HWMInviteFriendsAdapterItem; the
                // instanceof check then narrows it to default cells, since only they carry
                // cellDetailType.
                HWMInviteFriendsAdapter.HWMInviteFriendsAdapterItem selectedItem = (HWMInviteFriendsAdapter.HWMInviteFriendsAdapterItem) listView.getItemAtPosition(position);

                if (selectedItem instanceof HWMInviteFriendsAdapter.HWMInviteFriendsDefaultCell) {

                    if (selectedItem != null) {

                        int detailType = ((HWMInviteFriendsAdapter.HWMInviteFriendsDefaultCell) selectedItem).cellDetailType;

                        // 1: Facebook invite cell, 3: mail invite cell
                        switch (detailType) {
                            case 1:
                                inviteFacebookFriend();
                                break;

                            case 3:
                                inviteWithMail();
                                break;

                            default:
                                break;
                        }

                    }
                }
            }
        });

        mainLayout.addView(listView);
    }


    private void inviteFacebookFriend() {

        // When the dialog cannot be shown, the tap falls through and nothing is displayed to the
        // user.
        if(AppInviteDialog.canShow()){
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/APP_LINK_ID")
                    .setPreviewImageUrl("https://scontent.xx.fbcdn.net/PREVIEW_IMAGE.jpg")
                    .build();
            AppInviteDialog.show(this, content);
        }

    }

    private void inviteWithMail() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        sendIntent.setType("message/rfc822");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Fight List");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.kInviteFriendsMailBodyMessage));

        // createChooser shows the app picker on every tap instead of falling back to a remembered
        // default.
        startActivity(Intent.createChooser(sendIntent, "Send mail..."));
    }


}
