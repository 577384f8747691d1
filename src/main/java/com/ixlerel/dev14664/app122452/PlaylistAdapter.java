/*
 * Binds each row from the current Playlist by row index, so adapter positions equal playlist row
 * indexes and the listeners receive those indexes. Every row holder registers itself as both click
 * and context-menu listener. After a click the whole list is rebound, so the activated row follows
 * whatever current index the listener set. setPlaylist swaps the source and rebinds everything.
 */
package com.ixlerel.dev14664.app122452;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lists a playlist's tracks, one row (the row layout's TextView) per track with its title; the
 * current track's row is activated. A tap plays through the click listener, and a long press
 * opens the row's context menu, filled by the context-menu listener.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnContextMenuListener {
        void onCreateContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final OnItemClickListener clickListener;
    private final OnContextMenuListener contextMenuListener;
    private final int rowLayoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, OnItemClickListener clickListener, OnContextMenuListener contextMenuListener,
                           Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // Null while there is no playlist; out-of-range positions also give null through
        // Playlist.getItem.
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        // Zero rows while there is no playlist, so onBindViewHolder is not reached then.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, leaving it to the RecyclerView to add the view.
        return new RowHolder(inflater.inflate(rowLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ((TextView) holder.itemView).setText(playlist.getItem(position).title);
        // Only the row whose index is the playlist's current index is activated; isIndexPlaying is
        // false for every row when there is none.
        holder.itemView.setActivated(playlist.isIndexPlaying(position));
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

        RowHolder(View row) {
            super(row);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects any moves since the row was
            // bound.
            clickListener.onItemClick(getAdapterPosition());
            // The click selects the track, so the marked row changes.
            notifyDataSetChanged();
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Like onClick, passes the row's position as read when the menu opens.
            contextMenuListener.onCreateContextMenu(menu, getAdapterPosition());
        }
    }
}
