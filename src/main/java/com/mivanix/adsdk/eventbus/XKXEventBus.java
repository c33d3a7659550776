/*
 * Process-wide event bus: post hands an event to every public @Subscribe method of each registered
 * object whose single parameter accepts it, always on the main thread. Registration is guarded by
 * the instance lock; post works on a snapshot and checks registration again before each call, so
 * an object unregistered by an earlier handler is skipped.
 */
package com.mivanix.adsdk.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands each posted event to the @Subscribe methods of the registered objects whose parameter
 * takes it, on the main thread.
 */
public class XKXEventBus {
    private static XKXEventBus defaultInstance;
    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized XKXEventBus getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new XKXEventBus();
        }
        return defaultInstance;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    public void post(final Object event) {
        // Off the main thread the same event is re-posted to the main looper and this call returns
        // at once, before any subscriber runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscribe.class) && params.length == 1
                        && params[0].isInstance(event) && isRegistered(subscriber)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        // A subscriber's exception arrives wrapped by invoke and is rethrown
                        // unchecked, ending delivery to the remaining methods and objects.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
