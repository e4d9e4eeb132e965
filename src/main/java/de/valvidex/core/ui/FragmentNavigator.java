package de.valvidex.core.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Adds, finds and removes the ident screens. Each fragment is tagged with its class name, so
 * there is at most one of each class and find/remove need only the class. Without a container id
 * the activity's own content frame (android.R.id.content) holds the fragment, on top of the views
 * already there. Screens that slide in (showFragmentWithAnimations) go on the back stack, so a
 * screen may also leave by popping it; removeFragment pops such an entry.
 */
public final class FragmentNavigator {

    private FragmentNavigator() {
    }

    public static void showFragment(BaseActivity activity, Class<? extends Fragment> fragmentClass, Bundle args) {
        showFragmentInContainer(activity, android.R.id.content, fragmentClass, args, false, 0, 0);
    }

    public static void showFragmentWithAnimations(BaseActivity activity, Class<? extends Fragment> fragmentClass, Bundle args,
                                                  int enterAnim, int exitAnim) {
        showFragmentInContainer(activity, android.R.id.content, fragmentClass, args, true, enterAnim, exitAnim);
    }

    /**
     * A fragment of the same class that is already there is replaced by the new one, which gets
     * args. Commits run on the main thread's next turn and allow state loss, because session
     * callbacks may arrive after onSaveInstanceState.
     */
    public static void showFragmentInContainer(BaseActivity activity, int containerId, Class<? extends Fragment> fragmentClass,
                                               Bundle args, boolean addToBackStack, int enterAnim, int exitAnim) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        String tag = fragmentClass.getName();
        Fragment fragment = manager.getFragmentFactory().instantiate(fragmentClass.getClassLoader(), fragmentClass.getName());
        fragment.setArguments(args);
        FragmentTransaction transaction = manager.beginTransaction();
        if (enterAnim != 0 || exitAnim != 0) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        removeFragment(activity, fragmentClass);
        transaction.add(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public static Fragment findFragment(BaseActivity activity, Class<? extends Fragment> fragmentClass) {
        if (activity == null) {
            return null;
        }
        return activity.getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    public static void removeFragment(BaseActivity activity, Class<? extends Fragment> fragmentClass) {
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        String tag = fragmentClass.getName();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            if (tag.equals(manager.getBackStackEntryAt(i).getName()) && !manager.isStateSaved()) {
                manager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
        manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
