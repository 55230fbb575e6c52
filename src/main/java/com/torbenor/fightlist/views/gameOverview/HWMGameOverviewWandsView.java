/*
 * Builds a full-screen overlay listing answer candidates for the set's question. The candidates
 * leave out those the current user already got right, and are handed to an HWMReliefAnswersView
 * under a title bar with a quit button. The constructor builds the whole tree while it is
 * invisible: the view's alpha is 0 and its inner container is collapsed to scale 0. show() fades
 * the view in and then grows the container to full size. hide() swells the container to 1.2 and
 * then shrinks it to 0 before calling back. The quit button only asks the HWMIGameOverview to
 * close the view; removing the view is left to that callback.
 */
package com.torbenor.fightlist.views.gameOverview;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIAnimationCompletion;
import com.torbenor.fightlist.interfaces.HWMIGameOverview;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.models.HWMDatas;
import com.torbenor.fightlist.models.HWMFilter;
import com.torbenor.fightlist.models.HWMQuestion;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMReliefAnswersView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWMGameOverviewWandsView extends LinearLayout 
{
	/**
	 * Multiplier from dp to pixels, used for every size and margin below, so 150 * dp is a 150 dp
	 * height on any screen density.
	 */
	private float dp;
	/**
	 * Receives the quit-button request to close the view; may be null, in which case the button
	 * does nothing.
	 */
	private HWMIGameOverview iGameOverview		= null;
	private HWMSet set                          = null;
	
	/**
	 * Root content container; all show/hide scale animations run on it, so the background colour
	 * of the outer view stays unscaled.
	 */
	private RelativeLayout relativeContainerLayout                   = null;
	private LinearLayout linearContainerLayout                       = null;
	private TextView titleBorderTextView		                     = null;
	private TextView titleTextView				                     = null;
	
	public HWMGameOverviewWandsView( Context context, HWMSet _set, HWMIGameOverview _iGameOverview)
    {
        super(context);
        
        // Starts fully transparent so nothing appears until show() fades the view in.
        this.setAlpha( 0f );
        
        this.set          = _set;
        this.iGameOverview = _iGameOverview;
        this.dp 		  = HWMConstants.getDp(context);

        // This one params object is also reused for both inner containers, so each one fills its
        // parent.
        RelativeLayout.LayoutParams rootRelativeLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.setLayoutParams(rootRelativeLayoutParams);

        // Swallow all touches so nothing underneath reacts while the overlay is shown
        this.setOnTouchListener( new OnTouchListener() {
			public boolean onTouch( View v, MotionEvent evt ) { return true; }
		} );
        
        this.relativeContainerLayout = new RelativeLayout( context );
        this.addView( this.relativeContainerLayout, rootRelativeLayoutParams );
        
        // Runs before the linear container is added, so the background image ends up behind the
        // title and answers.
        this.initBackground();
        
        this.linearContainerLayout = new LinearLayout( context );
        this.linearContainerLayout.setOrientation( LinearLayout.VERTICAL );
        this.relativeContainerLayout.addView( this.linearContainerLayout, rootRelativeLayoutParams );
        
        this.initTitle();
        this.initWandsView();
        // Runs last, once all content exists, so the container stays collapsed (zero-length,
        // fill-after animation) until showElements() runs.
        this.hideElements();
    }
	
	private void initBackground() 
	{
		// Set on the outer view rather than the scaled container, so the colour covers the screen
		// throughout the show and hide animations.
		this.setBackgroundColor( ContextCompat.getColor( this.getContext(), R.color.HWMGameOveviewResultGameBackgroundColor ) );
		
		ImageView imgView = new ImageView( this.getContext() );
		imgView.setAdjustViewBounds( true );
		imgView.setScaleType( ImageView.ScaleType.FIT_START );
		imgView.setImageResource( R.drawable.bgrevelation );
		RelativeLayout.LayoutParams imgViewParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		imgViewParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );
		imgView.setLayoutParams( imgViewParams );
		// Index 0 puts the image beneath every other child of the container.
		this.relativeContainerLayout.addView( imgView, 0 );
	}
	
	private void initTitle() 
	{
		RelativeLayout relLayout = new RelativeLayout( this.getContext() );
		// Fixed 150 dp header; the answers view below takes the remaining height.
		this.linearContainerLayout.addView( relLayout, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, (int)( 150 * this.dp ) ) );
		
		// Relief copy of the title, added first so it draws beneath the white one. Its top padding
		// is 10 dp against 5 dp, with centred gravity, so its text sits about 2.5 dp lower and
		// shows as an edge.
		this.titleBorderTextView = new TextView( this.getContext() );
		this.titleBorderTextView.setText( this.getContext().getString( R.string.kWandsViewTitle ).toUpperCase() );
		this.titleBorderTextView.setTextSize( 35 );
		this.titleBorderTextView.setGravity( Gravity.CENTER );
		this.titleBorderTextView.setTextColor( ContextCompat.getColor( this.getContext(), R.color.HWMGameOveviewResultGameTitleReliefColor ) );
		this.titleBorderTextView.setPadding( (int)( 8 * this.dp ), (int)( 10 * this.dp ), (int)( 8 * this.dp ), (int)( 5 * this.dp ) );
		this.titleBorderTextView.setTypeface( HWMFontManager.getTypeface( this.getContext(), "fonts/BrandonText-Black.otf" ) );
		relLayout.addView( this.titleBorderTextView, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		
		this.titleTextView = new TextView( this.getContext() );
		this.titleTextView.setText( this.getContext().getString( R.string.kWandsViewTitle ).toUpperCase() );
		this.titleTextView.setTextSize( 35 );
		this.titleTextView.setGravity( Gravity.CENTER );
		this.titleTextView.setTextColor( ContextCompat.getColor( this.getContext(), R.color.white ) );
		this.titleTextView.setPadding( (int)( 8 * this.dp ), (int)( 5 * this.dp ), (int)( 8 * this.dp ), (int)( 5 * this.dp ) );
		this.titleTextView.setTypeface( HWMFontManager.getTypeface( this.getContext(), "fonts/BrandonText-Black.otf" ) );
		relLayout.addView( this.titleTextView, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		
		// Quit button drawn as an icon glyph from the icon font; sound effects are off, so tapping
		// it plays no system click.
		TextView btnQuit = new TextView( this.getContext() );
		btnQuit.setSoundEffectsEnabled( false );
		btnQuit.setText( R.string.fa_times );
		btnQuit.setTextSize( 30 );
		btnQuit.setTextColor( ContextCompat.getColor( this.getContext(), R.color.white ) );
		btnQuit.setTypeface( HWMFontManager.getTypeface( this.getContext(), "fonts/fontawesome-webfont.ttf" ) );
		btnQuit.setGravity( Gravity.CENTER );
		
		btnQuit.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) 
			{
				if ( iGameOverview != null  )
					iGameOverview.closeWandView();
			}
		});
		
		RelativeLayout.LayoutParams btnQuitParams = new RelativeLayout.LayoutParams( (int)(40*this.dp), (int)(40*this.dp) );
		btnQuitParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE );
		btnQuitParams.topMargin = (int)(10*this.dp);
		btnQuitParams.rightMargin = (int)(10*this.dp);
		
		relLayout.addView( btnQuit, btnQuitParams );
	}

	/**
	 * Builds the answers panel only when a current user exists and the question yields an answer
	 * array; otherwise only the title bar is shown.
	 */
	private void initWandsView()
	{
		HWMUser parseCurrentUser = HWMUser.getParseCurrentUser();
		if ( parseCurrentUser != null ) 
		{
			// The current user's answers marked correct; these are passed to the answers view and
			// keep matching candidates out of the wand list.
			List<Map<String, Object>> myAnswers = new ArrayList<>();
			HashMap<String, ArrayList<Map<String, Object>>> setAnswers = this.set.getSetAnswers();
			if ( setAnswers != null )
			{
				ArrayList<Map<String, Object>> arrayOfIndividualAnswers = setAnswers.get( parseCurrentUser.getUserObjectId() );
				if ( arrayOfIndividualAnswers != null )
				{
					for ( Map<String, Object> oneAnswer : arrayOfIndividualAnswers )
					{
						Object correctValue = oneAnswer.get( "correct" );
						// Boolean.valueOf on the string form is true only for "true" in any letter
						// case, so any other value leaves the answer out.
						if ( Boolean.valueOf( correctValue.toString() ) )
							myAnswers.add(oneAnswer);
					}
				}
			}

			HWMQuestion question = set.getQuestion();
			JSONArray filteredAnswersArray = null;
			if ( question != null )
			{
				HWMDatas datas = question.getDatas();
				if ( datas != null )
					filteredAnswersArray = datas.getAnswers();

				// When a filter exists, its result replaces the plain answer list from datas, even
				// if datas was null.
				HWMFilter filter = question.getFilter();
				if ( filter != null )
					filteredAnswersArray = filter.getFilteredAnswers(datas);
			}
			
			if ( filteredAnswersArray != null )
			{
				JSONArray possibilitiesArray_2 = new JSONArray();
				JSONArray possibilitiesArray_1 = new JSONArray();
				JSONArray possibilitiesArray_3 = new JSONArray();
				
				// Buckets answers by their "P" value; a missing P counts as 1, and answers whose P
				// is anything other than -1, 1, 2 or 3 are not collected at all.
				for ( int wandIndex = 0; wandIndex < filteredAnswersArray.length(); wandIndex++ )
				{
					try 
					{
						JSONObject oneAnswer = filteredAnswersArray.optJSONObject( wandIndex );
						if ( oneAnswer != null )
						{
							int possibility = oneAnswer.optInt( "P", -1 );
							if (possibility == -1 || possibility == 1)
								possibilitiesArray_1.put(oneAnswer);
							else if (possibility == 2)
								possibilitiesArray_2.put(oneAnswer);
							else if (possibility == 3)
								possibilitiesArray_3.put(oneAnswer);
						}
					} 
					catch( Exception exc )
					{
						Log.d( "FightList", exc.toString() );
					}
				}

				// Each loop pass below removes exactly one answer from some bucket, so this count
				// bounds the number of passes.
				int remainingAnswersCount = possibilitiesArray_1.length() + possibilitiesArray_2.length() + possibilitiesArray_3.length();
				
				List<JSONObject> wands = new ArrayList<JSONObject>();
				// The 50 cap counts only added wands; answers skipped as duplicates still use up a
				// pass. Example: with 0 picked, 10 in bucket 3, 0 in bucket 2 and 20 in bucket 1,
				// a random value of 250 fails the first test (it is not below 100). It also fails
				// the second (bucket 2 is empty and bucket 1 is not), so an answer from bucket 1
				// is taken.
				while ( wands.size() < 50 && remainingAnswersCount > 0 )
				{
					// Weighted pick: about 10% from P=3, 30% from P=2, the rest from P=1, falling back when a group is empty
					int randomValue = HWMUtility.randomIntBetween( 0, 1000);
					JSONObject oneAnswer = null;
					// The second half forces bucket 3 once buckets 1 and 2 are empty; because
					// remainingAnswersCount > 0, bucket 3 is then non-empty.
					if ( ( ( randomValue < 100 && possibilitiesArray_3.length() > 0 ) || possibilitiesArray_1.length() + possibilitiesArray_2.length() == 0 ) )
					{
						int wandIndex = HWMUtility.randomIntBetween( 0, possibilitiesArray_3.length() - 1 );

						oneAnswer = possibilitiesArray_3.optJSONObject(wandIndex);
						possibilitiesArray_3.remove( wandIndex );
						remainingAnswersCount--;
					}
					else if ( ( ( randomValue < 400 && possibilitiesArray_2.length() > 0 ) || possibilitiesArray_1.length() == 0 ) )
					{
						int wandIndex = HWMUtility.randomIntBetween( 0, possibilitiesArray_2.length() - 1 );
						oneAnswer = possibilitiesArray_2.optJSONObject( wandIndex );
						possibilitiesArray_2.remove( wandIndex );
						remainingAnswersCount--;
					}
					else if ( possibilitiesArray_1.length() > 0 )
					{
						int wandIndex = HWMUtility.randomIntBetween( 0, possibilitiesArray_1.length() - 1 );
						oneAnswer = possibilitiesArray_1.optJSONObject( wandIndex );
						possibilitiesArray_1.remove( wandIndex );
						remainingAnswersCount--;
					}

					// Answers without a "V" value are consumed but never shown.
					if ( oneAnswer != null && oneAnswer.has( "V" ) )
					{
						boolean bAlreadyPresent = false;
						String property = "proposition";
						for ( Map<String, Object> myAnswer : myAnswers )
							if ( myAnswer.containsKey( property ) && myAnswer.get( property ).toString().equals( oneAnswer.optString( "V" ) ) ) 
								bAlreadyPresent = true;

						if ( !bAlreadyPresent )
						{
							// P=1 answers go to the front, others to the back. The sort below
							// reorders by P, then alphabetically by V.
							if ( oneAnswer.has( "P" ) && oneAnswer.optInt( "P" ) != 1 )
								wands.add( oneAnswer );
							else
								wands.add( 0, oneAnswer );
						}
					}
				}
				
				// Final order is ascending P with a missing P treated as 1, so with the same
				// default as the buckets, then V compared without regard to case.
				Collections.sort( wands, new Comparator<JSONObject>() {
					public int compare( JSONObject o1, JSONObject o2) 
					{
						int possibility_o1 = 1;
						int possibility_o2 = 1;
						
						if ( o1.has( "P" ) )
							possibility_o1 = o1.optInt( "P" );
						
						if ( o2.has( "P" ) )
							possibility_o2 = o2.optInt( "P" );
						
						if ( possibility_o1 != possibility_o2 )
							return possibility_o1 - possibility_o2;
						else if ( o1.has( "V" ) && o2.has( "V" ) )
							return o1.optString( "V" ).compareToIgnoreCase( o2.optString( "V" ) );
						return 0;
					}
				});
				
				// The question here is non-null, since filteredAnswersArray can only be set when a
				// question exists.
				HWMReliefAnswersView answersView = new HWMReliefAnswersView( this.getContext() );
				answersView.setTitle( this.set.getQuestion().getQuestionTitle() );
				answersView.addAnswers( myAnswers, wands );
				answersView.hideTotalBar();

				// Zero height with weight 1 lets the answers view fill all space left under the
				// 150 dp title, with 20 dp side and bottom margins.
				LinearLayout.LayoutParams answersViewParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f );
				answersViewParams.setMargins( (int)( 20 * this.dp ), 0, (int)( 20 * this.dp ), (int)( 20 * this.dp ) );
				this.linearContainerLayout.addView(answersView, answersViewParams );
			}
		}
	}
	
    /**
     * Plays the reveal sound, fades the view in over 300 ms, and only then scales the content up.
     * So the content is not visible before the background is.
     */
    public void show() 
    {
    	HWMSoundManager.playSound( this.getContext(), HWMSoundType.kSoundTypeJokerRevelation );
    	
    	this.animate().alpha( 1f ).setDuration( 300 ).setListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd( Animator animation ) 
            {
            	showElements();
            }
            
            @Override public void onAnimationStart( Animator animation) {}
            @Override public void onAnimationCancel( Animator animation) {}
            @Override public void onAnimationRepeat( Animator animation) {}
        });
	}
    
	private void showElements() 
	{
		// Grows from scale 0 to full size around the container's centre over 200 ms; fill-after
		// keeps the final scale once it ends.
		ScaleAnimation anim = new ScaleAnimation( 0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration( 200 );
        anim.setFillAfter( true );
        this.relativeContainerLayout.startAnimation( anim );
	}
    
    private void hideElements() 
    {
    	ScaleAnimation anim = new ScaleAnimation( 1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration( 0 );
        anim.setFillAfter( true );
        this.relativeContainerLayout.startAnimation( anim );
    }
    
    /**
     * Two chained scale steps on the container: up to 1.2 over 150 ms, then down to 0 over 250 ms.
     * The callback runs only after the second step ends, about 400 ms in total. The outer view's
     * alpha and background are not changed here.
     */
    public void hide( final HWMIAnimationCompletion iAnimationCompletion ) 
    {
    	ScaleAnimation anim = new ScaleAnimation( 1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration( 150 );
        anim.setFillAfter( true );
        anim.setAnimationListener( new Animation.AnimationListener() {

            @Override
            public void onAnimationStart( Animation animation ) 
            {

            }

            @Override
            public void onAnimationEnd( Animation animation ) 
            {
            	// Starts from 1.2 to carry on from where the first step's fill-after left the
            	// container, so the shrink does not jump back to normal size.
            	ScaleAnimation anim = new ScaleAnimation( 1.2f, 0, 1.2f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            	anim.setDuration( 250 );
                anim.setFillAfter( true );
                anim.setAnimationListener( new Animation.AnimationListener() { 
					@Override
					public void onAnimationStart( Animation animation ) { 
					}
					@Override
					public void onAnimationRepeat( Animation animation ) { 
					}
					@Override
					public void onAnimationEnd( Animation animation ) { 
						// Null is allowed: the animation still runs and simply nobody is told when
						// it ends.
						if ( iAnimationCompletion != null )
							iAnimationCompletion.onAnimationComplete(); 
					}
            	});
                
                relativeContainerLayout.startAnimation( anim );
            }

            @Override
            public void onAnimationRepeat( Animation animation ) 
            {

            }
        });

    	relativeContainerLayout.startAnimation( anim );
    }
}
