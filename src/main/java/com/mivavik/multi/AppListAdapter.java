/*
 * Backs the home ListView with AppItem rows, each showing an icon, a label and a formatted size
 * text. The whole list is swapped in by setItems once background loading has finished, and rows
 * are built on demand by getView.
 */
package com.mivavik.multi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.multi.R;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<AppItem> items;

    public AppListAdapter(Context context) {
        this.context = context;
        // Starts empty, so getCount returns 0 and the list shows no rows before the first setItems
        // call.
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public final void setItems(ArrayList<AppItem> apps) {
        // Holds the passed list itself, which is InstalledAppLoader's cached list, and then asks
        // the ListView to redraw.
        items = apps;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0, so only positions identify items.
        return 0;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewGroup) {
        // A recycled row is reused as is, and only its three child views are refilled below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_item, null);
        }
        AppItem item = items.get(i);

        ImageView icon = (ImageView) convertView.findViewById(R.id.lock_app_icon);
        TextView title = (TextView) convertView.findViewById(R.id.lock_app_title);
        TextView nums = (TextView) convertView.findViewById(R.id.lock_app_nums);

        icon.setImageDrawable(item.icon);
        title.setText(item.appName);
        nums.setText(item.sizeText);
        return convertView;
    }
}
