/*
 * Shows a list of Pair entries as dialog rows, each titled with the pair's second value and
 * followed by two fixed status labels. The view holder attaches its click listener when it is
 * created. A tap closes the dialog, looks up the tapped pair, and hands its first and second
 * values, in that order, as a two-element list to the callback's SubSourceOperation. The list
 * given to the constructor is stored by reference, so later changes the caller makes to it appear
 * on the next bind.
 */
package com.fenvafen.filemanager;

import OLQ.AlbumSourceInterface;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AdapterSelectDialogMoveViwedMode extends RecyclerView.Adapter<AdapterSelectDialogMoveViwedMode.MyViewHolder>{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the adapter position of the most recently tapped row, and stays at -1 until the first
     * tap.
     */
    private int selectedPosition = -1;
    private Dialog m_dlg = null;
    private AlbumSourceInterface m_callback = null;

    /**
     * This is a raw Pair list whose first values are read as album names and second values as
     * folder paths; both are cast to String, so any other element type throws ClassCastException
     * on bind or click.
     */
    private ArrayList<Pair> myItemNameList;

    public AdapterSelectDialogMoveViwedMode(Context ctx,
                                  Dialog dlg,
                                  AlbumSourceInterface callback,
                                  ArrayList data){
        context = ctx;
        m_dlg = dlg;
        m_callback = callback;
        inflater = LayoutInflater.from(ctx);
        this.myItemNameList = data;
    }

    @Override
    public AdapterSelectDialogMoveViwedMode.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {   View view = inflater.inflate(R.layout.select_dialog_row_move_viewed_mode, parent, false);
        AdapterSelectDialogMoveViwedMode.MyViewHolder holder = new AdapterSelectDialogMoveViwedMode.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdapterSelectDialogMoveViwedMode.MyViewHolder holder, int position)
    {
        holder.cardView.setBackgroundColor(Color.TRANSPARENT);

        String usr_folder = (String) (myItemNameList.get(position).second);
        holder.name.setText(usr_folder);
        // Both labels get the same fixed text for every row; only the title comes from the bound
        // pair.
        holder.countNewItems.setText("5 new items");
        holder.infoViewedItems.setText("15 viewed items");
    }
    @Override
    public int getItemCount(){
        // The row count follows the list size, so an empty list yields a dialog with no rows.
        return myItemNameList.size();}

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView name = null;
        CardView cardView = null;
        TextView countNewItems = null;
        TextView infoViewedItems = null;

        public MyViewHolder(View itemView)
        {   super(itemView);

            name = (TextView) itemView.findViewById(R.id.user_folder_name);
            cardView = (CardView) itemView.findViewById(R.id.card_view_mvm);
            countNewItems = (TextView) itemView.findViewById(R.id.count_new_items);
            infoViewedItems = (TextView) itemView.findViewById(R.id.info_viewed_items);
            // The listener is set once per holder, not once per bind, so it finds the pair from
            // the holder's adapter position at the moment of the tap, not from the position the
            // holder was created for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the callback runs, so the callback executes with
                    // the dialog already gone.
                    m_dlg.dismiss();

                    selectedPosition = getAdapterPosition();
                    String album_name= (String) (myItemNameList.get(selectedPosition).first);
                    String folderpath = (String) (myItemNameList.get(selectedPosition).second);
                    Log.d("REC", "Test4: " + album_name);

                    // With no callback, a tap only closes the dialog.
                    if(m_callback != null) {
                        // Index 0 is the album name and index 1 the folder path; for example,
                        // Pair("Trips", "/sdcard/DCIM/Trips") arrives as ["Trips",
                        // "/sdcard/DCIM/Trips"].
                        ArrayList<Object> inVal = new ArrayList<Object>();
                        inVal.add(album_name);
                        inVal.add(folderpath);
                        m_callback.SubSourceOperation(inVal);
                    }
                }
            });
        }
    }
}
