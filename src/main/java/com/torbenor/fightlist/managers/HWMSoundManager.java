/*
 * Plays one short sound effect per call, chosen by an HWMSoundType value, but only when the
 * current user's "shouldPlaySound" preference, read through HWMUserPreferences, is on; it counts
 * as on when never set. Each sound type maps to two raw resources, a primary one and a wav one.
 * The wav one is tried only when no player can be created for the primary. Every player that
 * starts is released by its own completion listener, so callers keep no reference and do no
 * cleanup.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.media.MediaPlayer;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMSoundType;

public class HWMSoundManager
{

    /**
     * Static and stateless, so any screen with a Context can call it; it returns at once and the
     * sound plays asynchronously.
     */
    public static void playSound(Context context, HWMSoundType soundType)
    {
        HWMUserPreferences preferences = HWMUserPreferences.getInstance();
        // HWMUserPreferences scopes this key to the logged-in user, so each user has their own
        // setting; the default true keeps sound on until the user turns it off.
        if (Boolean.valueOf(preferences.getBoolean("shouldPlaySound", true)))
        {
            int soundId;
            int soundTypeWav;

            // Each case sets both resource ids so the fallback below always has a value; the
            // tutorial box type uses the same resource for both, so its fallback retries that same
            // file.
            switch (soundType)
            {
                case kSoundTypeTutorialBox:
                    soundTypeWav = R.raw.tutorialbox;
                    soundId = R.raw.tutorialbox;
                    break;
                case kSoundTypeJokerTime:
                    soundId = R.raw.jokertime;
                    soundTypeWav = R.raw.jokertimewav;
                    break;
                case kSoundTypeTimerMetronome:
                    soundId = R.raw.timermetronome;
                    soundTypeWav = R.raw.timermetronomewav;
                    break;
                case kSoundTypeTimerEnd:
                    soundId = R.raw.timerend;
                    soundTypeWav = R.raw.timerendwav;
                    break;
                case kSoundTypeAnswerWrong:
                    soundId = R.raw.answerwrong;
                    soundTypeWav = R.raw.answerwrongwav;
                    break;
                case kSoundTypeBonusClick:
                    soundId = R.raw.bonusclick;
                    soundTypeWav = R.raw.bonusclickwav;
                    break;
                case kSoundTypeAssiduityBonus:
                    soundId = R.raw.assiduitybonus;
                    soundTypeWav = R.raw.assiduitybonuswav;
                    break;
                case kSoundTypeJokerRevelation:
                    soundId = R.raw.jokerrevelation;
                    soundTypeWav = R.raw.jokerrevelationwav;
                    break;
                case kSoundTypeJokerAnswer:
                    soundId = R.raw.jokeranswer;
                    soundTypeWav = R.raw.jokeranswerwav;
                    break;
                case kSoundTypeIncrementationCoin:
                    soundId = R.raw.incrementationcoin;
                    soundTypeWav = R.raw.incrementationcoinwav;
                    break;
                case kSoundTypeIncrementationRevelation:
                    soundId = R.raw.incrementationrevelation;
                    soundTypeWav = R.raw.incrementationrevelationwav;
                    break;
                case kSoundTypeResult1Point:
                    soundId = R.raw.resultsonepoint;
                    soundTypeWav = R.raw.resultsonepointwav;
                    break;
                case kSoundTypeResult2Points:
                    soundId = R.raw.resultstwopoint;
                    soundTypeWav = R.raw.resultstwopointwav;
                    break;
                case kSoundTypeResult3Points:
                    soundId = R.raw.resultsthreepoint;
                    soundTypeWav = R.raw.resultsthreepointwav;
                    break;
                case kSoundTypeRestulsVictory:
                    soundId = R.raw.resultsvictory;
                    soundTypeWav = R.raw.resultsvictorywav;
                    break;
                case kSoundTypeRoundSwipe:
                    soundId = R.raw.roundswipe;
                    soundTypeWav = R.raw.roundswipewav;
                    break;
                // Any type not listed above plays the menu selection sound.
                default:
                    soundTypeWav = R.raw.menuselectionwav;
                    soundId = R.raw.menuselection;
                    break;
            }

            // MediaPlayer.create returns null when the resource cannot be prepared, and that null
            // is the signal to try the wav resource instead.
            MediaPlayer mp = MediaPlayer.create(context, soundId);

            System.out.println("Try print sound " + 1);
            if (mp != null)
            {
                try
                {
                    mp.start();
                    // Releasing in onCompletion frees the native player once playback ends;
                    // without it every call would leave a player holding decoder resources.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        public void onCompletion(MediaPlayer mp)
                        {
                            mp.release();
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Returning here keeps the wav fallback from also playing, so at most one sound
                // plays per call, even when start throws and the exception is only printed.
                return;
            }

            // Fall back to the wav version of the sound
            mp = MediaPlayer.create(context, soundTypeWav);

            System.out.println("Try print sound " + 2);
            // When this player is null too, the call ends with nothing played.
            if (mp != null)
            {
                try
                {
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        public void onCompletion(MediaPlayer mp)
                        {
                            mp.release();
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        }

    }

}
