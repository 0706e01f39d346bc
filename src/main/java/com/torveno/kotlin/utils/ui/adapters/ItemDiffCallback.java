/*
 * Diffs two item lists for a RecyclerView adapter by plain equality. Identity and content checks
 * share the same equals test, so an unequal item counts as removed and inserted rather than
 * updated in place.
 */
package com.torveno.kotlin.utils.ui.adapters;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Generic DiffUtil callback to be used with a RecyclerView.Adapter
 * @constructor oldItems the previous list of ITEMs
 * @property newItems the new list of ITEMs
 */
public final class ItemDiffCallback<ITEM> extends DiffUtil.Callback {

    private final List<ITEM> oldItems;
    private final List<ITEM> newItems;

    @Override
    public int getNewListSize() {
        return this.newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Intrinsics.areEqual is a null-safe equals, so null entries are allowed and two nulls
        // match.
        return Intrinsics.areEqual(this.oldItems.get(oldItemPosition), this.newItems.get(newItemPosition));
    }

    @Override
    public int getOldListSize() {
        return this.oldItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return Intrinsics.areEqual(this.oldItems.get(oldItemPosition), this.newItems.get(newItemPosition));
    }

    public ItemDiffCallback(List<? extends ITEM> oldItems, List<? extends ITEM> newItems) {
        super();
        // The raw casts widen List<? extends ITEM> to List<ITEM>; the lists are only read and kept
        // by reference, so changing them before the diff runs changes its result.
        this.oldItems = (List)oldItems;
        this.newItems = (List)newItems;
    }
}
