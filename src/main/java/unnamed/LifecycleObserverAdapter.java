package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.CopyOnWriteArrayList;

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
        Lifecycle.State event2 = this.event;
        Lifecycle.Event targetState = Lifecycle.Event.upTo(event2);
        CopyOnWriteArrayList<RegistryEntry> copyOnWriteArrayList = this.registry.entries;
        RegistryEntry observer = this.observer;
        Runnable runnable = this.registry.changeCallback;
        // The target event adds the observer and runs the change callback.
        // CopyOnWriteArrayList.add keeps duplicates, so a repeated event adds the observer again.
        if (event == targetState) {
            copyOnWriteArrayList.add(observer);
            runnable.run();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            this.registry.remove(observer);
        } else if (event == Lifecycle.Event.downFrom(event2)) {
            copyOnWriteArrayList.remove(observer);
            runnable.run();
        }
    }
}
