/*
 * Builds the rows of a language picker list, with one entry per language that HWMLanguageManager
 * reports as available and a check icon on the language that matches the preferred one. The
 * constructor calls populateList to fill the items. Each getView call first stores the parent's
 * screen density in dp, then sends space items to getCellSpaceView and language items to
 * getCellDefaultView. The default row is built in code, and its views are cached in a holder
 * stored as the row's tag. After the row's data is set, addBorder resizes the row and its
 * separator, giving a thick 4dp separator to the last item and to any item followed by a space
 * item.
 */
package com.torbenor.fightlist.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMLanguageManager;
import com.torbenor.fightlist.models.HWMLanguage;

import java.util.ArrayList;
import java.util.List;

public class HWMLanguageAdapter extends BaseAdapter {

    /**
     * Positions in this list are the adapter positions, and shouldDisplayBigBorder reads an item's
     * neighbour from here, so the order of items decides which rows get the thick border.
     */
    private List<HWMLanguageAdapterItem> items = new ArrayList<>();

    private static final float CELL_DEFAULT_HEIGHT = 50f;
    private static final float CELL_SPACE_HEIGHT = 40f;
    /**
     * Holds density in pixels per dp, and every size is multiplied by it; it stays 0 until getView
     * runs, so the helper builders must only be called from getView or the views they make get
     * zero size.
     */
    private float dp = 0f;

    private Context context = null;

    public HWMLanguageAdapter(Context context) {
        super();

        this.context = context;

        populateList();
    }

    /**
     * Clears the items and rebuilds them from the manager each time; it does not call
     * notifyDataSetChanged, so a visible list is only redrawn when the caller asks for it.
     */
    public void populateList() {
        this.items.clear();

        for (HWMLanguage language : HWMLanguageManager.getInstance().getAvailableLanguages()) {
            this.items.add(new HWMLanguageCell(language));
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when populateList changes the
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The density is read again on every call from the parent's resources, so it always
        // follows the display the list is on.
        this.dp = parent.getResources().getDisplayMetrics().density;

        View theConvertView = convertView;

        HWMLanguageAdapterItem item = this.items.get(position);
        // Any item that is not a space item is cast to HWMLanguageCell, so every other item type
        // must be a language cell.
        if (item instanceof HWMSpaceCell) {
            theConvertView = getCellSpaceView(theConvertView);
        } else {
            HWMLanguageCell languageCell = (HWMLanguageCell) item;
            theConvertView = getCellDefaultView(languageCell, theConvertView);
        }

        return theConvertView;
    }

    private View getCellSpaceView(View convertView) {
        LinearLayout theView = new LinearLayout(this.context);
        // The spacer is 40dp high, for example 120px at density 3; convertView is not used, and a
        // new empty layout is built each time.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (HWMLanguageAdapter.CELL_SPACE_HEIGHT * this.dp));
        theView.setLayoutParams(layoutParams);

        return theView;
    }

    public View getCellDefaultView(HWMLanguageCell cell, View convertView) {
        LinearLayout layout = null;
        TextView titleTextView = null;
        TextView iconTextView = null;
        LinearLayout separatorLayout = null;
        HWMDefaultCellHolder cellHolder = null;

        View theConvertView = convertView;

        if (theConvertView != null) {
            Object object = theConvertView.getTag();
            if (object != null && object instanceof HWMLanguageCell)
                cellHolder = (HWMDefaultCellHolder) object;
        }

        // Builds a row when no holder is available: a vertical parent with a content row and a
        // separator under it, all cached in a new holder that is set as the tag.
        if (theConvertView == null || cellHolder == null) {
            // Parent Layout (List Cell - VERTICAL)
            layout = new LinearLayout(this.context);
            theConvertView = layout;
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // This starting height is always overwritten by addBorder before the view is returned.
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (this.dp * CELL_DEFAULT_HEIGHT)));

            // Cell Content Layout (HORIZONTAL)
            LinearLayout content = new LinearLayout(this.context);
            content.setOrientation(LinearLayout.HORIZONTAL);

            content.setPadding((int) (0 * this.dp), (int) (2 * this.dp), (int) (5 * this.dp), (int) (2 * this.dp));

            // Zero height with weight 1 lets the content fill whatever height the separator
            // leaves, so resizing the separator in addBorder does not squash the text.
            LinearLayout.LayoutParams contentLayoutPark = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            layout.addView(content, contentLayoutPark);

            // Icon Content Layout (VERTICAL)
            LinearLayout iconLayout = new LinearLayout(this.context);
            iconLayout.setOrientation(LinearLayout.VERTICAL);
            // The 15 and 85 weights give the icon column 15% of the width and the title 85%.
            content.addView(iconLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f));

            // Cell Title Layout (HORIZONTAL)

