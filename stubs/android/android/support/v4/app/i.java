/*
 * Stand-in for the support library's dialog fragment (shortened name): the app adds its dialogs
 * into a container like any fragment.
 */
package android.support.v4.app;

public class i extends Fragment {
}
