/*
 * Stand-in for the support library's ItemTouchHelper: a horizontal drag on a row moves it; a left
 * swipe past half the row, with swiping enabled, is reported through onSwiped. Only left swipes
 * are made, the one direction the app asks for.
 */
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class ItemTouchHelper {

    public static final int LEFT = 4;
    public static final int ACTION_STATE_SWIPE = 1;

    private final Callback callback;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(final RecyclerView list) {
        list.setItemTouchListener(new View.OnTouchListener() {
            private RecyclerView.ViewHolder holder;
            private float downX;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        holder = null;
                        downX = event.getX();
                        for (int index = 0; index < list.getChildCount(); index++) {
                            View child = list.getChildAt(index);
                            if (event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                                holder = list.getChildViewHolder(child);
                            }
                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (holder != null && callback.isItemViewSwipeEnabled()) {
                            // The Canvas passed is a new one not tied to the list, so anything a
                            // callback draws on it is not shown, unlike the library, which passes
                            // the list's own canvas.
                            callback.onChildDraw(new Canvas(), list, holder, Math.min(0, event.getX() - downX), 0,
                                    ACTION_STATE_SWIPE, true);
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        if (holder == null) {
                            return false;
                        }
                        RecyclerView.ViewHolder swiped = holder;
                        holder = null;
                        swiped.itemView.setTranslationX(0);
                        if (callback.isItemViewSwipeEnabled() && downX - event.getX() > swiped.itemView.getWidth() / 2f) {
                            callback.onSwiped(swiped, LEFT);
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /** Decides what may be dragged or swiped and hears the outcome. */
    public abstract static class Callback {

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        /**
         * Never called here, as rows cannot be reordered; the library calls it during a drag.
         */
        public abstract boolean onMove(RecyclerView list, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder holder, int direction);

        /** Moves the row by dX. */
        public void onChildDraw(Canvas canvas, RecyclerView list, RecyclerView.ViewHolder holder, float dX, float dY,
                                int actionState, boolean active) {
            holder.itemView.setTranslationX(dX);
        }
    }

    /** A callback with fixed drag and swipe directions. */
    public abstract static class SimpleCallback extends Callback {

        /**
         * Both direction masks are ignored; the library reads them for the allowed moves.
         */
        public SimpleCallback(int dragDirections, int swipeDirections) {
        }
    }
}
