/*
 * Stand-in for the support library's dialog fragment: the app adds its dialogs
 * into a container like any fragment.
 */
package android.support.v4.app;

/**
 * Shows no dialog window, unlike the real one.
 */
public class DialogFragment extends Fragment {
}
