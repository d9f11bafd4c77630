/*
 * Fills a list with share entries, taking each row's icon resource and title from the ShareItem at
 * that position.
 */
package com.pridelor.qnet4u.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelor.qnet4u.R;
import com.pridelor.qnet4u.model.ShareItem;

import java.util.ArrayList;

public class ShareListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ShareItem> shareItems;
    private TypedArray shareIcons;

    public ShareListAdapter(Context context, ArrayList<ShareItem> shareItems, TypedArray shareIcons) {
        this.context = context;
        this.shareItems = shareItems;
        this.shareIcons = shareIcons;
    }

    @Override
    public int getCount() {
        return shareItems.size();
    }

    @Override
    public Object getItem(int position) {
        return shareItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id does not follow its item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused, and a new one is inflated only when none is offered. Inflating
        // with a null parent means the layout root's own layout parameters are not applied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.share_list_item, null);
        }

        // Views are looked up and both fields are set again on every call, so a recycled row never
        // keeps an earlier item's icon or title.
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img_share_icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.tv_share_name);

        imgIcon.setImageResource(shareItems.get(position).getIcon());
        txtTitle.setText(shareItems.get(position).getTitle());

        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }
}
