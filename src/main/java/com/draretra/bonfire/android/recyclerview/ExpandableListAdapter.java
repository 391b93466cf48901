/*
 * Feeds ParentItem groups and their FilterEntry children to the expandable RecyclerView. The
 * library's create and bind callbacks go to public helpers, which inflate the group_item or
 * child_item layout and bind a GroupViewHolder or ChildItemViewHolder. The adapter tracks one
 * selected entry; setSelected stores it and rebinds every row so the selector marker moves. Each
 * group holder gets the RecyclerView for its scrolling and animation timing, and each child holder
 * gets the listener for clicks.
 */
package com.draretra.bonfire.android.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.draretra.image.ImageLoader;
import com.draretra.bonfire.android.R;
import com.draretra.bonfire.effect.FilterEntry;

import java.util.List;

public class ExpandableListAdapter extends com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter {
    /**
     * Compared by reference when binding, so only this exact FilterEntry object is marked, never a
     * different but equal one; null marks no row.
     */
    protected FilterEntry selected = null;
    protected RecyclerView recyclerView;
    private ImageLoader imageLoader;
    private ChildItemViewHolder.Listener childListener;

    public ExpandableListAdapter(List<? extends com.bignerdranch.expandablerecyclerview.Model.ParentListItem> itemList, RecyclerView recyclerView, ImageLoader imageLoader, ChildItemViewHolder.Listener listener) {
        super(itemList);
        this.recyclerView = recyclerView;
        this.imageLoader = imageLoader;
        this.childListener = listener;
    }

    // Creates the view holder for a group row.
    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        return createParentViewHolder(parentViewGroup);
    }

    // Binds a group row.
    @Override
    public void onBindParentViewHolder(ParentViewHolder holder, int position, com.bignerdranch.expandablerecyclerview.Model.ParentListItem parentListItem) {
        bindParent((GroupViewHolder) holder, position, parentListItem);
    }

    // Binds a child row.
    @Override
    public void onBindChildViewHolder(com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder holder, int position, Object childListItem) {
        bindChild((ChildItemViewHolder) holder, position, childListItem);
    }

    public void bindChild(ChildItemViewHolder holder, int position, Object childListItem) {
        // The cast expects every child to be a FilterEntry, which is what ParentItem's child lists
        // hold.
        holder.bind((FilterEntry) childListItem, (childListItem == selected), imageLoader);
    }

    public void bindParent(GroupViewHolder holder, int position, com.bignerdranch.expandablerecyclerview.Model.ParentListItem parentListItem) {
        // Works only for parents built as ParentItem; any other ParentListItem type fails this
        // cast.
        holder.bind(((ParentItem)parentListItem).getGroup());
    }

    public void setSelected(FilterEntry selected) {
        this.selected = selected;
        // A full refresh is used because both the old and the new selected rows must be rebound,
        // and their positions are not tracked.
        notifyDataSetChanged();
    }

    // Creates the view holder for a child row.
    @Override
    public com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder onCreateChildViewHolder(ViewGroup parentViewGroup) {
        return createChildViewHolder(parentViewGroup);
    }

    public GroupViewHolder createParentViewHolder(ViewGroup parent) {
        View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item,
                parent, false);
        return new GroupViewHolder(groupView, this.recyclerView);
    }

    public ChildItemViewHolder createChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_item,
                parent, false);
        return new ChildItemViewHolder(view, childListener);
    }
}
