/*
 * Stand-in for me.yokeyword.fragmentation.SupportFragment (Fragmentation library): a support v4 Fragment
 * with start()/pop() on its FragmentManager's back stack and onEnterAnimationEnd(Bundle), called once
 * after the view is created and the fragment is shown.
 */
package me.yokeyword.fragmentation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class SupportFragment extends Fragment {

    private boolean created;
    private boolean entered;
    private Bundle savedState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        savedState = savedInstanceState;
        if (!isHidden()) {
            postEnter();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && created) {
            postEnter();
        }
    }

    // 第一次显示时（视图已建好）调用一次onEnterAnimationEnd
    private void postEnter() {
        if (entered) {
            return;
        }
        entered = true;
        // This stub runs no enter animation: it posts onEnterAnimationEnd once to the main looper
        // after the fragment is first shown, whereas the library calls it when the enter animation
        // finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    onEnterAnimationEnd(savedState);
                }
            }
        });
    }

    /** 进入后调用，子类在这里加载数据 */
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /** 返回键：返回true表示已处理 */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** 在同一容器里压入新的Fragment */
    public void start(SupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        SupportFragment top = topOf(fm);
        push(fm, getId(), top != null ? top : this, toFragment);
    }

    /** 弹出栈顶；没有压入过的Fragment时关闭界面 */
    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            getActivity().finish();
        }
    }

    /** 本应用没有startForResult: 结果交给所在Activity, 作为它的返回结果 */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        if (getActivity() != null) {
            // The library hands this result to onFragmentResult of the fragment that called
            // startForResult; this stub instead makes it the host Activity's result.
            getActivity().setResult(resultCode, new Intent().putExtras(bundle));
        }
    }

    static void push(FragmentManager fm, int containerId, SupportFragment from, SupportFragment to) {
        String tag = to.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(to));
        FragmentTransaction ft = fm.beginTransaction().add(containerId, to, tag);
        if (from != null) {
            ft.hide(from);
        }
        ft.addToBackStack(tag).commitAllowingStateLoss();
    }

    /** 栈顶：最后压入的，没有时是显示着的根Fragment */
    static SupportFragment topOf(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            if (f instanceof SupportFragment) {
                return (SupportFragment) f;
            }
        }
        List<Fragment> list = fm.getFragments();
        if (list != null) {
            for (Fragment f : list) {
                if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()) {
                    return (SupportFragment) f;
                }
            }
        }
        return null;
    }
}
