package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class LifecycleObserverAdapter implements androidx.lifecycle.g {

    public final ProviderRegistry registry;
    public final androidx.lifecycle.e.b event;
    public final RegistryEntry observer;

    public LifecycleObserverAdapter(ProviderRegistry registry, androidx.lifecycle.e.b event, RegistryEntry observer) {
        this.registry = registry;
        this.event = event;
        this.observer = observer;
    }

    @Override
    public final void a(LifecycleHost source, androidx.lifecycle.e.a event) {
        this.registry.getClass();
        androidx.lifecycle.e.a.Companion.getClass();
        androidx.lifecycle.e.b event2 = this.event;
        androidx.lifecycle.e.a targetState = androidx.lifecycle.e.a.a_2.c(event2);
        CopyOnWriteArrayList<RegistryEntry> copyOnWriteArrayList = this.registry.entries;
        RegistryEntry observer = this.observer;
        Runnable runnable = this.registry.changeCallback;
        // The target event adds the observer and runs the change callback.
        // CopyOnWriteArrayList.add keeps duplicates, so a repeated event adds the observer again.
        if (event == targetState) {
            copyOnWriteArrayList.add(observer);
            runnable.run();
        } else if (event == androidx.lifecycle.e.a.ON_DESTROY) {
            this.registry.remove(observer);
        } else if (event == androidx.lifecycle.e.a.a_2.a(event2)) {
            copyOnWriteArrayList.remove(observer);
            runnable.run();
        }
    }
}
