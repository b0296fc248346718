/*
 * Binds a list of SampleView items to rows, each holding a caption and a zoomable image that Glide
 * loads from the item's link. Rows are recycled through the convertView tag, which holds a
 * MyViewHolder3, so inflation and view lookups happen once per row view. Each bind shows a spinner
 * and loading text, starts the image load, and hides both when Glide reports success or failure.
 */
package com.garsarex.mymocktest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class PaperListAdapter extends BaseAdapter {

    /**
     * A null list makes getCount report zero rows and getItem return null.
     */
    private ArrayList<SampleView> items;
    private Context context;

    PaperListAdapter(Context context, ArrayList<SampleView> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items==null? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items==null? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyViewHolder3 holder;

        // A new row is inflated only when there is no recycled view; a recycled one already
        // carries its holder in the tag.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.paper_single_row, parent, false);
            holder = new MyViewHolder3(convertView);
            convertView.setTag(holder);

        } else{
            holder = (MyViewHolder3)convertView.getTag();
        }

        final String text = items.get(position).text;
        // Items without text get a 1-based label, e.g. position 0 shows "Page 1".
        if(text == null){
            holder.textView.setText("Page " + (position + 1));
        } else{
            holder.textView.setText(text);
        }

        // Reset on every bind because a recycled row may have hidden them after an earlier load.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.loading.setVisibility(View.VISIBLE);
        // Calling into() on a reused PhotoView makes Glide clear any request still attached to it,
        // so a late result from the row's previous item does not land here.
        Glide.with(context)
                .load(items.get(position).link)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.loading.setVisibility(View.GONE);
                        // Returning false lets Glide carry on with its default handling and set
                        // the error drawable, if any, on the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.loading.setVisibility(View.GONE);
                        // Returning false lets Glide place the loaded image into the PhotoView
                        // itself.
                        return false;
                    }
                })
                .into(holder.photoView);

        return convertView;
    }

    /**
     * Caches a row's four child views so they are looked up once per inflated row.
     */
    class MyViewHolder3 {
        ProgressBar progressBar;
        TextView textView;
        PhotoView photoView;
        TextView loading;

        MyViewHolder3(View v){
            progressBar = v.findViewById(R.id.progress_photoView);
            textView = v.findViewById(R.id.textView_question);
            photoView = v.findViewById(R.id.photoView);
            loading = v.findViewById(R.id.textView_photoView);
        }
    }
}
