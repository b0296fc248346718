/*
 * Binds a list of SampleView4 papers to grid cells, reusing recycled cells through a view holder
 * stored as each cell's tag. Each cell shows the paper's bitmap, title and date, plus an online
 * icon when its live flag is set. Tapping the image opens the paper. The options button's popup
 * menu sends open, terminate, edit, delete and PDF export to the matching Main2Activity method,
 * passing the cell's position.
 */
package com.garsarex.mymocktest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter reads the caller's list directly and keeps no copy of it.
     */
    private ArrayList<SampleView4> list2;
    private Main2Activity activity;

    GridViewAdapter(Context context, ArrayList<SampleView4> list2, Main2Activity act, FragmentCreations frg) {
        this.context = context;
        this.list2 = list2;
        activity = act;

    }

    @Override
    public int getCount() {
        return list2.size();
    }

    @Override
    public Object getItem(int position) {
        return list2.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MyViewHolder4 holder;

        // A cell is inflated only when none is recycled, and its holder is stored as the tag so
        // later binds skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gridview_sample_row, parent, false);
            holder = new MyViewHolder4(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder4) convertView.getTag();
        }
        holder.imageView.setImageBitmap(list2.get(position).bitmap);
        holder.textView_paperTitle.setText(list2.get(position).paperTitle);
        holder.textView_date.setText(list2.get(position).paperDate);
        // The icon is cleared for items that are not live; otherwise a recycled cell would keep
        // the icon of the item it showed before.
        if (list2.get(position).live) {
            holder.imageView_online.setImageResource(R.drawable.ic_online_round_24dp);
        } else holder.imageView_online.setImageDrawable(null);

        // Listeners are set again on every bind so they capture this call's position rather than
        // the one the recycled cell showed last.
        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, holder.imageButton);
                popupMenu.inflate(R.menu.gridview_popupmenu);
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        int id = item.getItemId();
                        if (id == R.id.item_open_paper) {
                            activity.openPaper(position);
                            return true;
                        } else if (id == R.id.item_terminate_paper) {
                            activity.terminateIfLive(position);
                            return true;
                        } else if (id == R.id.item_edit_paper) {
                            activity.openPaperEditable(position);
                            return true;
                        } else if (id == R.id.item_delete_paper) {
                            activity.deletePaper(position);
                            return true;
                        } else if (id == R.id.item_export_pdf) {
                            activity.makePdf(position);
                            return true;
                        }
                        // Unknown items return false so the menu does not treat them as handled.
                        return false;
                    }
                });
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openPaper(position);
            }
        });
        return convertView;
    }

    /**
     * Caches the five child views of one grid cell.
     */
    class MyViewHolder4 {

        ImageView imageView;
        ImageButton imageButton;
        TextView textView_paperTitle;
        TextView textView_date;
        ImageView imageView_online;

        MyViewHolder4(View v) {
            imageView = v.findViewById(R.id.imageView_sampleImage);
            textView_paperTitle = v.findViewById(R.id.textView_paperTitle);
            imageButton = v.findViewById(R.id.button_options);
            textView_date = v.findViewById(R.id.textView_paperDate);
            imageView_online = v.findViewById(R.id.image_isOngoing);
        }
    }
}
