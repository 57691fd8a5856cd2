/*
 * Handles the result of a review-info request. On success it stores the ReviewInfo on the activity
 * and launches the in-app review flow; on failure it falls back to the activity's own rating
 * dialog.
 */
package app.firetv.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {

    private final MainActivityBase activity;

    public ReviewCompleteListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            activity.reviewInfo = task.getResult();
            try {
                // The flow is launched from the static MainActivityBase.instance; a
                // NullPointerException here, such as from a null reviewManager, also switches to
                // showRatingDialog.
                Task<Void> flow = activity.reviewManager.launchReviewFlow(MainActivityBase.instance, activity.reviewInfo);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    // The flow's completion is ignored, so nothing further runs after the review
                    // screen closes.
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
            } catch (NullPointerException any) {
                activity.showRatingDialog();
            }
        } else {
            activity.showRatingDialog();
        }
    }
}
