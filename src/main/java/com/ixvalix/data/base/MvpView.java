package com.ixvalix.data.base;

/**
 * What every view of the MVP screens answers: a failed request, a finished one and a progress.
 */
public interface MvpView {

    void onError(Throwable throwable, int errorCode);

    void onCompleted(int requestCode);

    void showProgress(int progress);
}
