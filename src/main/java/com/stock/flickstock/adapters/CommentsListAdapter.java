/*
 * Shows comments in a RecyclerView, one row per ListUsers item. Each row is inflated from
 * single_comments_list and filled with the user name, the comment text and the date. The adapter
 * keeps the list reference it was given rather than copying it, so the caller must change that
 * same list and then call a notify method to refresh the rows.
 */
package com.stock.flickstock.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stock.flickstock.R;
import com.stock.flickstock.holder.ListUsers;

import java.util.List;

public class CommentsListAdapter extends RecyclerView.Adapter<CommentsListAdapter.ViewHolder> {

    private Context context;
    //we are storing all the items in a list
    private List<ListUsers> listSearchItesms;

    //getting the context and item list with constructor
    public CommentsListAdapter(List<ListUsers> superTran, Context context) {
        this.listSearchItesms = superTran;
        this.context = context;
    }

    /**
     * RecyclerView calls this only when no recycled holder can be reused; attachToRoot is false
     * because RecyclerView attaches the row itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_comments_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //getting the item of the specified position
        ListUsers superHero = listSearchItesms.get(position);

        //binding the data with the viewholder views
        holder.TvUsername.setText(String.valueOf(superHero.getUserName()));
        // String.valueOf turns a null getter value into the text "null" instead of throwing.
        holder.TvComments.setText(String.valueOf(superHero.getComments()));
        holder.TvDate.setText(String.valueOf(superHero.getDate()));
    }


    @Override
    public int getItemCount() {
        return listSearchItesms.size();
    }


    /**
     * Looks up the three TextViews once per inflated row, so binding a recycled row does not
     * search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView TvUsername, TvComments, TvDate;

        ViewHolder(View itemView) {
            super(itemView);
            TvUsername = (TextView) itemView.findViewById(R.id.TvUsername);
            TvComments = (TextView) itemView.findViewById(R.id.TvComments);
            TvDate = (TextView) itemView.findViewById(R.id.TvDate);
        }
    }
}
