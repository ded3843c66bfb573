/*
 * Stand-in for Play Review's ReviewManager. The store can't be had here: asking for the review flow
 * succeeds, and launching it starts the store's review screen for the app from the given activity.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    /**
     * reviewInfo is ignored here; the library needs the one requestReviewFlow gave.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName() + "&showAllReviews=true")));
        return Tasks.forResult(null);
    }
}
