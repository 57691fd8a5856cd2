// Stand-in for Play In-App Review (com.google.android.play:review): not the real library; only the members this app calls.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
