package com.garsarex.mymocktest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The YOUR CREATIONS tab: the saved papers, newest first, as GridViewAdapter and Main2Activity's
 * openPaper / deletePaper mirroring expect.
 */
public class FragmentCreations extends Fragment {

    private GridView gridView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_creations, container, false);
        gridView = view.findViewById(R.id.gridView_creations);
        refreshGridList();
        return view;
    }

    /**
     * Rebuilds the grid from the papers index. A paper is live when a slot's task number is its
     * index + 1.
     */
    public void refreshGridList() {
        Main2Activity activity = (Main2Activity) getActivity();
        DatabaseIndexCount indexCount = activity.databaseIndexCount;
        DatabaseCheckOngoing checkOngoing = activity.databaseCheckOngoing;
        ArrayList<SampleView4> list = new ArrayList<>();
        for (int i = (int) indexCount.getProfilesCount() - 1; i >= 0; i--) {
            boolean live = checkOngoing.getTaskNo(0) == i + 1 || checkOngoing.getTaskNo(1) == i + 1 || checkOngoing.getTaskNo(2) == i + 1;
            list.add(new SampleView4(thumbnail(indexCount.getImagePath(i)), indexCount.getTitle(i), indexCount.getDate(i), live));
        }
        gridView.setAdapter(new GridViewAdapter(activity, list, activity, this));
    }

    // The first page's image, shrunk to about 300 px on its longer side; null when it can't be read.
    private Bitmap thumbnail(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 300);
        return BitmapFactory.decodeFile(path, options);
    }
}
