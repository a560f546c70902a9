/*
 * Shows a ranked list of users in a RecyclerView. Each row is inflated from single_user_list and
 * shows a rank number, the user name, the city and the points. The rank comes from the row's
 * position rather than from the item, so the order of the given list alone decides who appears
 * first.
 */
package com.stock.flickstock.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stock.flickstock.R;
import com.stock.flickstock.helper.SessionManagement;
import com.stock.flickstock.holder.ListUsers;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    private Context context;
    //we are storing all the items in a list
    private List<ListUsers> listSearchItesms;
    String movieName, moviePrice, movieProducer, movieActor, movieDirector, movieTotalStock, movieDate, movieGener;
    private ProgressDialog progressDialog;
    SessionManagement sessionManagement;
    private String userId, movieId;
    int position;


    //getting the context and item list with constructor
    public UserListAdapter(List<ListUsers> superTran, Context context) {
        this.listSearchItesms = superTran;
        this.context = context;
    }


    /**
     * attachToRoot is false because RecyclerView attaches the row when it lays it out.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_user_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }


    /**
     * The rank is position + 1, so the first item shows 1 and the tenth shows 10; it follows list
     * order, not the points value.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //getting the item of the specified position
        ListUsers superHero = listSearchItesms.get(position);

        //binding the data with the viewholder views
        holder.TvNo.setText(String.valueOf(position + 1));
        holder.TvUsername.setText(String.valueOf(superHero.getUserName()));
        holder.TvCity.setText(String.valueOf(superHero.getCity()));
        // String.valueOf shows points as text; a null object value appears as "null".
        holder.TvPoints.setText(String.valueOf(superHero.getPoints()));
    }


    @Override
    public int getItemCount() {
        return listSearchItesms.size();
    }


    /**
     * Caches the four TextViews of a row so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView TvNo, TvUsername, TvCity, TvPoints;

        ViewHolder(View itemView) {
            super(itemView);
            TvNo = (TextView) itemView.findViewById(R.id.TvNo);
            TvUsername = (TextView) itemView.findViewById(R.id.TvUsername);
            TvCity = (TextView) itemView.findViewById(R.id.TvCity);
            TvPoints = (TextView) itemView.findViewById(R.id.TvPoints);
        }
    }
}
