/*
 * Shows one switch row per subscription tag and writes each switch change straight back into that
 * tag, so getSubscriptionTags returns the same list carrying the user's choices. Every getView
 * builds a new holder and view; convertView is not reused.
 */
package com.telvozo.sjmediamir.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvozo.sjmediamir.models.subscriptions.SubscriptionTag;
import com.telvozo.sjmediamir.ui.view_holders.SubscriptionViewHolder;

import java.util.ArrayList;

public class SubscriptionListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SubscriptionTag> subscriptionTags;

    public SubscriptionListAdapter(Context context, ArrayList<SubscriptionTag> subscriptionTags) {
        this.context = context;
        this.subscriptionTags = subscriptionTags;
    }

    @Override
    public int getCount() {
        return subscriptionTags == null ? 0 : subscriptionTags.size();
    }

    @Override
    public Object getItem(int position) {
        return subscriptionTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubscriptionViewHolder subscriptionViewHolder = new SubscriptionViewHolder(context);
        View view = subscriptionViewHolder.getContentView();
        view.setTag(subscriptionViewHolder);
        subscriptionViewHolder.configureElements(subscriptionTags.get(position));
        // The listener captures the row's position and updates the tag at that index whenever the
        // switch changes.
        subscriptionViewHolder.setOnCheckedChangeListener((compoundButton, on) -> subscriptionTags.get(position).setChecked(on));
        // A tap anywhere on the row flips the switch through the holder.
        view.setOnClickListener(v -> subscriptionViewHolder.invertSwitchState());
        return view;
    }

    public ArrayList<SubscriptionTag> getSubscriptionTags() {
        return subscriptionTags;
    }
}
