/*
 * Base for the tab fragments: it inflates the layout a subclass names, lets the subclass bind
 * views in initView, and then triggers onLazyLoad. onLazyLoad also runs when setUserVisibleHint
 * reports the fragment visible after its view is ready, and when a hidden fragment is shown again.
 * Subclasses can therefore receive it several times and must handle repeats.
 */
package com.talrator.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Remote page root; subclasses append a route after the trailing #/.
     */
    protected final String BASE_URL = "https://app.mall.example/#/";

    //根布局, 必须要有
    protected View mRootView;

    //视图是否已准备完成
    protected boolean mIsPrepare;

    //View是否对用户可见
    protected boolean mIsVisible;

    //Activity
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached at attach so subclasses have the host activity without calling getActivity
        // themselves.
        mActivity = getActivity();
    }

    //加载布局ID, 需要在子类中实现
    protected abstract int setLayoutResouceId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(setLayoutResouceId(), container, false);
        // 必须放在onCreateView 之后才能拿到rootView, 所以在这里初始化视图
        initView();
        //表示视图已经准备完成
        mIsPrepare = true;
        //开始加载数据
        onLazyLoad();
        return mRootView;
    }

    protected abstract void initView();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before the callback so the check in onVisibleToUser sees the new value.
        mIsVisible = isVisibleToUser;
        // ViewPager进行滑动切换的时候会到这里
        if (isVisibleToUser) {
            onVisibleToUser();
        }
    }

    /**
     * 对用户可见时触发该方法（类似于Fragment的onResume方法）
     */
    protected void onVisibleToUser() {
        // 在视图已经初始化完成并且数据是可见状态的时候才进行数据的加载
        if (mIsPrepare && mIsVisible) {
            onLazyLoad();
        }
    }

    /**
     * 延迟加载（如果Fragment中有ViewPager就必须要重写此方法）
     */
    protected void onLazyLoad() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //当Fragment发生跳转，返回时
        if(!hidden){
            // Runs only when the fragment becomes shown; hiding it triggers nothing.
            onLazyLoad();
        }
    }
}
