// Stand-in for Play services Tasks (com.google.android.gms:play-services-tasks): not the real library; only the members this app calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** Already-completed tasks; listeners are posted to the main looper. */
public final class Tasks {

    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception error;

        Done(T result, Exception error) {
            this.result = result;
            this.error = error;
        }

        @Override
        public boolean isSuccessful() {
            return error == null;
        }

        @Override
        public T getResult() {
            if (error != null) {
                // A failed task throws IllegalStateException here, where the real Task throws
                // RuntimeExecutionException wrapping the error.
                throw new IllegalStateException(error);
            }
            return result;
        }

        @Override
        public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Done.this);
                }
            });
            return this;
        }
    }
}
