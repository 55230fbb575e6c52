/*
 * Feeds a list of chat messages to a ListView as one horizontal row per message, holding the
 * sender's image and the text. Rows are recycled through a ViewHolder stored in the row's tag.
 * Each bind empties the row and re-adds the image and text in an order that depends on the sender.
 * Messages from the current user show text first, image on the right and a message-colour
 * background; others show the image on the left on white.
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
import com.torbenor.fightlist.models.HWMMessage;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.views.common.HWMPlayerImage;

import java.util.List;

public class HWMChatAdapter extends BaseAdapter {

    private List<HWMMessage> data;
    private Context context;

    public HWMChatAdapter(Context context, List<HWMMessage> data){
        this.context = context;
        this.data = data;
    }

    /**
     * Only swaps the list reference; it does not call notifyDataSetChanged, so the caller must
     * notify before the ListView shows the new messages.
     */
    public void UpdateData(List<HWMMessage> newMessages){
        this.data = newMessages;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as id, so ids are not stable across UpdateData calls.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        HWMMessage item = data.get(i);
        // Converts dp to pixels. For example, at density 3 the 50 dp image column is 150 px wide.
        float dp = viewGroup.getResources().getDisplayMetrics().density;
        ViewHolder viewHolder = null;
        if (convertView == null){
            viewHolder =  new ViewHolder();
            //Create Layout Objects Structure

            //Layout that will hold all other Layouts
            LinearLayout mainContainer = new LinearLayout(context);
            mainContainer.setOrientation(LinearLayout.HORIZONTAL);
            mainContainer.setPadding((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
            mainContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            // Created once per row and reused; each bind only points it at a new sender through
            // setUser.
            HWMPlayerImage playerImage = new HWMPlayerImage(context, null, (int) (50 * dp), R.color.HWMMainColor, R.color.white, false, false);
            //Layout that will hold the player image in position zero
            LinearLayout.LayoutParams imageContainerParams = new LinearLayout.LayoutParams((int) (50 * dp), LinearLayout.LayoutParams.MATCH_PARENT);
            playerImage.setLayoutParams(imageContainerParams);

            //Message text fills the rest of the row
            TextView messageText = new TextView(context);
            messageText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            viewHolder.container = mainContainer;
            viewHolder.icon = playerImage;
            viewHolder.text = messageText;
            convertView = mainContainer;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Children are removed first because the order of image and text varies by sender.
        // Re-adding a view that still has this container as parent would throw
        // IllegalStateException.
        viewHolder.container.removeAllViews();
        // Resets to white because a recycled row may still carry the own-message colour.
        viewHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // Reference comparison: only the same user instance as the current user takes this branch.
        if(item.getSender() == HWMUser.getParseCurrentUser()){
            viewHolder.icon.setUser(item.getSender());
            viewHolder.text.setText(item.getText());
            viewHolder.text.setGravity(Gravity.RIGHT | Gravity.TOP);
            viewHolder.container.addView(viewHolder.text);
            viewHolder.container.addView(viewHolder.icon);
            viewHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMMessageColor));
        }else{
            viewHolder.icon.setUser(item.getSender());
            viewHolder.container.addView(viewHolder.icon);

            viewHolder.text.setText(item.getText());
            viewHolder.text.setGravity(Gravity.LEFT | Gravity.TOP);
            viewHolder.container.addView(viewHolder.text);
        }

        return convertView;
    }

    static class ViewHolder {
        LinearLayout container;
        HWMPlayerImage icon;
        TextView text;
    }
}