            LinearLayout titleLayout = new LinearLayout(this.context);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);

            content.addView(titleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 85f));

            // Icon TextView
            iconTextView = new TextView(this.context);
            iconTextView.setTextSize(24f);
            iconTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            iconTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/fontawesome-webfont.ttf"));
            iconTextView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            iconTextView.setLayoutParams(iconParams);
            iconLayout.addView(iconTextView);

            // Title TextView
            titleTextView = new TextView(this.context);
            titleTextView.setTextSize(19f);
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            titleTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
            titleTextView.setGravity(Gravity.CENTER_VERTICAL);
            titleTextView.setPadding((int) (0 * this.dp), 0, 0, 0);
            LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            titleLayout.addView(titleTextView, titleTextViewParams);

            // Separator Layout (HORIZONTAL)
            LinearLayout separator = new LinearLayout(this.context);
            separator.setOrientation(LinearLayout.HORIZONTAL);
            separator.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            // Half a dp is truncated to int, so at density 1 the separator is 0px and cannot be
            // seen, while at density 2 it is 1px.
            LinearLayout.LayoutParams layoutParks = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * this.dp));
            layout.addView(separator, layoutParks);

            // Cell Holder
            cellHolder = new HWMDefaultCellHolder();
            cellHolder.parentListLayout = layout;
            cellHolder.separatorLayout = separator;
            cellHolder.iconTextView = iconTextView;
            cellHolder.titleTextView = titleTextView;

            theConvertView.setTag(cellHolder);
        }

        // Data and border are applied on every call, whether the row was just built or not, so a
        // reused row always shows the current item's text and sizes.
        this.setCellHolderDatas(cellHolder, cell);
        this.addBorder(cellHolder, cell);

        return theConvertView;
    }

    private void setCellHolderDatas(HWMDefaultCellHolder cellHolder, HWMLanguageCell cell) {
        // When the language is null, both text views keep whatever text they already had.
        if (cell.language != null) {
            cellHolder.titleTextView.setText(cell.language.name);
            int languageIdentifierValue = cell.language.languageIdentifier.value;

            // Checkmark personalisé
            if (languageIdentifierValue != -1 && languageIdentifierValue == HWMLanguageManager.getInstance().getPreferredLanguage().languageIdentifier.value) {
                cellHolder.iconTextView.setText(R.string.fa_check);
            } else {
                cellHolder.iconTextView.setText("");
            }
        }
    }

    /**
     * Sets the separator and the row height together so the 50dp content area stays the same: at
     * density 2 a thick border row is 108px high with an 8px separator, and a normal row is 100px
     * with a 1px separator.
     */
    private void addBorder(HWMDefaultCellHolder cellHolder, HWMLanguageAdapterItem cell) {
        AbsListView.LayoutParams cellLayoutParams = (AbsListView.LayoutParams) cellHolder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams layoutParksSeparator = (LinearLayout.LayoutParams) cellHolder.separatorLayout.getLayoutParams();

        boolean displayBorder = shouldDisplayBigBorder(cell);
        if (displayBorder) {
            layoutParksSeparator.height = (int) (4f * this.dp);
            cellLayoutParams.height = (int) ((CELL_DEFAULT_HEIGHT + 4f) * this.dp);
        } else {
            layoutParksSeparator.height = (int) (0.5 * this.dp);
            cellLayoutParams.height = (int) (CELL_DEFAULT_HEIGHT * this.dp);
        }

        // The changed params are set back on the views so the new heights take effect in the next
        // layout pass.
        cellHolder.parentListLayout.setLayoutParams(cellLayoutParams);
        cellHolder.separatorLayout.setLayoutParams(layoutParksSeparator);
    }

    private boolean shouldDisplayBigBorder(HWMLanguageAdapterItem cell) {
        boolean displayBorder = false;

        // indexOf uses equals, which these item classes do not override, so the cell is found by
        // identity and must be the same object stored in items.
        int cellIndex = this.items.indexOf(cell);
        if (cellIndex != -1) {
            // The last item always gets the thick border; an item not found in the list (index -1)
            // gets the thin one.
            if (cellIndex == (this.items.size() - 1))
                displayBorder = true;
            else {
                HWMLanguageAdapterItem nextCell = this.items.get(cellIndex + 1);
                if (nextCell instanceof HWMSpaceCell)
                    displayBorder = true;
            }
        }

        return displayBorder;
    }

    /**
     * Caches the row views that setCellHolderDatas and addBorder change, so they are not searched
     * for again.
     */
    static class HWMDefaultCellHolder {
        LinearLayout parentListLayout;
        LinearLayout separatorLayout;
        TextView iconTextView;
        TextView titleTextView;
    }


    /**
     * Shared supertype that lets language rows and spacer rows sit in one list.
     */
    public class HWMLanguageAdapterItem {
    }

    public class HWMLanguageCell extends HWMLanguageAdapterItem {
        public HWMLanguage language;

        public HWMLanguageCell(HWMLanguage language) {
            super();
            this.language = language;
        }
    }

    /**
     * Marks a spacer row; it has a private constructor and holds no data.
     */
    private class HWMSpaceCell extends HWMLanguageAdapterItem {
        private HWMSpaceCell() {
            super();
        }
    }
}
