/*
 * Lists the titles of a menu's items as interim search results, reusing rows through a view holder
 * kept in each row's tag. On every getView the row's click is rebound to an OnClickHelper listener
 * for the item at that position, so a recycled row never keeps a stale target.
 */
package com.telvozo.sjmediamir.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.ui.view_holders.SearchInterimListViewHolder;

import java.util.ArrayList;

public class SearchInterimListAdapter extends BaseAdapter {

    private ArrayList<Item> items;
    private final LayoutInflater layoutInflater;
    private Context context;
    private Menu menu;

    public SearchInterimListAdapter(Context context, Menu menu) {
        this.context = context;
        this.menu = menu;
        // The menu must be non-null here. A null item list is tolerated and shows as an empty
        // list.
        items = menu.getItems();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchInterimListViewHolder viewHolder;
        // A recycled view without a holder tag is treated like a missing one and is inflated
        // afresh.
        if(convertView == null || convertView.getTag() == null) {
            convertView = layoutInflater.inflate(R.layout.element_search_interim_result, parent, false);
            viewHolder = new SearchInterimListViewHolder((TextView) convertView.findViewById(R.id.text));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchInterimListViewHolder) convertView.getTag();
        }
        // getItem indexes items directly, so position must be below getCount.
        Item currentItem = (Item) getItem(position);
        viewHolder.setText(currentItem.getTitle());
        convertView.setOnClickListener(new OnClickHelper(context, currentItem).getListener());
        return convertView;
    }
}
