package com.ixvalix.data.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The screens' base: onCreate reads the intent extras (initData), sets the theme (initTheme),
 * inflates bindLayout(), attaches the presenter from createPresenter(), then runs initView and
 * doBusiness. Clicks routed here go to onWidgetClick. The presenter is detached on destroy and
 * stays reachable through getPresenter().
 */
public abstract class MvpBaseActivity<V extends MvpView, P extends MvpBasePresenter<V>> extends AppCompatActivity
        implements MvpView, View.OnClickListener {
    private P mPresenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        initData(getIntent().getExtras());
        initTheme();
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(bindLayout(), null);
        setContentView(contentView);
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
        initView(savedInstanceState, contentView);
        doBusiness();
    }

    /**
     * The intent's extras, or null when it has none.
     */
    public void initData(Bundle bundle) {
    }

    /**
     * The theme comes from the manifest unless a screen sets its own here.
     */
    public void initTheme() {
    }

    public abstract int bindLayout();

    public abstract P createPresenter();

    public abstract void initView(Bundle savedInstanceState, View view);

    public abstract void doBusiness();

    public abstract void onWidgetClick(View view);

    public P getPresenter() {
        return mPresenter;
    }

    public View findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onClick(View view) {
        onWidgetClick(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
