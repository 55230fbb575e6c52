/*
 * Builds a promotional banner from a string map (color, media, appName, androidId, appId) and
 * controls its appearance and dismissal. The constructor stores the callback and builds the whole
 * view tree in initView. initView ends with the banner transparent and scaled to zero, so nothing
 * shows until show() is called. show() fades in and then scales up from the centre. hideView()
 * scales down and fades out, then hands the view to HWMIFakeAds.closeFakeAd. A tap on the banner
 * asks the callback to open a store page built from the map.
 */
package com.torbenor.fightlist.views.home.home;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIFakeAds;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMCustomTypefaceSpan;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMReliefButton;

import java.util.Map;

public class HWMCrossPromoBannerView extends LinearLayout {

  private Context context;
  /**
   * Density multiplier set in initView; N * dp is N density-independent pixels, e.g. the 145 * dp
   * height is 435 px at density 3.
   */
  private float dp;
  /**
   * May be null, in which case taps do nothing and dismissal only animates.
   */
  private HWMIFakeAds iFakeAds;

  /**
   * crossPromoInfos must be non-null here: initView reads color, media and appName from it
   * directly, and only the click listener checks it for null.
   */
  public HWMCrossPromoBannerView(Context context, final Map<String, String> crossPromoInfos, HWMIFakeAds iFakeAds) {
    super(context);

    this.context = context;
    this.iFakeAds = iFakeAds;

    initView(crossPromoInfos);
  }

  private void initView(final Map<String, String> crossPromoInfos) {

    dp = getResources().getDisplayMetrics().density;

    boolean hasCutOut = HWMUserManager.getInstance().hasCutOut(context);

    setOrientation(LinearLayout.VERTICAL);
    setPadding((int) (10 * dp), (int) (10 * dp), (int) (10 * dp), (int) (0 * dp));

    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (145 * dp));
    params.setMargins(0, (int) ((hasCutOut ? 50 : 0) * dp), 0, 0);
    setLayoutParams(params);
    // androidId takes precedence; appId is tried only when androidId is missing or empty, and with
    // neither the tap does nothing.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (iFakeAds != null && crossPromoInfos != null) {

          String androidId = crossPromoInfos.get("androidId");

