// Stand-in for Play In-App Review (com.google.android.play:review): not the real library; only the members this app calls.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Without the Play Store the review request fails, unless a test sets testReviewAvailable. */
public final class ReviewManagerFactory {

    /** Set only by tests: requestReviewFlow succeeds. */
    public static boolean testReviewAvailable;
    /** How many review flows were launched (read by tests). */
    public static int flowsLaunched;

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                if (!testReviewAvailable) {
                    return Tasks.forException(new Exception("Play Store not available"));
                }
                return Tasks.<ReviewInfo>forResult(new ReviewInfo() {
                });
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                flowsLaunched++;
                return Tasks.forResult(null);
            }
        };
    }
}
