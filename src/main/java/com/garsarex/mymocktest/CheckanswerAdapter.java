/*
 * Feeds an adapter-backed list view from a list of AnswerList entries, one row per entry, each
 * inflated from the checkanswers layout. getView reuses a passed-in row and its tagged holder when
 * there is one, then fills the name, email, image resource and marks text from the entry at that
 * position. The list given to the constructor is kept by reference, so later changes to it show
 * after the view next asks for rows.
 */
package com.garsarex.mymocktest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CheckanswerAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<AnswerList> list2;
    CheckanswerAdapter(Context ctx, ArrayList<AnswerList> value)
    {
        context = ctx;
        list2 = value;
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        MyViewHolder2 holder;
        // Only a fresh row is inflated and given a MyViewHolder tag; a recycled row reuses its
        // tag, so the findViewById lookups run once per inflated row.
        if(convertView == null)
        {
            v = inflater.inflate(R.layout.checkanswers, parent, false);
            holder = new MyViewHolder2(v);
            v.setTag(holder);
        }
        else
        {
            holder = (MyViewHolder2)v.getTag();
        }
        holder.name.setText(list2.get(position).name);
        holder.email.setText(list2.get(position).email);
        holder.imageView.setImageResource(list2.get(position).image);
        float marksObtained = list2.get(position).marks;
        // Marks of exactly 0 leave the text empty, so a zero score and an unset score look the
        // same; 7.5 shows as "marks" with "7.5" on the next line.
        if (marksObtained != 0.0f) {
            holder.obtained_marks.setText(String.format("marks\n%s", marksObtained));
        } else {
            holder.obtained_marks.setText(null);
        }
        return v;
    }

    class MyViewHolder2
    {
        TextView name, email, obtained_marks;
        ImageView imageView;
        MyViewHolder2(View v)
        {
            name = v.findViewById(R.id.student_name);
            email = v.findViewById(R.id.student_mail);
            imageView = v.findViewById(R.id.imageview_status);
            obtained_marks = v.findViewById(R.id.tv_marks_obtained);
        }
    }
}
