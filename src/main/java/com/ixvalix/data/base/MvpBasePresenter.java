package com.ixvalix.data.base;

import android.content.Context;
import android.text.TextUtils;

import com.beldavik.suoxing.client.R;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly between attachView and detachView, so a finished screen is not kept alive
 * by a request that is still running.
 */
public class MvpBasePresenter<V extends MvpView> {
    private WeakReference<V> mViewRef;

    public void attachView(V view) {
        mViewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    public boolean isViewAttached() {
        return mViewRef != null && mViewRef.get() != null;
    }

    public V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    /**
     * The text shown for a reply whose code is not a success: the server's msg, or the generic
     * error text with the code when the server sent none.
     */
    public String handleErrorCode(int code, String msg, Context context) {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return context.getString(R.string.error_state_OtherException) + "(" + code + ")";
    }
}
