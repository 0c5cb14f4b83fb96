/*
 * Runs the same set-up steps as the activity base, but tied to the fragment's view. The root is
 * inflated in onCreateView. Once the view exists, a new presenter is created and attached before
 * initView, doBusiness and lazyLoad run in that order. The presenter is detached in onDestroyView,
 * so each new view of the fragment gets its own presenter.
 */
package com.ixvalix.data.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The fragments' base, the same pattern as MvpBaseActivity: bindLayout() is inflated, the presenter
 * (which may be null) attached, then initView, doBusiness and lazyLoad run once the view exists.
 */
public abstract class MvpBaseFragment<V extends MvpView, P extends MvpBasePresenter<V>> extends Fragment
        implements MvpView, View.OnClickListener {
    protected Activity mActivity;
    protected View mRootView;
    private P mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(bindLayout(), container, false);
        return mRootView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created here and not in onCreate, so it is attached only while the view
        // exists. initView can already reach it through getPresenter.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
        initView(savedInstanceState, view);
        doBusiness();
        lazyLoad();
    }

    public abstract int bindLayout();

    public abstract P createPresenter();

    public abstract void initView(Bundle savedInstanceState, View view);

    public abstract void doBusiness();

    public abstract void onWidgetClick(View view);

    /**
     * Runs after doBusiness, once the fragment's view is there.
     */
    protected abstract void lazyLoad();

    /**
     * mRootView is set in onCreateView, so calling this before then throws NullPointerException.
     */
    public View findView(int id) {
        return mRootView.findViewById(id);
    }

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void onClick(View view) {
        onWidgetClick(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
