/*
 * Stand-in for com.commonsware.cwac.merge.MergeAdapter (CWAC MergeAdapter). This is NOT the real
 * library, which no package registry serves. It holds just the members that its only caller,
 * ReactionBalancerFragment.ReactionAdapter, and Android's ListView use.
 *
 * It is a working ListAdapter that shows its pieces one after the other. A piece is either a
 * single View (addView) or a whole ListAdapter (addAdapter).
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
    /** One piece of the merged list: either a single view or an adapter, never both. */
    private static class Piece {
        View view;
        ListAdapter adapter;
        /** For an adapter piece: what is added to its own view types, so they never collide. */
        int typeOffset;

        int getCount() {
            return adapter != null ? adapter.getCount() : 1;
        }
    }

    /** Where a merged position falls: the piece and the position inside it. */
    private static class Location {
        final Piece piece;
        final int local;

        Location(Piece piece, int local) {
            this.piece = piece;
            this.local = local;
        }
    }

    private final List<Piece> mPieces = new ArrayList<Piece>();
    /** Sum of the view type counts of the adapters added so far. */
    private int mTypeCount = 0;

    /**
     * Forwards a piece's own change notices, so that the ListView showing this adapter learns
     * about them too.
     */
    private final DataSetObserver mPieceObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    /** Appends a single row showing the given view. The row is not enabled (not clickable). */
    public void addView(View view) {
        Piece piece = new Piece();
        piece.view = view;
        mPieces.add(piece);
        notifyDataSetChanged();
    }

    /** Appends all the rows of the given adapter, which keeps its own views and view types. */
    public void addAdapter(ListAdapter adapter) {
        Piece piece = new Piece();
        piece.adapter = adapter;
        piece.typeOffset = mTypeCount;
        mTypeCount += adapter.getViewTypeCount();
        adapter.registerDataSetObserver(mPieceObserver);
        mPieces.add(piece);
        notifyDataSetChanged();
    }

    /** Finds the piece holding the merged position, or throws if the position is out of range. */
    private Location locate(int position) {
        int start = 0;
        for (Piece piece : mPieces) {
            int count = piece.getCount();
            if (position >= start && position < start + count)
                return new Location(piece, position - start);
            start += count;
        }
        throw new IndexOutOfBoundsException("Position " + position + " of " + start);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : mPieces)
            count += piece.getCount();
        return count;
    }

    /** The item of the piece's adapter, or the view itself for a single-view row. */
    @Override
    public Object getItem(int position) {
        Location at = locate(position);
        if (at.piece.adapter != null)
            return at.piece.adapter.getItem(at.local);
        return at.piece.view;
    }

    /** The id from the piece's adapter, or the merged position for a single-view row. */
    @Override
    public long getItemId(int position) {
        Location at = locate(position);
        if (at.piece.adapter != null)
            return at.piece.adapter.getItemId(at.local);
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Location at = locate(position);
        if (at.piece.adapter != null)
            return at.piece.adapter.getView(at.local, convertView, parent);
        // A single view is never recycled (see getItemViewType), so convertView is not used.
        return at.piece.view;
    }

    /**
     * Every adapter's types plus one more slot. Single-view rows use no slot (they are never
     * recycled); the extra one keeps the count at least 1, as ListView requires.
     */
    @Override
    public int getViewTypeCount() {
        return mTypeCount + 1;
    }

    /**
     * An adapter row gets its adapter's type moved by that adapter's offset, so two adapters'
     * layouts never share a recycling slot. A single-view row is left out of recycling, since each
     * such view belongs to one row only.
     */
    @Override
    public int getItemViewType(int position) {
        Location at = locate(position);
        if (at.piece.adapter != null) {
            int type = at.piece.adapter.getItemViewType(at.local);
            if (type == AdapterView.ITEM_VIEW_TYPE_IGNORE)
                return type;
            return at.piece.typeOffset + type;
        }
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** As the piece's adapter says; a single-view row is not enabled. */
    @Override
    public boolean isEnabled(int position) {
        Location at = locate(position);
        if (at.piece.adapter != null)
            return at.piece.adapter.isEnabled(at.local);
        return false;
    }
}
