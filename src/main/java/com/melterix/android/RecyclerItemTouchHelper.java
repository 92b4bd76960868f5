/*
 * Drives swipe handling for RecyclerView rows. The default UI util moves only each holder's cv
 * view, not the whole item. During a leftward swipe, a red background and a delete icon are
 * painted into the strip that the swipe uncovers at the item's right edge. A finished swipe is
 * passed to the listener along with the holder's adapter position. The drawing resources are built
 * lazily on the first left-swipe draw, because the constructor gets no Context.
 */
package com.melterix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Receives every completed swipe from onSwiped; it is set once, by the constructor.
     */
    private RecyclerItemTouchHelperListener listener;

    Drawable background;

    Drawable icon;

    int iconMargin;

    /**
     * Guards init so the drawables and the margin are created only once, on the first left-swipe
     * draw.
     */
    boolean initialized;

    /**
     * Takes its Context from the RecyclerView. The margin is read from a dimension resource and
     * truncated to whole pixels.
     */
    private void init(Context context) {
        background = new ColorDrawable(Color.RED);
        icon = ContextCompat.getDrawable(context, R.drawable.ic_menu_delete_white);
        iconMargin = (int) context.getResources().getDimension(R.dimen.fab_margin);
        initialized = true;
    }

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A null holder arrives when a selection ends, so there is no view to mark.
        if (viewHolder != null) {
            final View foregroundView = ((AccountAdapter.AccountViewHolder) viewHolder).cv;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Draws the overlay for the cv view alone, matching what onChildDraw translates.
        final View v = ((AccountAdapter.AccountViewHolder) viewHolder).cv;
        getDefaultUIUtil().onDrawOver(c, recyclerView, v, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Resets the cv view's translation and state once the gesture ends or is cancelled.
        final View v = ((AccountAdapter.AccountViewHolder) viewHolder).cv;
        getDefaultUIUtil().clearView(v);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Applies the dX offset to the cv view only, so the item itself stays put and its
        // uncovered area can be painted below.
        final View v = ((AccountAdapter.AccountViewHolder) viewHolder).cv;
        getDefaultUIUtil().onDraw(c, recyclerView, v, dX, dY, actionState, isCurrentlyActive);

        // draw red background and delete icon on left swipe
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            View itemView = viewHolder.itemView;
            // The holder is being removed, so nothing is drawn.
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (!initialized) {
                init(recyclerView.getContext());
            }

            // The left edge of the red strip follows the swipe. For example, with right 1080 and
            // dX -300, l = 1080 - 300 + 1 = 781. The cast below requires MarginLayoutParams on the
            // item.
            int l = itemView.getRight() + (int) dX+1;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            int m = params.leftMargin;
            // Clamps a swipe that runs past the item's left margin. For example, with dX -1200, l
            // is -119 and becomes leftMargin.
            if (l < m) l = m;

            background.setBounds(l, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(c);

            // Centres the icon vertically. For example, with top 200, bottom 400 and height 48,
            // iconTop = (600 - 48) / 2 = 276.
            int iconTop = (itemView.getTop() + itemView.getBottom() - icon.getIntrinsicHeight()) / 2;
            // Right-aligns the icon inset by iconMargin. For example, 1080 - 48 - 32 = 1000,
            // whatever the current swipe distance.
            int iconLeft = (itemView.getRight() - icon.getIntrinsicWidth() - iconMargin);
            icon.setBounds(iconLeft, iconTop, iconLeft + icon.getIntrinsicWidth(), iconTop + icon.getIntrinsicHeight());
            icon.draw(c);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts any drag target without changing adapter data.
        return true;
    }

    /**
     * The position passed in is the holder's adapter position at the moment the swipe completes.
     */
    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
