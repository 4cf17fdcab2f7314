/*
 * Stand-in for the support library's Fragment. It hands the work on to the framework's
 * android.app.Fragment and keeps the fields the app reads current from the framework's callbacks.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    /** Host activity, set on attach. */
    public Activity mActivity;
    /** The manager this fragment belongs to. */
    public FragmentManager mFragmentManager;
    /** Parent fragment, or null at top level. */
    public Fragment mParentFragment;
    /** Arguments. */
    public Bundle mArguments;
    /** This fragment's view, or null when it has none. */
    public View mView;
    /** Hidden. */
    public boolean mHidden;
    /** Tag. */
    public String mTag;

    private FragmentManager mChildFragmentManager;

    /** Makes the view. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
        mArguments = arguments;
    }

    /** The child manager. */
    public final FragmentManager getSupportChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(getChildFragmentManager());
        }
        return mChildFragmentManager;
    }

    private void sync() {
        mActivity = getActivity();
        mFragmentManager = getFragmentManager() == null ? null : new FragmentManager(getFragmentManager());
        mParentFragment = getParentFragment() instanceof Fragment ? (Fragment) getParentFragment() : null;
        mArguments = getArguments();
        mHidden = isHidden();
        mTag = getTag();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state is dropped here; the support library passes savedInstanceState to
        // onCreateView.
        mView = onCreateView(inflater, container);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        sync();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mHidden = hidden;
    }
}
