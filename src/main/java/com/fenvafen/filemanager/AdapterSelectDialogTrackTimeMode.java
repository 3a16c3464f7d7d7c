/*
 * Lists Pair entries in a dialog, one row per pair, titled with the pair's second value. A tap on
 * a row closes the dialog and passes the pair's first and second values, as a two-element list, to
 * the callback's SubSourceOperation. The click listener is installed once per view holder and
 * resolves the tapped item from the holder's adapter position at tap time. The data list is kept
 * by reference rather than copied.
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

public class AdapterSelectDialogTrackTimeMode extends RecyclerView.Adapter<AdapterSelectDialogTrackTimeMode.MyViewHolder>{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Set to the adapter position of each tapped row; it stays -1 until a row is tapped.
     */
    private int selectedPosition = -1;
    private Dialog m_dlg = null;
    private AlbumSourceInterface m_callback = null;

    /**
     * First values are treated as album names and second values as folder paths, and both are cast
     * to String when read.
     */
    private ArrayList<Pair> myItemNameList;

    public AdapterSelectDialogTrackTimeMode(Context ctx,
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
    public AdapterSelectDialogTrackTimeMode.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {   View view = inflater.inflate(R.layout.select_dialog_row_track_time_mode, parent, false);
        AdapterSelectDialogTrackTimeMode.MyViewHolder holder = new AdapterSelectDialogTrackTimeMode.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdapterSelectDialogTrackTimeMode.MyViewHolder holder, int position)
    {
        // Every row gets a transparent card background, whatever its position.
        holder.cardView.setBackgroundColor(Color.TRANSPARENT);

        String usr_folder = (String) (myItemNameList.get(position).second);
        holder.name.setText(usr_folder);
    }
    @Override
    public int getItemCount(){
        // The row count tracks the list size; an empty list shows no rows.
        return myItemNameList.size();}

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView name = null;
        CardView cardView = null;

        public MyViewHolder(View itemView)
        {   super(itemView);

            name = (TextView) itemView.findViewById(R.id.textViewRow);
            cardView = (CardView) itemView.findViewById(R.id.card_view_ttm);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, so the callback below runs after the dialog
                    // has closed.
                    m_dlg.dismiss();

                    selectedPosition = getAdapterPosition();
                    String album_name= (String) (myItemNameList.get(selectedPosition).first);
                    String folderpath = (String) (myItemNameList.get(selectedPosition).second);
                    Log.d("REC", "Test3: " + album_name);

                    // Without a callback, tapping a row just closes the dialog.
                    if(m_callback != null) {
                        // The list order is fixed at album name, then folder path; for example,
                        // Pair("Work", "/sdcard/Work") becomes ["Work", "/sdcard/Work"].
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
