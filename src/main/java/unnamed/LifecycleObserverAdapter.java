/*
 * Adds a RegistryEntry to a ProviderRegistry's entries when the owner reaches a target state and
 * takes it out when it falls back below. The registry's change callback runs after each of these
 * changes. On destroy it calls registry.remove instead.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleObserverAdapter implements LifecycleEventObserver {

    public final ProviderRegistry registry;
    public final Lifecycle.State event;
    public final RegistryEntry observer;

    public LifecycleObserverAdapter(ProviderRegistry registry, Lifecycle.State event, RegistryEntry observer) {
        this.registry = registry;
        this.event = event;
        this.observer = observer;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        this.registry.getClass();
        Lifecycle.State targetState = this.event;
        // upTo gives the event that reaches the state, ON_START for STARTED, and downFrom gives
        // the one that leaves it, ON_STOP for STARTED.
        if (event == Lifecycle.Event.upTo(targetState)) {
            this.registry.entries.add(this.observer);
            this.registry.changeCallback.run();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            this.registry.remove(this.observer);
        } else if (event == Lifecycle.Event.downFrom(targetState)) {
            this.registry.entries.remove(this.observer);
            this.registry.changeCallback.run();
        }
    }
}
