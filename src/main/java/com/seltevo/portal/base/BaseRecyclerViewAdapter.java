/*
 * Base adapter that keeps the context and an AppPreferences for subclasses. On its own it reports
 * zero items and returns no holder, so a subclass must override the item count, onCreateViewHolder
 * and onBindViewHolder together.
 */
package com.seltevo.portal.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevo.portal.utils.AppPreferences;

public class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected AppPreferences pref;

    public BaseRecyclerViewAdapter(Context mContext) {
        this.mContext = mContext;
        pref = new AppPreferences(mContext);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

}
