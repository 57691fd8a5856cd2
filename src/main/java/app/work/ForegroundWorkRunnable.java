/*
 * Runnable that looks up one work spec by id and, when the spec exists and has constraints,
 * registers it with a SystemForegroundDispatcher for constraint tracking.
 */
package app.work;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;

import model.WorkSpec;
import model.WorkSpecDao_Impl;

/**
 * Loads the work spec from the database and, if it has constraints,
 * starts tracking them in the dispatcher.
 */
public class ForegroundWorkRunnable implements Runnable {
    public final WorkDatabase workDatabase;
    public final String workSpecId;
    public final SystemForegroundDispatcher service;

    public ForegroundWorkRunnable(SystemForegroundDispatcher service,
                                  WorkDatabase workDatabase,
                                  String workSpecId) {
        this.service = service;
        this.workDatabase = workDatabase;
        this.workSpecId = workSpecId;
    }

    @Override
    public void run() {
        // A null result, or a spec without constraints, leaves the dispatcher untouched.
        WorkSpec workSpec = ((WorkSpecDao_Impl) workDatabase.workSpecDao()).getWorkSpec(workSpecId);
        if (workSpec != null && workSpec.hasConstraints()) {
            // The lock is held across all three steps, so the map, the tracked set and the tracker
            // change together; the spec joins the set before replace, so the tracker receives it.
            synchronized (service.mLock) {
                service.mWorkSpecById.put(workSpecId, workSpec);
                service.mTrackedWorkSpecs.add(workSpec);
                service.mConstraintsTracker.replace(service.mTrackedWorkSpecs);
            }
        }
    }
}
