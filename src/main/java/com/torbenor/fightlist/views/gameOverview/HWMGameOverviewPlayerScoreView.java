/*
 * Shows a row with the current user's avatar, the match score and the opponent's avatar. Tapping
 * either avatar asks the HWMIGameOverview callback to show that user's stats. updateScore
 * recomputes the match score for a given round and writes it as "current user - opponent", or "-"
 * when either side gave up. The constructor builds the row and shows the score for the match's
 * current round.
 */
package com.torbenor.fightlist.views.gameOverview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.interfaces.HWMIGameOverview;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.views.common.HWMPlayerImage;

public class HWMGameOverviewPlayerScoreView extends LinearLayout{

    private TextView scoreTextView;
    private HWMIGameOverview iGameOverview;
    private HWMMatch match;

    /**
     * match must be non-null here, because initView calls getOpponentUser and getCurrentRound on
     * it directly; the null check in updateScore does not cover construction.
     */
    public HWMGameOverviewPlayerScoreView(Context context, HWMMatch match, HWMIGameOverview iGameOverview) {
        super(context);
        this.match = match;
        this.iGameOverview = iGameOverview;
        this.initView();
    }

    public void initView(){

        float dp =  this.getResources().getDisplayMetrics().density;
        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);

        // Each avatar gets an 85 dp box around a 65 dp picture, plus 20 dp on its outer side. The
        // score text has weight 1, so it takes all the remaining width between them.
        int imageWidth = (int)(85 * dp);
        int margin = (int)(20 *dp);
        HWMPlayerImage currentUserImage = new HWMPlayerImage(this.getContext(), HWMUser.getParseCurrentUser(), (int)(65 * dp), R.color.white, R.color.HWMMainColor,true,true);
        LayoutParams currentUserImageParams = new LayoutParams(imageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        currentUserImageParams.leftMargin = margin;
        this.addView(currentUserImage, currentUserImageParams);
        currentUserImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_UP triggers the callback, but every other event returns true so the
                // touch is consumed and the later UP is delivered. A null callback makes the UP
                // return false.
                if (event.getAction() == MotionEvent.ACTION_UP){

                    if (iGameOverview == null){
                        return false;
                    }

                    // The same stats call is used for both avatars; only the user passed in
                    // differs.
                    iGameOverview.showOpponentUserStats(HWMUser.getParseCurrentUser());
                }
                return true;
            }
        });

        this.scoreTextView = new TextView(this.getContext());
        this.scoreTextView.setTextSize(35);
        this.scoreTextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        this.scoreTextView.setGravity(Gravity.CENTER);
        this.scoreTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(),"fonts/BrandonText-Bold.otf"));
        this.addView(this.scoreTextView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        HWMPlayerImage opponentImage = new HWMPlayerImage(this.getContext(), this.match.getOpponentUser(), (int)(65 * dp), R.color.white, R.color.HWMMainColor,true,true);
        LayoutParams opponentImageParams = new LayoutParams(imageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        opponentImageParams.rightMargin = margin;
        this.addView(opponentImage, opponentImageParams);
        opponentImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP){

                    if (iGameOverview == null){
                        return false;
                    }

                    iGameOverview.showOpponentUserStats(match.getOpponentUser());
                }
                return true;
            }
        });

        this.updateScore(this.match.getCurrentRound());
    }

    public void updateScore(int index){

        if (this.match != null){

            // The score is recalculated for the given round index before any score or state getter
            // is read.
            this.match.calculateMatchScore(index);
            HWMMatchState currentUserState = this.match.getCurrentUserState();
            HWMMatchState opponentState =  this.match.getOpponentUserState();
            HWMUser parseCurrentUser = HWMUser.getParseCurrentUser();
            // Reference equality (==) decides which slot holds the current user. If user1 is the
            // current user with scores 3 and 5, the text reads "3 - 5"; otherwise the slots swap
            // and it reads "5 - 3".
            int currentUserScore = (this.match.getUser1() == parseCurrentUser) ? this.match.getUser1Score() : this.match.getUser2Score();
            int opponentScore = (this.match.getUser1() == parseCurrentUser) ? this.match.getUser2Score() : this.match.getUser1Score();

            // A give-up by either player replaces the numbers with a single dash.
            if ((currentUserState == HWMMatchState.HWMMatchDoneGiveUp) || (opponentState == HWMMatchState.HWMMatchDoneGiveUp)){
                this.scoreTextView.setText("-");
            }else{
                this.scoreTextView.setText(currentUserScore + " - " + opponentScore);
            }
        }
    }

}
