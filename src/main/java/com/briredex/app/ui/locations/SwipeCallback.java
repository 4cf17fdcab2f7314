/*
 * ItemTouchHelper callback that lets left swipes remove entries from the viewed-locations list and
 * does not allow dragging. During a swipe it paints a red strip with a delete icon behind the row.
 * Swiping works only while the adapter is showing viewed locations, so search results cannot be
 * removed.
 */
package com.briredex.app.ui.locations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.briredex.app.R;
import com.briredex.app.api.models.Organization;

final class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    final LocationsFragment fragment;

    SwipeCallback(LocationsFragment fragment) {
        // Zero drag directions and LEFT as the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        this.fragment = fragment;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        // The adapter's flag is read here, so swiping turns off while search results are shown and
        // turns back on when loadViewedLocations runs.
        return fragment.adapter.showingViewedLocations;
    }

    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;

            Paint paint = new Paint();

            // dX is negative while the row moves left, which is the only swipe direction allowed.
            if (dX < 0.0) {
                paint.setColor(fragment.getResources().getColor(R.color.red));

                Bitmap bitmap = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.ic_action_delete);

                // Integer division runs before the value becomes a float. Example: a 144 px row
                // and a 48 px icon give 72 - 24 = 48, which centres the icon vertically.
                float iconOffsetY = (itemView.getHeight() / 2 - bitmap.getHeight() / 2);
                float iconWidth = bitmap.getWidth();

                // The strip covers only the area the row has uncovered. Example: with right = 1080
                // and dX = -300, it spans x 780 to 1080.
                canvas.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
                // The icon's right edge sits 96 px in from the row's right edge.
                canvas.drawBitmap(bitmap, itemView.getRight() - iconWidth - 96.0f, itemView.getTop() + iconOffsetY, null);
            }
        }

        // The background is drawn first, so the super call, which moves the row by dX, draws the
        // row on top of it.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        int position = holder.getAdapterPosition();

        LocationsAdapter adapter = fragment.adapter;
        // The flag is checked again here, in case the list switched to search results during the
        // swipe.
        if (adapter.showingViewedLocations) {
            Organization organization = adapter.getOrganization(position);
            // The entry is removed from storage first, then from the in-memory list.
            // notifyItemRemoved then animates out only that row.
            adapter.organizationManager.removeViewedLocation(organization);
            adapter.organizations.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }
}
