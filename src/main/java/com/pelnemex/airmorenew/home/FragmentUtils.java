/*
 * Helpers that reuse a fragment by its class-name tag or create it by reflection, then show one
 * fragment in a container while hiding all others. switchFragment adds new fragments under the
 * same class-name tag that getOrCreateFragment looks up, so later lookups return the existing
 * instance.
 */
package com.pelnemex.airmorenew.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * 显示Fragment的工具类
 */
public class FragmentUtils {

    // 获取或新建一个Fragment
    public static Fragment getOrCreateFragment(FragmentManager fm, Class c) {
        // 获取Fragment
        String tag = c.getName();
        // A fragment already known to the manager under this tag is reused, keeping its state.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            // 新建Fragment
            try {
                // Needs a public no-argument constructor; on any failure the error is logged and
                // null is returned, which switchFragment then ignores.
                fragment = (Fragment) c.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    // 显示fragment并隐藏其它fragment
    public static void switchFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        if (fragmentManager == null || fragment == null || containerId <= 0) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // 把当前显示的Fragment隐藏掉
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment fg : fragmentList) {
                // Every visible fragment other than the target is hidden, including fragments in
                // other containers.
                if (fg != fragment && !fg.isHidden()) {
                    ft.hide(fg);
                }
            }
        }

        // 显示新的fragment
        if (!fragment.isAdded()) {
            // The class-name tag lets getOrCreateFragment find this fragment later.
            ft.add(containerId, fragment, fragment.getClass().getName());
        } else {
            ft.show(fragment);
        }
        // commit runs asynchronously and throws IllegalStateException if called after the activity
        // has saved its state.
        ft.commit();
    }

}
