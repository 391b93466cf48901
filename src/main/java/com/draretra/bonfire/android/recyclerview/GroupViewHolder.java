package com.draretra.bonfire.android.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.draretra.bonfire.android.R;
import com.draretra.bonfire.effect.IconItem;

public class GroupViewHolder extends ParentViewHolder {
    protected TextView titleView;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    public GroupViewHolder(View groupView, RecyclerView recyclerView) {
        super(groupView);
        this.recyclerView = recyclerView;
        // The cast assumes the RecyclerView uses a LinearLayoutManager. Any other manager throws
        // ClassCastException when the holder is built.
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        titleView = (TextView) groupView.findViewById(android.R.id.text1);
    }

    public void bind(IconItem group) {
        titleView.setText(group.label);
    }

    // Expands with the expand duration, then scrolls this row a third of its width in.
    @Override
    protected void expandView() {
        // Set ahead of super.expandView() so the expand runs with this duration rather than one left by an
        // earlier collapse on the same animator.
        recyclerView.getItemAnimator().setMoveDuration(itemView.getContext().getResources().getInteger(R.integer.list_expand_duration));
        super.expandView();
        // Integer division: a 900-pixel row gives an offset of 300, and a 1000-pixel row gives
        // 333.
        final int widthOffset = itemView.getWidth() / 3;
        layoutManager.scrollToPositionWithOffset(getAdapterPosition(), widthOffset);
    }

    // Collapses with the collapse duration.
    @Override
    protected void collapseView() {
        recyclerView.getItemAnimator().setMoveDuration(itemView.getContext().getResources().getInteger(R.integer.list_collapse_duration));
        super.collapseView();
    }
}
