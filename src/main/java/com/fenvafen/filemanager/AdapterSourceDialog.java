/*
 * Shows the available sources in a dialog, one row per SelectSourceNameWithPath, labelled with its
 * selectSourceName and checked only when its active flag is set. A tap passes that entry's source
 * and sub-source indices to the AlbumSourceManager's SetCurrentSourceTrigger and then asks the
 * manager to dismiss the popup. Unlike the Pair-based dialog adapters, this one holds no dialog or
 * callback; the manager does both the selection and the closing.
 */
package com.fenvafen.filemanager;

import OLQ.AlbumSourceManager;
import OLQ.SelectSourceNameWithPath;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AdapterSourceDialog extends RecyclerView.Adapter<AdapterSourceDialog.MyViewHolder>{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each entry supplies the row label, the active flag that drives the checkbox, and the
     * source/sub-source index pair sent on tap.
     */
    private ArrayList<SelectSourceNameWithPath> myItemList;
    private AlbumSourceManager m_srcMgr = null;

    public AdapterSourceDialog(Context ctx,
                               AlbumSourceManager srcMgr,
                               ArrayList<SelectSourceNameWithPath> data){
        context = ctx;
        m_srcMgr = srcMgr;
        inflater = LayoutInflater.from(ctx);
        this.myItemList = data;
    }

    @Override
    public AdapterSourceDialog.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {   View view = inflater.inflate(R.layout.source_dialog_row, parent, false);
        AdapterSourceDialog.MyViewHolder holder = new AdapterSourceDialog.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdapterSourceDialog.MyViewHolder holder, int position)
    {
        // The checkbox is shown and checked for the active entry, hidden and cleared otherwise.
        if(myItemList.get(position).active){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(true);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space in the layout, so active and
            // inactive rows take the same room.
            holder.checkBox.setVisibility(View.INVISIBLE);
            // Clearing the check matters because holders are recycled; a holder that last showed
            // the active row would otherwise keep its checked state.
            holder.checkBox.setChecked(false);
        }
        holder.cardView.setBackgroundColor(Color.TRANSPARENT);
        String usr_folder = myItemList.get(position).selectSourceName;
        holder.name.setText(usr_folder);
    }
    @Override
    public int getItemCount(){
        // One row per list entry; an empty list shows an empty dialog.
        return myItemList.size();}

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView name = null;
        CardView cardView = null;
        CheckBox checkBox = null;

        public MyViewHolder(View itemView)
        {   super(itemView);

            name = (TextView) itemView.findViewById(R.id.textViewSelectSource);
            cardView = (CardView) itemView.findViewById(R.id.card_view_ss);
            checkBox = (CheckBox) itemView.findViewById(R.id.select_source_checkbox);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("REC", "Test3");
                    // The position is read at tap time because the listener is bound once per
                    // holder, not once per item.
                    int index = getAdapterPosition();
                    // This redraws every row from the current active flags. The adapter never
                    // changes any flag itself, so the checkboxes show whatever the list holds when
                    // the rows are rebound.
                    notifyDataSetChanged();

                    int srcIndex = myItemList.get(index).selectSourceIndex;
                    int subSrcIndex = myItemList.get(index).selectSubSourceIndex;
                    // The new source is set before the popup is dismissed, so the manager receives
                    // the selection while the dialog is still open.
                    m_srcMgr.SetCurrentSourceTrigger(srcIndex, subSrcIndex);
                    m_srcMgr.DismissPopupDialog();
                }
            });
        }
    }

}
