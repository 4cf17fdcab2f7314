/*
 * Stand-in for the support library's Fragment, under the shortened member names the app uses.
 * It hands the work on to the framework's android.app.Fragment and keeps the fields the app reads
 * current from the framework's callbacks.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    /** Host activity, set on attach. */
    public Activity D;
    /** The manager this fragment belongs to. */
    public r C;
    /** Parent fragment, or null at top level. */
    public Fragment F;
    /** Arguments. */
    public Bundle r;
    /** This fragment's view, or null when it has none. */
    public View S;
    /** Hidden. */
    public boolean J;
    /** Tag. */
    public String I;

    private r children;

    /** Attached. */
    public void a(Activity activity) {
    }

    /** Created. */
    public void a(Bundle savedInstanceState) {
    }

    /** Makes the view. */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** Resumed. */
    public void p() {
    }

    /** Paused. */
    public void q() {
    }

    /** Stopped. */
    public void g() {
    }

    /** Detached. */
    public void c() {
    }

    /** Hidden changed: true when now hidden. */
    public void a(boolean hidden) {
    }

    public final void e(Bundle arguments) {
        setArguments(arguments);
        r = arguments;
    }

    public final String c(int resId) {
        return getString(resId);
    }

    public final Resources j() {
        return getResources();
    }

    /** The child manager. */
    public final r k() {
        if (children == null) {
            children = new r(getChildFragmentManager());
        }
        return children;
    }

    public final boolean l() {
        return isAdded();
    }

    private void sync() {
        D = getActivity();
        C = getFragmentManager() == null ? null : new r(getFragmentManager());
        F = getParentFragment() instanceof Fragment ? (Fragment) getParentFragment() : null;
        r = getArguments();
        J = isHidden();
        I = getTag();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sync();
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sync();
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        S = a(inflater, container);
        return S;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        S = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        sync();
        p();
    }

    @Override
    public void onPause() {
        super.onPause();
        q();
    }

    @Override
    public void onStop() {
        super.onStop();
        g();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        c();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        J = hidden;
        a(hidden);
    }
}