          if (androidId != null && androidId.length() > 0) {
            iFakeAds.openLinkInBrowser("https://play.google.com/store/apps/details?id=" + androidId);
          }
          else {
            String appId = crossPromoInfos.get("appId");

            if (appId != null && appId.length() > 0) {
              iFakeAds.openLinkInBrowser("https://apps.apple.com/us/app/" + appId);
            }
          }
        }
      }
    });

    LinearLayout promoContainer = new LinearLayout(getContext());
    promoContainer.setOrientation(LinearLayout.VERTICAL);
    promoContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(promoContainer);

    String color = crossPromoInfos.get("color");
    GradientDrawable mainGd = new GradientDrawable();
    mainGd.setColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));
    // Radius 20 is raw pixels, not scaled by dp, and matches the top radii of the title bar below.
    mainGd.setCornerRadius(20);

    // A non-empty color must be a string Color.parseColor accepts, or it throws
    // IllegalArgumentException and construction fails. Absent or empty falls back to HWMMainColor,
    // replacing the HWMMainDarkColor set just above.
    if (color != null && color.length() > 0) {
      mainGd.setColor(Color.parseColor(color));
    }
    else {
      mainGd.setColor(ContextCompat.getColor(getContext(), R.color.HWMMainColor));
    }

    promoContainer.setBackground(mainGd);

    LinearLayout titleContainer = new LinearLayout(getContext());
    titleContainer.setOrientation(LinearLayout.HORIZONTAL);
    titleContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * dp)));
    promoContainer.addView(titleContainer);

    GradientDrawable titleBackground = new GradientDrawable();
    titleBackground.setColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));
    // Four x/y radius pairs for top-left, top-right, bottom-right and bottom-left: only the top
    // corners are rounded, so the bar meets the card body with a straight edge.
    titleBackground.setCornerRadii(new float[]{20, 20, 20, 20, 0, 0, 0, 0});

    if (color != null && color.length() > 0) {
      // The bar color comes from the same parsed color through HWMUtility.manipulateColor with
      // factor 0.8, so it follows the promo color.
      titleBackground.setColor(HWMUtility.manipulateColor(Color.parseColor(color), 0.8f));
    }
    else {
      titleBackground.setColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));
    }

    titleContainer.setBackground(titleBackground);

    // This 0.2-weight spacer mirrors the 0.2-weight close icon and keeps the title centred. With
    // weights 0.2, 1.0 and 0.2, the title gets 1/1.4, about 71%, of the bar width.
    LinearLayout titleSpacer = new LinearLayout(getContext());
    LayoutParams titleSpacerParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.2f);
    titleSpacer.setLayoutParams(titleSpacerParams);
    titleContainer.addView(titleSpacer);

    HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(context);
    titleTextView.setTextSize(22);
    titleTextView.setMaxLines(1);
    titleTextView.setSingleLine();
    titleTextView.setMinTextSize(10);
    titleTextView.setTextColor(Color.WHITE);
    titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
    titleTextView.setGravity(Gravity.CENTER);
    titleTextView.setText(context.getString(R.string.kCrossPromoTitle).toUpperCase());
    titleContainer.addView(titleTextView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

    TextView closeIcon = new TextView(getContext());
    // The glyph handles its own clicks, so closing does not also fire the banner's store-link
    // listener.
    closeIcon.setSoundEffectsEnabled(false);
    closeIcon.setText(R.string.fa_times);
    closeIcon.setTextSize(20);
    closeIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    closeIcon.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
    closeIcon.setGravity(Gravity.CENTER);
    closeIcon.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        hideView(true);
      }
    });

    LayoutParams closeIconParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.2f);
    closeIcon.setLayoutParams(closeIconParams);
    titleContainer.addView(closeIcon);

    LinearLayout container = new LinearLayout(getContext());
    container.setOrientation(LinearLayout.HORIZONTAL);
    promoContainer.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

    RoundedImageView promoImageView = new RoundedImageView(context);
    promoImageView.setCornerRadius(20);

    String media = crossPromoInfos.get("media");

    // Base64.decode throws IllegalArgumentException on malformed input. If no bitmap results, the
    // image stays empty but keeps its 80 dp slot.
    if (media != null) {
      byte[] imageBytes = Base64.decode(media, Base64.DEFAULT);

      Bitmap bitmap = HWMUtility.convertBytesToBitmap(imageBytes);
      if (bitmap != null) {
        promoImageView.setImageBitmap(bitmap);
      }
    }

    container.addView(promoImageView, HWMUtility.getLinearLayoutParamsWithMargins(context, (int) (80 * dp), LayoutParams.MATCH_PARENT, 10, 5, 10, 10));

    LinearLayout textColumnLayout = new LinearLayout(getContext());
    textColumnLayout.setOrientation(LinearLayout.VERTICAL);

    // Zero width with weight 1 gives the text column whatever width the 80 dp image and margins
    // leave.
    container.addView(textColumnLayout, HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LayoutParams.MATCH_PARENT, 1.0f, 0, 5, 10, 10));

    HWMAutoResizeTextView subtitleTextView = new HWMAutoResizeTextView(context);
    subtitleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
    subtitleTextView.setTextSize(20);
    subtitleTextView.setMaxLines(3);
    subtitleTextView.setMinTextSize(10);
    subtitleTextView.setTextColor(Color.WHITE);
    subtitleTextView.setGravity(GravityCompat.START);

    String appName = crossPromoInfos.get("appName");

    if (appName != null) {

      String text = context.getString(R.string.kCrossPromoSubtitle, appName.toUpperCase());

      SpannableString str = new SpannableString(text);

      // The bold span needs start > 0 and start < length - name length. If the formatted text were
      // GET FOO NOW for appName foo, start is 4 and 4 < 11 - 3, so characters 4 to 7 turn bold. A
      // name at index 0, or one ending exactly at the text's end, stays regular.
      int start = text.indexOf(appName.toUpperCase());

      if (start > 0 && start < text.length() - appName.length()) {
        Typeface font = HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf");

        str.setSpan(new HWMCustomTypefaceSpan(font), start, start + appName.length(), 0);

      }

      subtitleTextView.setText(str);
    }
    textColumnLayout.addView(subtitleTextView, (HWMUtility.getLinearLayoutParamsWithMargins(context, LayoutParams.MATCH_PARENT, 0, 1.0f, 0, 0, 0, 2)));

    HWMReliefButton downloadButton = new HWMReliefButton(context);
    downloadButton.setTitle(context.getString(R.string.kCrossPromoDownload).toUpperCase(), R.color.black);
    downloadButton.setMainColor(R.color.white);
    downloadButton.setReliefColor(R.color.HWMWhiteDark);
    downloadButton.setDisabled(false);
    textColumnLayout.addView(downloadButton, HWMUtility.getLinearLayoutParamsWithMargins(context, LayoutParams.MATCH_PARENT, (int) (35 * dp), 0, 0, 0, 0));

    // Start transparent and, through an instant hideView(false), at zero scale so the banner stays
    // invisible until show(). This call also runs the 100 ms fade, whose end calls closeFakeAd.
    setAlpha(0);
    hideView(false);
  }

  /**
   * Fades alpha to 1 over 100 ms, then scales from zero about the centre over 200 ms. The scale
   * step is needed because hideView's fillAfter keeps the view drawn at size zero even at full
   * alpha. animate() returns the same ViewPropertyAnimator on every call, so this listener
   * replaces the one hideView set.
   */
  public void show() {
    animate()
            .alpha(1.0f)
            .setDuration(100)
            .setListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {

              }

              @Override
              public void onAnimationEnd(Animator animation) {
                ScaleAnimation anim = new ScaleAnimation(
                        0f, 1f, // Start and end values for the X axis scaling
                        0f, 1f, // Start and end values for the Y axis scaling
                        Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                        Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
                anim.setDuration(200);
                anim.setFillAfter(true);

                startAnimation(anim);
              }

              @Override
              public void onAnimationCancel(Animator animation) {

              }

              @Override
              public void onAnimationRepeat(Animator animation) {

              }
            });
  }

  /**
   * Scales to zero about the centre, over 200 ms when animated and instantly otherwise. Alpha
   * fades to 0 over 100 ms in both cases, running alongside the scale. Only the end of the fade
   * calls closeFakeAd, passing this banner.
   */
  public void hideView(boolean animated) {

    long duration = 0;

    if (animated) {
      duration = 200;
    }

    ScaleAnimation anim = new ScaleAnimation(
            1f, 0f, // Start and end values for the X axis scaling
            1f, 0f, // Start and end values for the Y axis scaling
            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
    anim.setDuration(duration);
    anim.setFillAfter(true);

    startAnimation(anim);

    animate()
            .alpha(0f)
            .setDuration(100)
            .setListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {

              }

              @Override
              public void onAnimationEnd(Animator animation) {
                if (iFakeAds != null) {
                  iFakeAds.closeFakeAd(HWMCrossPromoBannerView.this);
                }

              }

              @Override
              public void onAnimationCancel(Animator animation) {

              }

              @Override
              public void onAnimationRepeat(Animator animation) {

              }
            });
  }

}
