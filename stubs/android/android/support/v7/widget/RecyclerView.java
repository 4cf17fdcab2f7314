/*
 * Stand-in for the support library's RecyclerView: a vertical list that binds one row per item of
 * its adapter, rebinding them all whenever the adapter reports a change, with item decorations
 * drawn over the rows.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;
    private View.OnTouchListener itemTouchListener;

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    /**
     * Ignored: rows are always a vertical LinearLayout that does not scroll, unlike the library.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public void setHasFixedSize(boolean fixed) {
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.owners.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.owners.add(this);
        }
        rebind();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    /** Sees every touch on the list before its rows; true consumes it. */
    public void setItemTouchListener(View.OnTouchListener listener) {
        itemTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return (itemTouchListener != null && itemTouchListener.onTouch(this, event)) || super.dispatchTouchEvent(event);
    }

    /** The holder bound to a row view, or null. */
    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    void rebind() {
        for (ViewHolder holder : holders) {
            holder.position = -1;
        }
        holders.clear();
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Creates and binds a holder for every item with none reused; the library binds only
        // visible rows and recycles holders.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    /** Rows are rebound from the adapter, so their own view state is neither saved nor restored. */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDrawOver(canvas, this);
        }
    }

    /** Supplies the rows. Used raw by the app. */
    public abstract static class Adapter {

        final List<RecyclerView> owners = new ArrayList<>();

        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public long getItemId(int position) {
            return -1;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView owner : new ArrayList<>(owners)) {
                owner.rebind();
            }
        }

        /**
         * Any single-item change rebinds all rows.
         */
        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    /** One row. */
    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The row's position, or -1 when unbound. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    /** Draws over the rows, such as a divider between them. */
    public abstract static class ItemDecoration {
        public void onDrawOver(Canvas canvas, RecyclerView parent) {
        }
    }
}
