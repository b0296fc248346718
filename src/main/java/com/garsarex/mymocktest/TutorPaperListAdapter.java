/*
 * Backs a list of question rows for a tutor's paper, each with editable text and an optional page
 * image held in a shared list of SampleView1 items. Typed text is written back into the list when
 * a field loses focus. A tap on the image offers camera or gallery and starts ScanActivity with
 * the row position as request code. A long press offers to delete the page from both the list and
 * the Firebase "papers link" node. Both image actions need the stored isPaperCodeTaken flag to be
 * "1"; otherwise a snackbar points the user to the activity's create button.
 */
package com.garsarex.mymocktest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.scanlibrary.ScanActivity;

import java.util.ArrayList;

public class TutorPaperListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row data shared with the caller; the adapter writes edited text into its items and removes
     * items on delete, so the caller sees those changes.
     */
    private ArrayList<SampleView1> list2;
    private Main2Activity activity;

    /**
     * The context is cast to Activity when starting the scan, so it must be an Activity; activity
     * supplies the snackbar root, the create button and the adapter to refresh.
     */
    TutorPaperListAdapter(Context context, ArrayList<SampleView1> list2, Main2Activity activity) {
        this.context = context;
        this.list2 = list2;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list2.size();
    }

    @Override
    public Object getItem(int i) {
        return list2.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Rows are recycled: the holder kept in the view tag avoids repeated findViewById, and the
        // text, id, listeners and image are all set again below because a reused view still
        // carries the previous row's state.
        final MyViewHolder1 holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.tutorpaper_sample_row, viewGroup, false);
            holder = new MyViewHolder1(view);
            view.setTag(holder);
        } else
            holder = (MyViewHolder1) view.getTag();
        holder.editText.setText(list2.get(i).text);
        // the view id carries the row position so the focus listener knows which item to update
        holder.editText.setId(i);
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Text is copied back only on focus loss, so while a field still has focus the
                // list holds the older text.
                if (!hasFocus) {
                    final int position = v.getId();
                    // After a delete the list may be shorter than the id kept on a stale view, so
                    // out-of-range ids are skipped; deleting a row from 3 leaves size 2, and a
                    // view still holding id 2 is ignored.
                    if (list2.size() > position)
                        list2.get(position).text = ((EditText) v).getText().toString();
                }
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                // An unset preference counts as clickable because the default is "true"; any other
                // stored value makes the tap do nothing.
                if (MainActivity.getDefaults("imagePickerClickable", "true", context).equals("true")) {

                    String checker = MainActivity.getDefaults("isPaperCodeTaken", "0", context);
                    // Image actions need a paper code, shown by the stored flag "1"; the default
                    // "0" means none has been taken.
                    if (checker.equals("1")) {
                        PopupMenu popupMenu = new PopupMenu(activity.getApplicationContext(), holder.imageView);
                        popupMenu.inflate(R.menu.popup_menu);
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                int id = item.getItemId();

                                // the row position is used as request code to route the scanned image back
                                if (id == R.id.item_openCamera) {
                                    Intent intent = new Intent(activity.getApplicationContext(), ScanActivity.class);
                                    intent.putExtra("selectContent", 4);
                                    ((Activity) context).startActivityForResult(intent, i);

                                    return true;
                                } else if (id == R.id.item_openGallery) {
                                    Intent intent = new Intent(activity.getApplicationContext(), ScanActivity.class);
                                    intent.putExtra("selectContent", 5);
                                    ((Activity) context).startActivityForResult(intent, i);

                                    return true;
                                }

                                return false;

                            }
                        });
                    } else {
                        // Without a paper code the snackbar's action dismisses it and performs a
                        // click on the activity's createNew view.
                        final Snackbar snackbar = Snackbar.make(activity.rootLayout, "papercode is missing! looks like you haven't created Test room yet. please create an exam room first.", Snackbar.LENGTH_LONG);
                        snackbar.setAction("CREATE NEW", new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();
                                activity.createNew.callOnClick();

                            }
                        });

                        snackbar.setActionTextColor(activity.getResources().getColor(R.color.colorRed));
                        snackbar.show();
                    }

                }

            }
        });

        // A null bitmap means the row has no page image yet.
        Bitmap newbit = list2.get(i).image;
        try {
            if (newbit != null) {
                holder.imageView.setAdjustViewBounds(true);
            } else {
                holder.imageView.setAdjustViewBounds(false);
            }
        } catch (Exception e) {
        }

        // Passing null clears any image left from a recycled row; adjustViewBounds is on only when
        // a bitmap exists, so the view sizes itself to the page.
        holder.imageView.setImageBitmap(newbit);

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The menu appears only with more than one row, so the last remaining page cannot
                // be deleted; the handler returns true either way, consuming the long press so it
                // is not also treated as a click.
                if (list2.size() > 1) {
                    PopupMenu deletePage = new PopupMenu(activity.getApplicationContext(), holder.imageView);
                    deletePage.inflate(R.menu.delete_page_menu);
                    deletePage.show();
                    deletePage.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            int id = item.getItemId();

                            if (id == R.id.item_deletePage) {
                                String checker = MainActivity.getDefaults("isPaperCodeTaken", "0", context);
                                if (checker.equals("1")) {
                                    // Deletes the page at this position from
                                    // userData/tutors/<userId>/<paperCode>/papers link. Students
                                    // read the pages as "0th page" up to the page count, so the
                                    // later pages move down one key and the last key goes: deleting
                                    // position 1 of 3 moves "2th page" to "1th page".
                                    final DatabaseReference pages = FirebaseDatabase.getInstance().getReference("userData").child("tutors").child(MainActivity.getDefaults("userId", "unknown", context))
                                            .child(MainActivity.getDefaults("paperCode", "null", context)).child("papers link");
                                    // One read of the node gives the current page count; the shift
                                    // runs in the callback, after the local list below has already
                                    // changed.
                                    pages.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            long count = snapshot.getChildrenCount();
                                            // If i is at or beyond count nothing moves or is
                                            // removed; with count 3 and i 2 the loop does nothing
                                            // and only "2th page" is removed.
                                            for (long k = i; k + 1 < count; k++)
                                                pages.child(k + "th page").setValue(snapshot.child((k + 1) + "th page").getValue());
                                            if (i < count) pages.child((count - 1) + "th page").removeValue();
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {
                                        }
                                    });
                                    // The local row goes at once, before the database callback
                                    // runs, and notifyDataSetChanged re-binds rows so later rows
                                    // get their new positions as ids and request codes.
                                    list2.remove(i);
                                    activity.tutorPaperListAdapter1.notifyDataSetChanged();
                                    return true;

                                } else {
                                    final Snackbar snackbar = Snackbar.make(activity.rootLayout, "papercode is missing! looks like you haven't created Test room yet. please create an exam room first.", Snackbar.LENGTH_LONG);
                                    snackbar.setAction("CREATE NEW", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            snackbar.dismiss();
                                            activity.createNew.callOnClick();

                                        }
                                    });

                                    snackbar.setActionTextColor(activity.getResources().getColor(R.color.colorRed));
                                    snackbar.show();
                                }
                            }

                            // Reached for other menu items and when no paper code exists, so the
                            // click is reported as unhandled.
                            return false;
                        }
                    });

                }

                return true;
            }
        });

        return view;
    }

    /**
     * Caches the row's question field and page image so recycled views skip the lookups.
     */
    class MyViewHolder1 {
        EditText editText;
        ImageView imageView;

        MyViewHolder1(View view) {
            editText = view.findViewById(R.id.editText_question_tutor);
            imageView = view.findViewById(R.id.imageView_tutor_add);
        }
    }
}
