/*
 * Builds the rows of a shop list shown by an Android AbsListView. populateList flattens four JSON
 * product lists into one ordered item list of section headers, product cells, special-offer cells
 * and a trailing spacer, and getView turns each item into a row built in code. getView stores the
 * screen density in the shared dp field before dispatching by item type, so the row builders that
 * scale sizes by dp depend on getView having run first. Header and regular cell rows reuse
 * recycled views through view holders stored as tags, while special-offer and spacer rows are
 * built fresh on every call. Each product row asks shouldDisplayBigBorder, which looks at the next
 * item in the list, whether to draw a thick bottom separator that closes its section.
 */
package com.torbenor.fightlist.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMJokerType;
import com.torbenor.fightlist.managers.HWMFontManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HWMShopAdapter extends BaseAdapter {

    /**
     * Flattened display order produced by populateList; the positions passed to getView, getItem
     * and shouldDisplayBigBorder index into this list.
     */
    private List<HWMShopAdapterItem> items = new ArrayList<>();
    private Context context;
    /**
     * Display density in pixels per dp, overwritten at the start of each getView call; it stays 0
     * until the first getView, so a row builder called before that would size everything to 0
     * pixels.
     */
    private float dp;

    /**
     * Height in dp of the empty row that populateList appends after the last section.
     */
    private static final float CELL_SPACE_HEIGHT = 40.0f;

    /**
     * Only the OFFER2 and OFFER3 identifiers are compared in getSpecialOfferCellView; every other
     * identifier, this one included, falls to the default 550-coin branch there.
     */
    static private final String FL_SPECIAL_OFFER_SKU = "fr.torbenor.fightlist.flspecialoffer";
    static private final String FL_SPECIAL_OFFER2_SKU = "fr.torbenor.fightlist.flspecialoffer2";
    static private final String FL_SPECIAL_OFFER3_SKU = "fr.torbenor.fightlist.flspecialoffer3";

    /**
     * Common base type for list entries; getView tells rows apart only by instanceof checks on its
     * subclasses.
     */
    public class HWMShopAdapterItem {
        public HWMShopAdapterItem() {}
    }

    /**
     * Section title row; the string resource is resolved and upper-cased with the default locale
     * once, when populateList builds the item.
     */
    private class HWMShopHeaderAdapterItem extends HWMShopAdapterItem {
        public String title;

        public HWMShopHeaderAdapterItem(int titleId) {
            title = HWMShopAdapter.this.context.getString(titleId).toUpperCase();
        }
    }

    /**
     * Marker item with no data, rendered by getCellSpaceView as an empty spacer; its presence
     * right after a cell also makes shouldDisplayBigBorder give that cell the thick border.
     */
    private class HWMShopSpaceCell extends HWMShopAdapterItem {
        private HWMShopSpaceCell() {
        }
    }

    /**
     * Purchasable product row whose fields are read from the JSON once at construction; the JSON
     * itself is kept in data because getCellView reads display values such as jokerTitle,
     * jokerPrice and imageId straight from it rather than from these fields.
     */
    public class HWMShopCellAdapterItem extends HWMShopAdapterItem {
        public String productIdentifier = null;
        public HWMJokerType jokerType = null;
        public int numberOfItems = 0;
        public String itemPrice = null;
        public double itemNetPrice = 0.0;
        public boolean isAdsFree = false;
        public JSONObject data = null;

        /**
         * The constructor dereferences data, so a null JSONObject throws NullPointerException;
         * missing keys fall back to org.json defaults: empty string, 0, false, and NaN for
         * itemNetPrice.
         */
        public HWMShopCellAdapterItem(JSONObject data) {
            this.data = data;
            productIdentifier = data.optString("productIdentifier");
            // opt returns the stored object as is, so the JSON must hold an HWMJokerType instance
            // under jokerType, or nothing (giving null); a value of any other type makes this cast
            // throw ClassCastException.
            jokerType = (HWMJokerType) data.opt("jokerType");
            numberOfItems = data.optInt("numberOfItems");
            itemPrice = data.optString("itemPrice");
            itemNetPrice = data.optDouble("itemNetPrice");
            isAdsFree = data.optBoolean("isAdsFree");
        }
    }

    /**
     * Separate subclass so that getView can route these items to getSpecialOfferCellView; it adds
     * no fields of its own.
     */
    public class HWMSpecialOfferCell extends HWMShopCellAdapterItem {
        public HWMSpecialOfferCell(JSONObject data) {
            super(data);
        }
    }

    /**
     * Row tag for regular cells, holding the views that get rebound on reuse plus copies of the
     * bound item's type, price, count and identifier taken at bind time.
     */
    static class HWMShopCellViewHolder {
        ImageView jokerImageView;
        TextView jokerTitleTextView;
        TextView jokerPriceTextView;
        ImageView adsFreeImageView;
        ImageView mostPopImageView;
        ImageView bestDealImageView;
        LinearLayout parentListLayout;
        LinearLayout separatorLayout;
        HWMJokerType jokerType;
        String jokerPrice;
        int numberOfItems;
        String productIdentifier;
    }

    /**
     * Row tag for header rows; the tag's class is what lets getHeaderView tell its own recycled
     * rows apart from rows of other kinds.
     */
    static class HWMShopHeaderViewHolder {
        TextView headerTitle;
    }


    public HWMShopAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds items in a fixed section order (special offers, premium jokers, coins,
     * revelations), each preceded by its header and skipped, header included, when its list is
     * empty, then one spacer. All four lists must be non-null. Example: no offers, two jokers, one
     * coin pack and no revelations give six items: premium header, two cells, coins header, one
     * cell, spacer. No data-set-changed notification is sent here, so an attached list shows the
     * new items only once the caller notifies it.
     */
    public void populateList(
            List<JSONObject> specialOffers,
            List<JSONObject> jokers,
            List<JSONObject> coins,
            List<JSONObject> revelations) {

        // Clearing first makes repeated calls replace the list rather than append to it.
        items.clear();

        if (specialOffers.size() > 0) {
            items.add(new HWMShopHeaderAdapterItem(R.string.kShopHeaderSpecialOffers));
            for (JSONObject specialOfferData : specialOffers) {
                // Special offers use their own subclass so that getView draws them with the offer
                // layout instead of the regular cell layout.
                items.add(new HWMSpecialOfferCell(specialOfferData));
            }
        }

        if (jokers.size() > 0) {
            items.add(new HWMShopHeaderAdapterItem(R.string.kShopHeaderPremium));
            for (JSONObject jData : jokers) {
                items.add(new HWMShopCellAdapterItem(jData));
            }
        }

        if (coins.size() > 0) {
            items.add(new HWMShopHeaderAdapterItem(R.string.kShopHeaderCoins));
            for (JSONObject jData : coins) {
                items.add(new HWMShopCellAdapterItem(jData));
            }
        }

        if (revelations.size() > 0) {
            items.add(new HWMShopHeaderAdapterItem(R.string.kShopHeaderRevelation));
            for (JSONObject jData : revelations) {
                items.add(new HWMShopCellAdapterItem(jData));
            }
        }

        // Appended unconditionally, so after any populateList call the last item is the spacer and
        // no product item is ever last in the list.
        items.add(new HWMShopSpaceCell());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids change whenever populateList reorders or resizes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Density is refreshed here because the row builders below read dp rather than querying
        // the resources themselves.
        dp = parent.getResources().getDisplayMetrics().density;

        HWMShopAdapterItem genericItem = items.get(position);

        // BaseAdapter reports a single view type by default, so convertView can be a recycled row
        // of any kind; the header and cell builders check the tag class before reusing it.
        if (genericItem instanceof HWMShopHeaderAdapterItem) {
            return getHeaderView((HWMShopHeaderAdapterItem)genericItem, convertView);
        } else if (genericItem instanceof HWMSpecialOfferCell) {
            return getSpecialOfferCellView((HWMSpecialOfferCell)genericItem, convertView);
        } else if (genericItem instanceof HWMShopCellAdapterItem) {
            return getCellView((HWMShopCellAdapterItem)genericItem, convertView);
        } else if (genericItem instanceof HWMShopSpaceCell) {
            return getCellSpaceView(convertView);
        }

        // Reached only for an item of none of the four handled kinds; the recycled view, possibly
        // null, is handed back unchanged.
        return convertView;
    }

    /**
     * Builds or reuses a regular product row, binds the item's JSON to it, then sizes the row and
     * its bottom separator. A recycled row is reused only when its tag is a HWMShopCellViewHolder;
     * a recycled header row, for instance, is discarded and a new cell row is built.
     */
    public View getCellView(HWMShopCellAdapterItem item, View convertView) {

        View rowView = convertView;
        HWMShopCellViewHolder viewHolder = null;

        if (rowView != null) {
            Object tag = rowView.getTag();
            if (tag != null && tag instanceof HWMShopCellViewHolder)
                viewHolder = (HWMShopCellViewHolder)tag;
        }

        if (rowView == null || viewHolder == null) {

            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.VERTICAL);
            rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // 80dp is only the initial height; the end of this method resets it to 80dp or 84dp
            // depending on the border.
            rowLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(80f * dp)));

            rowView = rowLayout;

            RelativeLayout parentLayout = new RelativeLayout(context);
            // Zero height with weight 1 lets this area take whatever the separator leaves, so the
            // content keeps roughly the same height whichever separator thickness is chosen below.
            rowLayout.addView(parentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

            LinearLayout mainLayout = new LinearLayout(context);
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainLayout.setPadding((int) (5f * dp), (int) (2f * dp), (int) (5f * dp), (int) (2f * dp));

            RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            parentLayout.addView(mainLayout, mainLayoutParams);

            RelativeLayout jokerImageLayout = new RelativeLayout(context);
            // Weights 30, 40 and 30 split the row width into image, title and price columns of
            // 30%, 40% and 30%.
            mainLayout.addView(jokerImageLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 30f));

            LinearLayout jokerTitleLayout = new LinearLayout(context);
            jokerTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainLayout.addView(jokerTitleLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 40f));

            LinearLayout jokerPriceLayout = new LinearLayout(context);
            jokerPriceLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainLayout.addView(jokerPriceLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 30f));

            ImageView jokerImageView = new ImageView(context);
            RelativeLayout.LayoutParams jokerImageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            jokerImageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            jokerImageView.setPadding((int) (10f * dp), (int) (10f * dp), (int) (10f * dp), (int) (10f * dp));

            jokerImageLayout.addView(jokerImageView, jokerImageViewParams);

            ImageView mostPopImageView = new ImageView(context);
            mostPopImageView.setImageResource(R.drawable.icshopmostpop);
            mostPopImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams mostPopImageViewParams = new RelativeLayout.LayoutParams((int)(40f * dp), (int)(40f * dp));
            mostPopImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mostPopImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            mostPopImageView.setVisibility(View.GONE);

            jokerImageLayout.addView(mostPopImageView, mostPopImageViewParams);

            ImageView bestDealImageView = new ImageView(context);
            bestDealImageView.setImageResource(R.drawable.icshopbestdeal);
            bestDealImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bestDealImageView.setVisibility(View.GONE);
            // This badge shares the most-popular badge's layout params, so both sit in the same
            // 40dp top-right corner of the image column and overlap when both flags are set.
            jokerImageLayout.addView(bestDealImageView, mostPopImageViewParams);

            // Title
            TextView jokerTitleTextView = new TextView(context);
            // Text sizes set with a bare float are in sp.
            jokerTitleTextView.setTextSize(18f);
            jokerTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            jokerTitleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            jokerTitleTextView.setGravity(Gravity.CENTER);
            jokerTitleLayout.addView(jokerTitleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

            // Price
            TextView jokerPriceTextView = new TextView(context);
            jokerPriceTextView.setTextSize(15f);
            jokerPriceTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            jokerPriceTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            jokerPriceTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            jokerPriceTextView.setGravity(Gravity.CENTER);

            // Empty spacer views weighted 0.2, 0.6, 0.2 across and 0.3, 0.4, 0.3 down centre the
            // price label in the middle 60% of the column's width and 40% of its height.
            jokerPriceLayout.addView(new LinearLayout(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));
            LinearLayout priceLayout = new LinearLayout(context);
            priceLayout.setOrientation(LinearLayout.VERTICAL);
            jokerPriceLayout.addView(priceLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.6f));
            jokerPriceLayout.addView(new LinearLayout(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));

            priceLayout.addView(new LinearLayout(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));
            priceLayout.addView(jokerPriceTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
            priceLayout.addView(new LinearLayout(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));

            // Ads Free
            ImageView adsFreeImageView = new ImageView(context);
            adsFreeImageView.setImageResource(R.drawable.icshopadsfree);
            adsFreeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams adsFreeImageViewParams = new RelativeLayout.LayoutParams((int)(40f * dp), (int)(40f * dp));
            adsFreeImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            adsFreeImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // The -1dp top margin lifts the badge one dp up against the row's top edge; it is
            // added to parentLayout, so it anchors to the top-right of the whole row, not of the
            // image column.
            adsFreeImageViewParams.setMargins(0, (int)(-1f * dp), 0, 0);
            adsFreeImageView.setVisibility(View.GONE);

            parentLayout.addView(adsFreeImageView, adsFreeImageViewParams);

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(ContextCompat.getColor(context, R.color.HWMSendAnswerBackgroundColor));
            // The radius is in raw pixels, not scaled by dp, so the rounding is smaller relative
            // to the label on denser screens; setBackground replaces the green background color
            // set above, so this shape's color is what shows.
            shape.setCornerRadius(20f);
            jokerPriceTextView.setBackground(shape);

            LinearLayout separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));

            // Last child of the vertical row, so it draws as the bottom border; its height is
            // overwritten on each binding below.
            rowLayout.addView(separatorLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(0.5f * dp)));

            viewHolder = new HWMShopCellViewHolder();
            viewHolder.jokerImageView = jokerImageView;
            viewHolder.jokerTitleTextView = jokerTitleTextView;
            viewHolder.jokerPriceTextView = jokerPriceTextView;
            viewHolder.parentListLayout = rowLayout;
            viewHolder.separatorLayout = separatorLayout;
            viewHolder.adsFreeImageView = adsFreeImageView;
            viewHolder.mostPopImageView = mostPopImageView;
            viewHolder.bestDealImageView = bestDealImageView;

            // Storing the holder as the tag is what lets later calls skip building the views
            // again.
            rowView.setTag(viewHolder);
        }

        JSONObject jsonObject = item.data;
        if (jsonObject != null) {

            // The label price is read from the jokerPrice key, which is a different key from the
            // itemPrice one parsed into the item's field.
            String jokerTitle = jsonObject.optString("jokerTitle");
            HWMJokerType jokerType = (HWMJokerType) jsonObject.opt("jokerType");
            int numberOfJokers = jsonObject.optInt("numberOfItems");
            String jokerPrice = jsonObject.optString("jokerPrice");
            int imageId = jsonObject.optInt("imageId");
            String productIdentifier = jsonObject.optString("productIdentifier");
            boolean isAdsFree = jsonObject.optBoolean("isAdsFree");
            boolean isMostPopular = jsonObject.optBoolean("isMostPop");
            boolean isBestDeal = jsonObject.optBoolean("isBestDeal");

            viewHolder.jokerImageView.setImageResource(imageId);
            // A non-zero count is prefixed: count 5 with title "Jokers" shows "5 Jokers", while a
            // count of 0 or a missing key shows the title alone.
            viewHolder.jokerTitleTextView.setText(numberOfJokers != 0 ? numberOfJokers + " " + jokerTitle : jokerTitle);
            viewHolder.jokerPriceTextView.setText(jokerPrice != null ? jokerPrice : "");
            // When data is present, all three badge visibilities are set on each binding, so a
            // recycled row does not keep a badge from the product it showed before.
            viewHolder.adsFreeImageView.setVisibility(isAdsFree ? View.VISIBLE : View.GONE);
            viewHolder.mostPopImageView.setVisibility(isMostPopular ? View.VISIBLE : View.GONE);
            viewHolder.bestDealImageView.setVisibility(isBestDeal ? View.VISIBLE : View.GONE);
            viewHolder.jokerType = jokerType;
            viewHolder.jokerPrice = jokerPrice;
            viewHolder.numberOfItems = numberOfJokers;
            viewHolder.productIdentifier = productIdentifier;
        }

        AbsListView.LayoutParams lparams = (AbsListView.LayoutParams)viewHolder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams)viewHolder.separatorLayout.getLayoutParams();

        // Thick border when this cell closes its section; the row grows by the same 3.5dp the
        // separator grows. At density 2, for instance, the row is 168px with an 8px separator,
        // against 160px with a 1px separator, leaving 160px and 159px of content.
        boolean displayBigBottomBorder = shouldDisplayBigBorder(item);

        if (displayBigBottomBorder) {
            separatorLayoutParams.height = (int)(4f * dp);
            lparams.height = (int)(84f * dp);
        } else {
            separatorLayoutParams.height = (int)(0.5f * dp);
            lparams.height = (int)(80f * dp);
        }

        // Setting the params back requests a new layout, which a recycled row needs when its
        // height differs from its previous binding.
        viewHolder.parentListLayout.setLayoutParams(lparams);
        viewHolder.separatorLayout.setLayoutParams(separatorLayoutParams);

        return rowView;
    }

    /**
     * Builds a fresh special-offer row on every call, ignoring convertView, with a coin image and
     * count, a plus sign and a revelation image on the left 70% and the price on the right 30%.
     * The coin picture and count follow the product identifier: OFFER3 gives 3200 coins, OFFER2
     * gives 1200 and any other identifier 550, while the revelation count is always 18.
     */
    public View getSpecialOfferCellView(HWMSpecialOfferCell genericItem, View convertView) {

        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.setBackgroundColor(Color.rgb(204 , 0 , 64));
        rowLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(80f * dp)));

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setPadding((int) (5f * dp), (int) (2f * dp), (int) (5f * dp), (int) (2f * dp));
        rowLayout.addView(mainLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout iconsLayout = new LinearLayout(context);
        iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.addView(iconsLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 70f));

        LinearLayout priceLayout = new LinearLayout(context);
        priceLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.addView(priceLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 30f));

        LinearLayout coinImageLayout = new LinearLayout(context);
        coinImageLayout.setOrientation(LinearLayout.VERTICAL);
        iconsLayout.addView(coinImageLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 45f));

        LinearLayout plusImageLayout = new LinearLayout(context);
        plusImageLayout.setOrientation(LinearLayout.VERTICAL);
        iconsLayout.addView(plusImageLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 10f));

        LinearLayout revelationImageLayout = new LinearLayout(context);
        revelationImageLayout.setOrientation(LinearLayout.VERTICAL);
        iconsLayout.addView(revelationImageLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 45f));

        // Coin image
        ImageView coinImageView = new ImageView(context);
        coinImageView.setImageResource(genericItem.productIdentifier.equals(FL_SPECIAL_OFFER3_SKU) ? R.drawable.hwmcoins4 : (genericItem.productIdentifier.equals(FL_SPECIAL_OFFER2_SKU) ? R.drawable.hwmcoins3 : R.drawable.hwmcoins2));
        coinImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.7f));
        coinImageLayout.addView(coinImageView);
        coinImageView.setPadding((int) (8f * dp), (int) (10f * dp), (int) (8f * dp), (int) (6f * dp));

        // Revelation image
        ImageView revelationImageView = new ImageView(context);
        revelationImageView.setImageResource(R.drawable.hwmrevelations2);
        revelationImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.7f));
        revelationImageLayout.addView(revelationImageView);
        revelationImageView.setPadding((int) (8f * dp), (int) (10f * dp), (int) (8f * dp), (int) (6f * dp));

        TextView coinTitleTextView = new TextView(context);
        this.textViewSetup(coinTitleTextView);
        // The count string carries its own trailing space, and the localized coins header text is
        // appended to it.
        String number = genericItem.productIdentifier.equals(FL_SPECIAL_OFFER3_SKU) ? "3200 " : (genericItem.productIdentifier.equals(FL_SPECIAL_OFFER2_SKU) ? "1200 " : "550 ");
        coinTitleTextView.setText(number + context.getString(R.string.kShopHeaderCoins));
        coinImageLayout.addView(coinTitleTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));

        TextView revelationTitleTextView = new TextView(context);
        this.textViewSetup(revelationTitleTextView);
        revelationTitleTextView.setText("18 " + context.getString(R.string.kShopHeaderRevelation));
        revelationImageLayout.addView(revelationTitleTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));

        TextView plusTextView = new TextView(context);
        plusTextView.setTextSize(30f);
        plusTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        plusTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
        plusTextView.setGravity(Gravity.CENTER);
        plusTextView.setText("+");
        plusImageLayout.addView(plusTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Price
        TextView jokerPriceTextView = new TextView(context);
        jokerPriceTextView.setTextSize(16f);
        jokerPriceTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        jokerPriceTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
        jokerPriceTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        jokerPriceTextView.setGravity(Gravity.CENTER);
        jokerPriceTextView.setText(genericItem.data != null ? genericItem.data.optString("jokerPrice") : "0,99€");

        priceLayout.addView(new LinearLayout(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));
        LinearLayout priceLayout2 = new LinearLayout(context);
        priceLayout2.setOrientation(LinearLayout.VERTICAL);
        priceLayout.addView(priceLayout2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.6f));
        priceLayout.addView(new LinearLayout(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));

        priceLayout2.addView(new LinearLayout(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));
        priceLayout2.addView(jokerPriceTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
        priceLayout2.addView(new LinearLayout(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(context, R.color.HWMSendAnswerBackgroundColor));
        shape.setCornerRadius(20f);
        jokerPriceTextView.setBackground(shape);

        LinearLayout separatorLayout = new LinearLayout(context);
        separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        separatorLayout.setBackgroundColor(Color.rgb(131, 0, 45));

        rowLayout.addView(separatorLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(0.5f * dp)));

        // These params objects are changed in place without being set back; the row is new and not
        // yet laid out, so its first layout already uses the heights chosen below.
        AbsListView.LayoutParams lparams = (AbsListView.LayoutParams)rowLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams)separatorLayout.getLayoutParams();

        boolean displayBigBottomBorder = shouldDisplayBigBorder(genericItem);

        if (displayBigBottomBorder) {
            separatorLayoutParams.height = (int)(4f * dp);
            lparams.height = (int)(84f * dp);
        } else {
            separatorLayoutParams.height = (int)(0.5f * dp);
            lparams.height = (int)(80f * dp);
        }

        return rowLayout;
    }

    /**
     * Returns true when the item is the list's last entry or is followed by a header or the
     * spacer, that is, when it closes a section. Items are found by indexOf, which matches by
     * equals; these item classes don't override it, so matching is by identity, with a linear scan
     * per row. Example: in header, A, B, header, C, spacer, B and C get the thick border and A
     * does not. An item not in the list gives false.
     */
    private boolean shouldDisplayBigBorder(HWMShopAdapterItem item) {

        boolean displayBigBottomBorder = false;

        int position = items.indexOf(item);

        if (position != -1) {
            if (position == items.size() - 1) {
                displayBigBottomBorder = true;
            } else {
                HWMShopAdapterItem nextElementInList = items.get(position + 1);
                if (nextElementInList instanceof HWMShopHeaderAdapterItem || nextElementInList instanceof HWMShopSpaceCell) {
                    displayBigBottomBorder = true;
                }
            }
        }

        return displayBigBottomBorder;
    }

    /**
     * Builds or reuses a 50dp header row whose only content is the section title; a recycled row
     * is reused only when tagged with a HWMShopHeaderViewHolder, and then only its text is
     * rebound.
     */
    private View getHeaderView(HWMShopHeaderAdapterItem item, View convertView) {

        View rowView = convertView;
        HWMShopHeaderViewHolder viewHolder = null;

        if (rowView != null) {
            Object tag = rowView.getTag();
            if (tag != null && tag instanceof HWMShopHeaderViewHolder)
                viewHolder = (HWMShopHeaderViewHolder)tag;
        }

        if (rowView == null || viewHolder == null) {

            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50f * dp)));

            rowView = rowLayout;

            TextView headerTitleTextView = new TextView(context);
            headerTitleTextView.setTextSize(20f);
            headerTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            // Bottom-left gravity with a 5dp bottom margin sets the title just above the first row
            // of its section, indented 20dp.
            headerTitleTextView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            headerTitleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));

            LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            headerLayoutParams.setMargins((int)(20f * dp), 0, 0, (int)(5f * dp));
            rowLayout.addView(headerTitleTextView, headerLayoutParams);

            viewHolder = new HWMShopHeaderViewHolder();
            viewHolder.headerTitle = headerTitleTextView;

            rowView.setTag(viewHolder);
        }

        viewHolder.headerTitle.setText(item.title);

        return rowView;
    }

    /**
     * Returns a new empty 40dp row on each call without reusing convertView, giving the list blank
     * space after the last section.
     */
    private View getCellSpaceView(View convertView) {

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(CELL_SPACE_HEIGHT * dp)));

        return layout;
    }

    /**
     * Shared styling for the two white 15sp captions under the special-offer images.
     */
    private void textViewSetup(TextView textView) {
        textView.setTextSize(15f);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        textView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        textView.setGravity(Gravity.CENTER);
    }


}
