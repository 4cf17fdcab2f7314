/*
 * Overlay fragment with a message, an optional accessory view and an optional button, which
 * LoadingOverlay adds into a view container. Each factory fills the argument bundle: one with an
 * image resource for warnings, the other with a flag for an indeterminate progress spinner.
 * onCreate reads the arguments into fields and settles the button, and onCreateView builds the
 * layout from those fields, so a button set with setButton before onCreate replaces the default.
 */
package com.briredex.app.ui.overlay;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briredex.app.R;

public class MessageDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = MessageDialog.class.getSimpleName();

    private String buttonText;
    private String message;
    private View accessoryView;
    /**
     * Defaults to this fragment's own click handler, which removes the dialog; a null listener
     * hides the button.
     */
    private View.OnClickListener buttonListener = this;

    public static MessageDialog newInstance(int image, String message) {
        MessageDialog dialog = new MessageDialog();

        Bundle args = new Bundle();
        args.putInt("image", image);
        args.putString("message", message);
        // Neither factory marks the dialog dismissable, so the fallback dismiss button added in
        // onCreate is taken away again.
        args.putBoolean("dismissable", false);
        dialog.setArguments(args);

        return dialog;
    }

    public static MessageDialog newInstance(String message) {
        MessageDialog dialog = new MessageDialog();

        Bundle args = new Bundle();
        args.putBoolean("progress", true);
        args.putString("message", message);
        args.putBoolean("dismissable", false);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_overlay, container, false);

        /*
            Set button text and action
         */
        Button btn = (Button) view.findViewById(R.id.btn);

        // A null listener makes the button INVISIBLE, which still takes up layout space, so its
        // margins are zeroed to shrink the gap.
        if (buttonListener != null) {
            btn.setText(buttonText);
            btn.setOnClickListener(buttonListener);
        } else {
            btn.setVisibility(View.INVISIBLE);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            btn.setLayoutParams(lp);
        }

        /*
            Fill dialog message
         */
        ((TextView) view.findViewById(R.id.message)).setText(message);

        /*
            Attach accessory view
         */
        ViewGroup dialogAccessoryContainer = (ViewGroup) view.findViewById(R.id.accessory);
        // Only one accessory is shown; onCreate sets the progress bar after the image, so the
        // spinner wins if both are present.
        if (accessoryView != null) {
            dialogAccessoryContainer.addView(accessoryView);
        }

        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean defaultButtonAdded = false;

        // Without a custom button, fall back to a dismiss button
        if (buttonText == null) {
            // Remembers that the button came from this fallback, so the dismissable check below
            // may remove it; a custom button set earlier is left alone.
            defaultButtonAdded = true;
            setButton(mActivity.getResources().getString(R.string.dismiss), this);
        }

        if (mArguments != null) {
            String message = mArguments.getString("message");

            if (message != null) {
                this.message = message;
            }

            // getInt returns 0 for a missing key, as with the progress factory, so no image is
            // made.
            int image = mArguments.getInt("image");

            if (image != 0) {
                ImageView imageView = new ImageView(mActivity);
                imageView.setImageResource(image);
                accessoryView = imageView;
            }

            if (mArguments.getBoolean("progress")) {
                ProgressBar progress = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleLarge);
                progress.setIndeterminate(true);
                progress.setVisibility(View.VISIBLE);
                accessoryView = progress;
            }

            if (!mArguments.getBoolean("dismissable") && defaultButtonAdded) {
                // Clears both text and listener, which onCreateView turns into a hidden button.
                // For example, with newInstance(message) and no setButton call, the fallback is
                // set, dismissable is false, and the button ends up hidden.
                setButton(null, null);
            }
        }
    }

    /*
        Set custom button text and action
     */
    public final void setButton(String buttonText, View.OnClickListener listener) {
        // Both fields are read only in onCreate and onCreateView, so a call after the view is
        // built shows no change until the view is created again.
        this.buttonText = buttonText;
        this.buttonListener = listener;
    }

    @Override
    public void onClick(View v) {
        mFragmentManager.beginTransaction().remove(this).commit();
    }
}
