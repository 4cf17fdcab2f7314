/*
 * Row holder that shows an organization's name and passes taps on the whole row to the
 * AlarmListener, along with the row's current position.
 */
package com.briredex.app.ui.locations;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briredex.app.R;
import com.briredex.app.ui.callback.AlarmListener;

final class OrganizationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final TextView titleView;
    final AlarmListener listener;

    public OrganizationViewHolder(View view, AlarmListener listener) {
        super(view);
        this.listener = listener;
        view.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.title);
    }

    @Override
    public final void onClick(View view) {
        // getAdapterPosition reflects removals made after binding, such as swiped rows.
        listener.onItemClick(view, getAdapterPosition());
    }
}
