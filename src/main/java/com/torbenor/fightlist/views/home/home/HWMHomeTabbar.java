/*
 * Builds a horizontal tab bar of equal-width icon items, each tinted gray when unselected and with
 * the selected color when selected. setItem appends items in call order, and both selection
 * methods use a page's value as the list index, so items must be added in enum order starting at
 * Home. A tap on an item that is not selected untints the current item, tints the new one and then
 * runs that item's action; a tap on the selected item does nothing. selectedPage starts at Home,
 * but no icon is tinted until selectItem is called.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIAction;

import java.util.ArrayList;
import java.util.List;

public class HWMHomeTabbar extends LinearLayout {
    /**
     * Position in this list must equal the page's value.
     */
    private List<ImageView>items;
    /**
     * Starts at Home without tinting any icon, so the caller must call selectItem to show the
     * first selection.
     */
    private HWMHomeTabbarPage selectedPage = HWMHomeTabbarPage.HWMHomeTabbarHome;

    public HWMHomeTabbar(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.HWMMainDarkColor));
        items = new ArrayList<>();
    }

    public void setItem(final HWMHomeTabbarPage page, int imageResource, final HWMIAction iAction){
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1, so all items share the bar's width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layout.setLayoutParams(params);
        layout.setPadding((int)(10 * dp), (int)(7 * dp), (int)(10 * dp), (int)(7 * dp));
        layout.setSoundEffectsEnabled(false);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Untints before selecting, because selectItem overwrites selectedPage and the old
                // index would be lost.
                if (selectedPage != page) {
                    unSelectCurrentItem();
                    selectItem(page);
                    if (iAction != null) {
                        iAction.onClick();
                    }
                }
            }
        });
        addView(layout);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(imageResource);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.HWMHomeTabbarUnselectedItemColor), PorterDuff.Mode.SRC_IN);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.addView(imageView);

        items.add(imageView);
    }

    public void selectItem(HWMHomeTabbarPage page) {
        // The page's item must already have been added, since value is used directly as the list
        // index.
        final ImageView imageView = items.get(page.value);
        if (imageView != null) {
            // selectedPage changes only when an icon was found, keeping the state and the tint in
            // step.
            this.selectedPage = page;
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.HWMHomeTabbarSelectedItemColor), PorterDuff.Mode.SRC_IN);
        }
    }

    public void unSelectCurrentItem(){
        // Accepts only indexes 0 (Home) to 4 (Settings).
        if (selectedPage.value >= HWMHomeTabbarPage.HWMHomeTabbarHome.value  && selectedPage.value <= HWMHomeTabbarPage.HWMHomeTabbarSettings.value) {
            final ImageView imageView = items.get(selectedPage.value);
            if (imageView != null) {
                imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.HWMHomeTabbarUnselectedItemColor), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public HWMHomeTabbarPage getSelectedPage(){
        return selectedPage;
    }

    public enum HWMHomeTabbarPage{
        HWMHomeTabbarHome(0),
        HWMHomeTabbarStats(1),
        HWMHomeTabbarRanking(2),
        HWMHomeTabbarShop(3),
        HWMHomeTabbarSettings(4);

        /**
         * Also the index into the tab bar's item list.
         */
        public int value;

        HWMHomeTabbarPage(int value) {
            this.value = value;
        }
    }
}
