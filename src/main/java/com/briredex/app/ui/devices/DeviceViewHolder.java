/*
 * Holds the views of one device row, found once in the row layout so binding can reuse them: the
 * name, the configure button showing connection state, the selection switch, and the error view
 * for devices that can't display energy.
 */
package com.briredex.app.ui.devices;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briredex.app.R;

final class DeviceViewHolder extends RecyclerView.ViewHolder {
    final TextView nameView;
    final Button configureButton;
    final SwitchCompat toggle;
    final View errorView;

    public DeviceViewHolder(View itemView) {
        super(itemView);

        nameView = (TextView) itemView.findViewById(R.id.meter_name);
        configureButton = (Button) itemView.findViewById(R.id.configure);
        toggle = (SwitchCompat) itemView.findViewById(R.id.toggle);
        errorView = itemView.findViewById(R.id.pulse_error);
    }
}
