// Stand-in for AndroidX Lifecycle (androidx.lifecycle:lifecycle-runtime / lifecycle-process): not the real library; only the members this app calls.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * A Lifecycle that its owner moves with handleLifecycleEvent. Each observer is wrapped by Lifecycling (which
 * finds a generated adapter) and is brought up to the current state when added.
 */
public class LifecycleRegistry extends Lifecycle {

    private static final class Entry {
        final Object observer;
        final LifecycleEventObserver wrapped;
        State state = State.INITIALIZED;

        Entry(Object observer) {
            this.observer = observer;
            wrapped = Lifecycling.lifecycleEventObserver(observer);
        }
    }

    private final LifecycleOwner owner;
    private final List<Entry> entries = new ArrayList<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        // AndroidX ignores an observer that was already added; this stub adds a second entry, so
        // that observer gets every event twice.
        Entry entry = new Entry(observer);
        entries.add(entry);
        while (entry.state.compareTo(state) < 0) {
            dispatch(entry, Event.upFrom(entry.state));
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        entries.removeIf(entry -> entry.observer == observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        for (Entry entry : new ArrayList<>(entries)) {
            if (entries.contains(entry) && entry.state != state) {
                // Sends just the given event, while AndroidX steps each observer through every
                // state in between (ON_PAUSE before ON_STOP, for example).
                dispatch(entry, event);
            }
        }
    }

    private void dispatch(Entry entry, Event event) {
        entry.state = event.getTargetState();
        entry.wrapped.onStateChanged(owner, event);
    }
}
