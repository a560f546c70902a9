/*
 * Shows transactions in a RecyclerView and reuses ListMovies as the row model. Each row is
 * inflated from item_list_new and shows the movie name, list type, quantity, stock price, total
 * and date as plain text. The adapter keeps the list reference it was given, so changes to that
 * list need a notify call before they appear.
 */
package com.stock.flickstock.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stock.flickstock.R;
import com.stock.flickstock.holder.ListMovies;

import java.util.List;

public class TransactionListAdapter extends RecyclerView.Adapter<TransactionListAdapter.ViewHolder> {

    private Context context;
    //we are storing all the items in a list
    private List<ListMovies> listSearchItesms;

    //getting the context and item list with constructor
    public TransactionListAdapter(List<ListMovies> superTran, Context context) {
        this.listSearchItesms = superTran;
        this.context = context;
    }

    /**
     * attachToRoot is false because RecyclerView adds the inflated row to the list itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_new, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //getting the item of the specified position
        ListMovies superHero = listSearchItesms.get(position);

        //binding the data with the viewholder views
        holder.moviename.setText(String.valueOf(superHero.getMovieName()));
        // The list type value is shown exactly as stored, without being mapped to a label.
        holder.movietype.setText(String.valueOf(superHero.getListtype()));
        holder.quantity.setText(String.valueOf(superHero.getQuantity()));
        holder.stockp.setText(String.valueOf(superHero.getStockPrice()));
        // The total column shows the item's getTotal_stock value; it is not computed from quantity
        // and price.
        holder.total.setText(String.valueOf(superHero.getTotal_stock()));
        holder.date.setText(String.valueOf(superHero.getDate()));
    }


    @Override
    public int getItemCount() {
        return listSearchItesms.size();
    }


    /**
     * Finds the six text views once per inflated row, so rebinding a recycled row only sets their
     * text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {


        TextView moviename, movietype, quantity, stockp, total, date;

        ViewHolder(View itemView) {
            super(itemView);
            moviename = (TextView) itemView.findViewById(R.id.moviename);
            movietype = (TextView) itemView.findViewById(R.id.movietype);
            quantity = (TextView) itemView.findViewById(R.id.quantity);
            stockp = (TextView) itemView.findViewById(R.id.stockp);
            total = (TextView) itemView.findViewById(R.id.total);
            date = (TextView) itemView.findViewById(R.id.date);

        }
    }
}
