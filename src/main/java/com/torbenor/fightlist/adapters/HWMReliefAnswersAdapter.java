/*
 * Shows the answers of a round as list rows, either one answer centred in the row or two players'
 * answers side by side. The caller fills the list through the add methods and can empty it with
 * clearItems. Each item turns its input into HWMPlayerAnswer values (text, correct flag, points,
 * colour resource). getView stores the density in dp and sends each item to its row builder, which
 * reuses a row when the tag holds the matching holder type. HWMPlayerAnswerView then draws the
 * text and a points badge, and it reports taps on wrong answers through HWMIReliefAnswersAdapter.
 */
package com.torbenor.fightlist.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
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
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HWMReliefAnswersAdapter extends BaseAdapter {

    /**
     * Rows are shown in the order they were added.
     */
    private List<HWMReliefAnswersAdapterItem> items = new ArrayList<>();

    private Context context;
    private float dp;

    /**
     * May be null, in which case taps on wrong answers do nothing.
     */
    private HWMIReliefAnswersAdapter iReliefAnswersAdapter = null;

    public HWMReliefAnswersAdapter(Context context, HWMIReliefAnswersAdapter iReliefAnswersAdapter) {
        super();

        this.context = context;

        this.iReliefAnswersAdapter = iReliefAnswersAdapter;
    }

    /**
     * Neither this method nor the add methods call notifyDataSetChanged, so the caller has to do
     * that for the list to redraw.
     */
    public void clearItems() {
        this.items.clear();
    }

    /**
     * textColor is a colour resource id, not an ARGB value, because HWMPlayerAnswerView passes it
     * to ContextCompat.getColor.
     */
    public void addPlayerAnswers(JSONObject propositions, int textColor) {
        this.items.add(new HWMPlayerAnswersAdapterItem(propositions, textColor));
    }

    public void addPlayerAnswers(Map<String, Object> propositions, int textColor) {
        this.items.add(new HWMPlayerAnswersAdapterItem(propositions, textColor));
    }

    /**
     * Two-player rows always use black text for both answers.
     */
    public void addPlayersAnswers(Map<String, Object> propositionsP1, Map<String, Object> propositionsP2) {
        this.items.add(new HWMPlayersAnswersAdapterItem(propositionsP1, propositionsP2));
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.dp = parent.getResources().getDisplayMetrics().density;

        View theConvertView = convertView;

        HWMReliefAnswersAdapterItem item = this.items.get(position);

        if (item instanceof HWMPlayersAnswersAdapterItem) {
            theConvertView = getPlayersAnswersView((HWMPlayersAnswersAdapterItem) item, theConvertView);
        } else if (item instanceof HWMPlayerAnswersAdapterItem) {
            theConvertView = getPlayerAnswersView((HWMPlayerAnswersAdapterItem) item, theConvertView);
        }

        return theConvertView;
    }

    private View getPlayerAnswersView(HWMPlayerAnswersAdapterItem cell, View convertView) {
        LinearLayout flatLayout = null;
        HWMPlayerAnswerView playerAnswerView = null;
        HWMPlayerAnswersCellViewHolder cellHolder = null;

        View theConvertView = convertView;

        // A view is reused only if its tag is this holder type, so a view built for a two-player
        // row is never filled in as a one-player row.
        if (theConvertView != null) {
            Object object = theConvertView.getTag();
            if (object != null && object instanceof HWMPlayerAnswersCellViewHolder)
                cellHolder = (HWMPlayerAnswersCellViewHolder) object;
        }

        if (theConvertView == null || cellHolder == null) {
            // Parent Layout (List Cell - HORIZONTAL)
            flatLayout = new LinearLayout(this.context);
            theConvertView = flatLayout;
            flatLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Every answer row has a fixed height of 26dp.
            flatLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (26 * this.dp)));

            // Left Space Layout (HORIZONTAL)
            LinearLayout leftLayout = new LinearLayout(this.context);
            leftLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            flatLayout.addView(leftLayout, leftLayoutParams);

            // Player Answer View (HORIZONTAL)
            playerAnswerView = new HWMPlayerAnswerView(this.context, true, Gravity.START);
            // With the 1:3:1 weights the answer view takes the middle 60% of the row width, and
            // the empty layouts on each side take 20% each.
            LinearLayout.LayoutParams playerAnswerViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3f);
            flatLayout.addView(playerAnswerView, playerAnswerViewParams);

            // Right Space Layout (HORIZONTAL)
            LinearLayout rightLayout = new LinearLayout(this.context);
            rightLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            flatLayout.addView(rightLayout, rightLayoutParams);

            // Cell Holder
            cellHolder = new HWMPlayerAnswersCellViewHolder();
            cellHolder.playerAnswerView = playerAnswerView;

            theConvertView.setTag(cellHolder);
        }

        cellHolder.playerAnswerView.updateView(cell.playerAnswer);

        return theConvertView;
    }

    private View getPlayersAnswersView(HWMPlayersAnswersAdapterItem cell, View convertView) {
        LinearLayout flatLayout = null;
        HWMPlayerAnswerView playerAnswerView1 = null;
        HWMPlayerAnswerView playerAnswerView2 = null;
        HWMPlayersAnswersCellViewHolder cellHolder = null;

        View theConvertView = convertView;

        if (theConvertView != null) {
            Object object = theConvertView.getTag();
            if (object != null && object instanceof HWMPlayersAnswersCellViewHolder)
                cellHolder = (HWMPlayersAnswersCellViewHolder) object;
        }

        if (theConvertView == null || cellHolder == null) {
            // Parent Layout (List Cell - HORIZONTAL)
            flatLayout = new LinearLayout(this.context);
            theConvertView = flatLayout;
            flatLayout.setOrientation(LinearLayout.HORIZONTAL);
            flatLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (26 * this.dp)));

            // Player 1 Player Answer View (HORIZONTAL)
            playerAnswerView1 = new HWMPlayerAnswerView(this.context, true, Gravity.RIGHT);
            LinearLayout.LayoutParams playerAnswerViewParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            playerAnswerViewParams1.setMargins((int) (5 * this.dp), 0, 0, 0);
            flatLayout.addView(playerAnswerView1, playerAnswerViewParams1);

            // Player 2 Player Answer View (HORIZONTAL)
            playerAnswerView2 = new HWMPlayerAnswerView(this.context, false, Gravity.LEFT);
            LinearLayout.LayoutParams playerAnswerViewParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            playerAnswerViewParams2.setMargins(0, 0, (int) (5 * this.dp), 0);
            flatLayout.addView(playerAnswerView2, playerAnswerViewParams2);

            // Cell Holder
            cellHolder = new HWMPlayersAnswersCellViewHolder();
            cellHolder.playerAnswerView1 = playerAnswerView1;
            cellHolder.playerAnswerView2 = playerAnswerView2;

            theConvertView.setTag(cellHolder);
        }

        // A side whose answer is null hides its text and badge, leaving that half of the row
        // empty.
        cellHolder.playerAnswerView1.updateView(cell.playerAnswer1);
        cellHolder.playerAnswerView2.updateView(cell.playerAnswer2);

        return theConvertView;
    }

    static class HWMPlayersAnswersCellViewHolder {
        HWMPlayerAnswerView playerAnswerView1;
        HWMPlayerAnswerView playerAnswerView2;
    }

    static class HWMPlayerAnswersCellViewHolder {
        HWMPlayerAnswerView playerAnswerView;
    }

    private class HWMReliefAnswersAdapterItem {
    }

    private class HWMPlayersAnswersAdapterItem extends HWMReliefAnswersAdapterItem {
        public HWMPlayerAnswer playerAnswer1;
        public HWMPlayerAnswer playerAnswer2;

        public HWMPlayersAnswersAdapterItem(Map<String, Object> propositionsP1, Map<String, Object> propositionsP2) {
            super();

            // Both answers use R.color.black, no matter what colour the single-player methods were
            // given.
            this.playerAnswer1 = new HWMPlayerAnswer(propositionsP1, R.color.black);
            this.playerAnswer2 = new HWMPlayerAnswer(propositionsP2, R.color.black);
        }
    }

    private class HWMPlayerAnswersAdapterItem extends HWMReliefAnswersAdapterItem {
        public HWMPlayerAnswer playerAnswer;

        public HWMPlayerAnswersAdapterItem(JSONObject propositions, int textColor) {
            super();

            this.playerAnswer = new HWMPlayerAnswer(propositions, textColor);
        }

        public HWMPlayerAnswersAdapterItem(Map<String, Object> propositions, int textColor) {
            super();

            this.playerAnswer = new HWMPlayerAnswer(propositions, textColor);
        }
    }

    private class HWMPlayerAnswer {
        public String answer;
        public boolean isCorrect;
        public int point;
        public int textColor;

        /**
         * Null propositions leave answer null, and updateView then hides the views.
         */
        public HWMPlayerAnswer(JSONObject propositions, int textColor) {
            this.answer = null;
            this.isCorrect = false;
            this.point = 0;

            if (propositions != null) {
                // optString returns an empty string and optInt returns 0 when the key is missing,
                // so any non-null JSON object makes a visible row.
                this.answer = propositions.optString("V");
                // Answers built from JSON are always treated as correct.
                this.isCorrect = true;
                this.point = propositions.optInt("P");
            }

            this.textColor = textColor;
        }

        public HWMPlayerAnswer(Map<String, Object> propositions, int textColor) {
            this.answer = null;
            this.isCorrect = false;
            this.point = 0;

            if (propositions != null) {
                // "proposition" wins over "V", and "point" wins over "P"; if neither text key is
                // present the answer becomes an empty string, which still counts as non-null and
                // is shown.
                Object proposition = propositions.get("proposition");
                Object answer = propositions.get("V");
                this.answer = proposition != null ? proposition.toString()
                        : (answer != null ? answer.toString() : "");

                // A missing "correct" key means correct; otherwise the value's string must be
                // "true", in any case, or the answer is wrong.
                this.isCorrect = !propositions.containsKey("correct") || Boolean.parseBoolean(propositions.get("correct").toString());

                Object point = propositions.get("point");
                Object pointV2 = propositions.get("P");
                // Integer.parseInt throws NumberFormatException when the value is not an integer
                // string, for example "2.0".
                this.point = point != null ? Integer.parseInt(point.toString())
                        : (pointV2 != null ? Integer.parseInt(pointV2.toString()) : 0);
            }

            this.textColor = textColor;
        }
    }

    /**
     * One answer with its points badge; the badge comes after the text for player answers and
     * before it otherwise.
     */
    private class HWMPlayerAnswerView extends LinearLayout {

        private Context context;

        private float dp;

        public HWMAutoResizeTextView answerTextView;
        public TextView pointTextView;

        public HWMPlayerAnswerView(Context context, boolean isPlayerAnswer, int gravity) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            // Density comes from HWMConstants here, not from the adapter's dp field.
            this.dp = HWMConstants.getDp(context);
            this.context = context;
            initView(isPlayerAnswer, gravity);
        }

        private void initView(boolean isPlayerAnswer, int gravity) {
            // Answer TextView
            answerTextView = new HWMAutoResizeTextView(this.context);
            // gravité Setting of the text
            answerTextView.setGravity(gravity | Gravity.CENTER_VERTICAL);
            answerTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
            answerTextView.setSingleLine(false);
            // The text may wrap to two lines, shrinks from 13sp down to 6sp to fit, and is cut
            // with an ellipsis if it still does not fit.
            answerTextView.setMaxLines(2);
            answerTextView.setTextSize(13f);
            answerTextView.setMinTextSize(6f);
            answerTextView.setLineSpacing(0.0f, 0.8f);
            // Negative top padding pulls the text up, which offsets the tight 0.8 line spacing
            // inside the 26dp row.
            answerTextView.setPadding(0, (int) (-4f * this.dp), 0, 0);
            answerTextView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams answerTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            // The 5dp gap is put on the side that faces the badge: on the right for player
            // answers, on the left otherwise.
            answerTextViewParams.setMargins((int) ((isPlayerAnswer ? 0 : 5) * this.dp), 0, (int) ((isPlayerAnswer ? 5 : 0) * this.dp), 0);
            addView(answerTextView, answerTextViewParams);

            // Point Layout (HORIZONTAL)
            LinearLayout pointLayout = new LinearLayout(this.context);
            pointLayout.setOrientation(LinearLayout.HORIZONTAL);
            pointLayout.setPadding((int) (5 * this.dp), (int) (2 * this.dp), (int) (5 * this.dp), (int) (2 * this.dp));
            pointLayout.setLayoutParams(new LayoutParams((int) (42 * this.dp), LayoutParams.MATCH_PARENT));
            // Index 1 puts the 42dp badge after the text, and index 0 puts it before the text.
            addView(pointLayout, isPlayerAnswer ? 1 : 0);

            // Point TextView
            pointTextView = new TextView(this.context);
            pointTextView.setTextSize(16f);
            pointTextView.setIncludeFontPadding(false);
            pointTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            pointTextView.setGravity(Gravity.CENTER);
            pointTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Bold.otf"));
            pointTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pointLayout.addView(pointTextView);
        }

        private void setPointBackgroundColor(int color) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(ContextCompat.getColor(this.context, color));
            // GradientDrawable takes its corner radius in pixels, so the rounding looks smaller on
            // dense screens.
            gd.setCornerRadius(20);
            pointTextView.setBackground(gd);
        }

        public void updateView(HWMPlayerAnswer playerAnswer) {
            String validAnswer = playerAnswer.answer;

            // A null answer hides the text and the badge and skips every other update.
            if (validAnswer != null) {
                this.answerTextView.setVisibility(View.VISIBLE);
                this.pointTextView.setVisibility(View.VISIBLE);

                this.answerTextView.setText(HWMUtility.capitalize(HWMUtility.unescape(playerAnswer.answer), false));
                this.answerTextView.setTextColor(ContextCompat.getColor(this.context, playerAnswer.textColor));
                // A wrong answer is struck through and can be tapped, and the tap sends the text
                // as shown (unescaped and capitalised) to the listener.
                if (!playerAnswer.isCorrect) {
                    this.answerTextView.setPaintFlags(this.answerTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    this.answerTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (HWMReliefAnswersAdapter.this.iReliefAnswersAdapter != null)
                                HWMReliefAnswersAdapter.this.iReliefAnswersAdapter.submitWrongAnswer(HWMPlayerAnswerView.this.answerTextView.getText().toString());
                        }
                    });
                } else {
                    // The strike flag and the listener are cleared explicitly because the view may
                    // still carry them from a wrong answer it showed earlier.
                    this.answerTextView.setPaintFlags(this.answerTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    this.answerTextView.setOnClickListener(null);
                }

                // Zero points shows "+1" when correct and "0" when wrong, and other values are
                // shown with their sign, for example 2 becomes "+2".
                this.pointTextView.setText(playerAnswer.point == 0 ? (playerAnswer.isCorrect ? "+1" : "0")
                        : ((playerAnswer.point > 0 ? "+" : "") + String.valueOf(playerAnswer.point)));

                // Badge colour: 0 points is regular when correct and wrong-coloured otherwise, 1
                // is regular, 2 is rare, and any other value falls to super rare.
                int backgroundColor = R.color.HWMGameRegularAnswerColor;
                if (playerAnswer.point == 0) {
                    backgroundColor = playerAnswer.isCorrect ? R.color.HWMGameRegularAnswerColor : R.color.HWMGameWrongAnswerColor;
                } else if (playerAnswer.point == 1) {
                    backgroundColor = R.color.HWMGameRegularAnswerColor;
                } else if (playerAnswer.point == 2) {
                    backgroundColor = R.color.HWMGameRareAnswerColor;
                } else {
                    backgroundColor = R.color.HWMGameSuperRareAnswerColor;
                }

                this.setPointBackgroundColor(backgroundColor);

                // The badge text is moved 2dp right for the wrong "0" case and 2dp left for all
                // other cases.
                this.pointTextView.setPadding((int) ((playerAnswer.point == 0 && playerAnswer.isCorrect == false ? 2 : -2) * this.dp), 0, 0, 0);
            } else {
                this.answerTextView.setVisibility(View.GONE);
                this.pointTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the text of a wrong answer when the user taps it.
     */
    public interface HWMIReliefAnswersAdapter {
        void submitWrongAnswer(String answer);
    }
}
