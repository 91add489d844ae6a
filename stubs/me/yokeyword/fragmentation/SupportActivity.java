/*
 * Stand-in for me.yokeyword.fragmentation.SupportActivity (Fragmentation library): an AppCompatActivity
 * holding a stack of SupportFragments in one container, kept with the support FragmentManager.
 * Root fragments are added plainly; start() pushes on the back stack; back press asks the top fragment,
 * then pops what start() pushed, then finishes.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    private int containerId;

    /** 把根Fragment放进容器 */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        loadMultipleRootFragment(containerId, 0, toFragment);
    }

    /** 放入多个根Fragment，只显示showPosition那个（已添加的只切换显示） */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        this.containerId = containerId;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            SupportFragment f = toFragments[i];
            if (!f.isAdded()) {
                ft.add(containerId, f, f.getClass().getName());
            }
            if (i == showPosition) {
                ft.show(f);
            } else {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /** 按类找已添加的Fragment，没有时返回null */
    @SuppressWarnings("unchecked")
    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /** 在栈顶Fragment的容器里压入新的Fragment */
    public void start(SupportFragment toFragment) {
        FragmentManager fm = getSupportFragmentManager();
        SupportFragment top = SupportFragment.topOf(fm);
        SupportFragment.push(fm, top != null ? top.getId() : containerId, top, toFragment);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        SupportFragment top = SupportFragment.topOf(fm);
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        // 栈顶Fragment自己已经pop/start过了，不再重复返回
        if (top != null && SupportFragment.topOf(fm) != top) {
            return;
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }
}
