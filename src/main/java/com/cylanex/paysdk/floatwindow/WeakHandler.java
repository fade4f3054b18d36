package com.cylanex.paysdk.floatwindow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that holds its target weakly and passes each message to the callback while
 * the target is alive.
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> ref;
    private final HMsgCallback<T> callback;

    public interface HMsgCallback<T> {
        void onMessage(T target, Message msg);
    }

    public WeakHandler(T target, HMsgCallback<T> callback) {
        // Always the main looper, so onMessage runs on the UI thread whatever thread posts.
        super(Looper.getMainLooper());
        // Held weakly, so queued messages do not keep the target alive. Once it is collected,
        // messages are dropped.
        this.ref = new WeakReference<>(target);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        T target = ref.get();
        if (target != null) {
            // callback is held strongly, so it must not reference the target itself.
            callback.onMessage(target, msg);
        }
    }
}
