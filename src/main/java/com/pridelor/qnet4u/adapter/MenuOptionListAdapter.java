/*
 * Backs a list view with a list the caller owns. The count and the items are read from that list
 * on each call, and each row is inflated once and then refilled for whichever position the list
 * asks for.
 */
package com.pridelor.qnet4u.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelor.qnet4u.R;
import com.pridelor.qnet4u.model.MenuOptionItem;

import java.util.ArrayList;

/**
 * Rows of the option dialog, each showing its item's title over its subtitle. Row views are
 * reused through convertView.
 */
public class MenuOptionListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes show on the next refresh.
     */
    private ArrayList<MenuOptionItem> optionItems;

    public MenuOptionListAdapter(Context context, ArrayList<MenuOptionItem> optionItems) {
        this.context = context;
        this.optionItems = optionItems;
    }

    @Override
    public int getCount() {
        return optionItems.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws from ArrayList.get.
        return optionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The click listeners switch on the position, so the id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list view adds the row itself; parent is passed so
            // the row's layout parameters apply.
            convertView = inflater.inflate(R.layout.menuoption_list_item, parent, false);
        }

        TextView txtTitle = (TextView) convertView.findViewById(R.id.tv_menuoption_title);
        TextView txtSubtitle = (TextView) convertView.findViewById(R.id.tv_menuoption_subtitle);

        // Both texts are set on every call, so a recycled row never keeps an earlier item's texts.
        txtTitle.setText(optionItems.get(position).getTitle());
        txtSubtitle.setText(optionItems.get(position).getSubtitle());

        return convertView;
    }
}
