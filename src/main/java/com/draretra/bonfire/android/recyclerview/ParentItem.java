/*
 * Pairs one IconItem group header with its list of FilterEntry children, the shape the expandable
 * adapter reads. getChildItemList returns the stored list itself rather than a copy, so later
 * edits to it reach the adapter; every group starts collapsed.
 */
package com.draretra.bonfire.android.recyclerview;

import com.draretra.bonfire.effect.FilterEntry;
import com.draretra.bonfire.effect.IconItem;

import java.util.ArrayList;
import java.util.List;

public class ParentItem implements com.bignerdranch.expandablerecyclerview.Model.ParentListItem {
    private ArrayList<FilterEntry> children;
    private IconItem group;

    public ParentItem(IconItem group, ArrayList<FilterEntry> children) {
        this.children = children;
        this.group = group;
    }

    // Child entries listed under this group.
    @Override
    public List getChildItemList() {
        return getChildren();
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public ArrayList<FilterEntry> getChildren() {
        return children;
    }

    public IconItem getGroup() {
        return this.group;
    }
}
