package com.ixvalix.data.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * A main-looper handler whose message queue holds the posted runnables only weakly: this object
 * keeps them, so a screen that drops its WeakHandler leaves nothing of it in the queue's reach.
 */
public class WeakHandler {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<Runnable> mRunnables = new HashSet<>();

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        synchronized (mRunnables) {
            mRunnables.add(runnable);
        }
        return mHandler.postDelayed(new WeakRunnable(this, runnable), delayMillis);
    }

    /**
     * With null, every pending runnable is dropped.
     */
    public void removeCallbacksAndMessages(Object token) {
        mHandler.removeCallbacksAndMessages(token);
        if (token == null) {
            synchronized (mRunnables) {
                mRunnables.clear();
            }
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> mOwner;
        private final WeakReference<Runnable> mRunnable;

        WeakRunnable(WeakHandler owner, Runnable runnable) {
            mOwner = new WeakReference<>(owner);
            mRunnable = new WeakReference<>(runnable);
        }

        @Override
        public void run() {
            WeakHandler owner = mOwner.get();
            Runnable runnable = mRunnable.get();
            if (owner == null || runnable == null) {
                return;
            }
            synchronized (owner.mRunnables) {
                owner.mRunnables.remove(runnable);
            }
            runnable.run();
        }
    }
}
