// Stand-in for Firebase Dynamic Links (test links): builds a link from its parts and reads the deep link back from an Intent; results arrive later on the main thread.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** The deep link of a built link (its 'link' parameter) or the Intent's own URI; null data when the Intent has none. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent.getData();
        PendingDynamicLinkData result = null;
        if (data != null) {
            String link = data.getQueryParameter("link");
            result = new PendingDynamicLinkData(link != null ? Uri.parse(link) : data);
        }
        final TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<>();
        final PendingDynamicLinkData finalResult = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(finalResult);
            }
        });
        return source.getTask();
    }
}
