/*
 * Builds one tile of a daily-reward row: a DAY n label, a reward picture, and either the coin
 * amount or a check mark. Its look depends only on how index compares with dailyRewardCollected,
 * both fixed at construction. getCoins is static and gives each day's amount without a tile.
 * getCoinImagePosition reports where the coin icon sits on screen.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;

class HWMDailyRewardDayView extends LinearLayout {

  private Context context;
  private ImageView coinImageView;
  private TextView checkTextView;
  private float dp;
  private int index;
  /**
   * Boundary index: tiles below it count as collected, the tile equal to it is highlighted, and
   * tiles above it are upcoming.
   */
  private int dailyRewardCollected;

  public HWMDailyRewardDayView(Context context, int index, int dailyRewardCollected) {
    super(context);

    this.index = index;
    this.context = context;
    this.dailyRewardCollected = dailyRewardCollected;

    initView();
  }

  private void initView() {
    setOrientation(LinearLayout.VERTICAL);

    dp = getResources().getDisplayMetrics().density;

    // Index equal to dailyRewardCollected gets the light background, higher indices the dark one,
    // and lower ones are dimmed to 0.7 alpha. With dailyRewardCollected 2, tiles 0 and 1 are
    // dimmed, tile 2 is light and tiles 3 and 4 are dark.
    if (this.index == this.dailyRewardCollected) {
      HWMUtility.setRoundedBackground(context, this, R.color.HWMMainLightColor10, 20f);
    }
    else if (this.index > this.dailyRewardCollected) {
      HWMUtility.setRoundedBackground(context, this, R.color.HWMMainDarkColor10, 20f);
    }
    else {
      setAlpha(0.7f);
      HWMUtility.setRoundedBackground(context, this, R.color.HWMMainDarkColor30, 20f);
    }

    HWMAutoResizeTextView textView = new HWMAutoResizeTextView(context);
    // The label is one-based, so index 0 shows DAY 1.
    textView.setText(getResources().getString(R.string.kDay).toUpperCase() + " " + String.valueOf(this.index + 1));
    textView.setMaxLines(1);
    textView.setMinTextSize(14);
    textView.setSingleLine();
    textView.setTextSize(16);
    textView.setTextColor(ContextCompat.getColor(context, R.color.white));
    textView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
    textView.setGravity(Gravity.CENTER);
    textView.setLayoutParams(HWMUtility.getLinearLayoutParamsWithMargins(context, LayoutParams.MATCH_PARENT, (int) (25 * dp), 4, 5, 4, 0));

    addView(textView);

    ImageView imageView = new ImageView(context);
    imageView.setPadding((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
    imageView.setImageResource(getRewardImage());
    // Zero height with weight 1 lets the picture fill what the 25 dp label and the bottom row
    // leave.
    addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

    // Tiles at or after dailyRewardCollected show their coin amount. Earlier ones show a 35 dp
    // check instead, so coinImageView stays null for them.
    if (this.index >= this.dailyRewardCollected) {

      LinearLayout coinContainer = new LinearLayout(context);
      coinContainer.setOrientation(LinearLayout.HORIZONTAL);
      coinContainer.setLayoutParams(HWMUtility.getLinearLayoutParamsWithMargins(context, LayoutParams.MATCH_PARENT, (int) (25 * dp), 2, 0, 2, 5));

      addView(coinContainer);

      this.coinImageView = new ImageView(context);
      this.coinImageView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
      this.coinImageView.setPadding((int) (3 * dp), (int) (3 * dp), (int) (3 * dp), (int) (3 * dp));
      this.coinImageView.setImageResource(R.drawable.hwmsolocoin);

      coinContainer.addView(coinImageView);

      HWMAutoResizeTextView coinAmountTextView = new HWMAutoResizeTextView(context);
      coinAmountTextView.setMaxLines(1);
      coinAmountTextView.setMinTextSize(10);
      coinAmountTextView.setSingleLine();
      coinAmountTextView.setTextSize(14);
      coinAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
      coinAmountTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
      coinAmountTextView.setGravity(Gravity.CENTER);
      coinAmountTextView.setText(String.valueOf(getCoins(this.index)));

      coinContainer.addView(coinAmountTextView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
    }
    else {
      this.checkTextView = new TextView(context);
      this.checkTextView.setText(R.string.fa_check);
      this.checkTextView.setTextSize(24);
      this.checkTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
      this.checkTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
      this.checkTextView.setGravity(Gravity.CENTER);

      this.checkTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (35 * dp)));
      addView(this.checkTextView);
    }
  }

  /**
   * Indices outside 0 to 4 reuse the first picture.
   */
  private int getRewardImage() {
    switch (this.index) {
      case 0:
        return R.drawable.hwmcoins1;
      case 1:
        return R.drawable.hwmcoins2;
      case 2:
        return R.drawable.hwmcoins3;
      case 3:
        return R.drawable.hwmcoins4;
      case 4:
        return R.drawable.hwmcoins5;
      default:
        return R.drawable.hwmcoins1;
    }
  }

  /**
   * Top-left screen coordinates of the coin icon. Returns (0, 0) when the tile has no coin row,
   * and is only meaningful once the tile is attached and laid out.
   */
  public Point getCoinImagePosition() {

    int[] coords = new int[2];

    if (this.coinImageView != null) {
      this.coinImageView.getLocationOnScreen(coords);
    }

    return new Point(coords[0], coords[1]);
  }

  /**
   * Pays 10, 20, 30, 40 and 100 for days 1 to 5, 200 in total. Any other index, including a
   * negative one, pays 10.
   */
  public static int getCoins(int index) {
    switch (index) {
      case 0:
        return 10;
      case 1:
        return 20;
      case 2:
        return 30;
      case 3:
        return 40;
      case 4:
        return 100;
      default:
        return 10;
    }
  }
}
