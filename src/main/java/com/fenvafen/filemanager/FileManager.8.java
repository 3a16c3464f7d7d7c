package com.fenvafen.filemanager;

import OLQ.CFileFolder;
import OLQ.CFileFolderEnvelop;
import OLQ.OLQUIInterface;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileManager extends ListActivity implements OLQUIInterface, PopupMenu.OnMenuItemClickListener {
    /**************************** multiline selection color (Blue) *********************************/
    private static final int COLOUR_SELECTION =  Color.argb(255, 2, 109, 236);
    private static final int COLOUR_CONNECTED_BG =  Color.argb(255, 254, 247, 228);
    private static final int COLOUR_LOCAL_BG =  Color.argb(255, 255, 255, 255);

    /**************************** multiline selection************************************************/
    private boolean m_multiMode = false;

    /**
     * These belong to the activity, not to one adapter, so every new FileListAdapter starts with
     * the last sort that was chosen.
     */
    private int m_sortType, m_sortOrder;

    /******************* Get current location i.e. Local or fenvafen *****************************/
    private boolean m_current_loc_local;

    /************************************ Adapter listing files, sortable by Name, Size, Date and type *********************************************************/
    public class FileListAdapter extends ArrayAdapter<int[]>  implements Filterable  {

        private final ItemFilter mFilter = new ItemFilter();
        private final ImageDownloader imageDownloader = new ImageDownloader();
        // Index array as per sort (when filter not set)
        private Integer m_SortArray[];
        // Index array as per filter (when filter set)
        private Integer m_SortArrayFiltered[];
        private int m_SortArrayFilteredCount;
        public final CFileFolderEnvelop m_env;

        // Associated Tab
        public int m_tabType;
        /**
         * Indexed by position in m_env.m_fs, not by row, so a checked entry stays checked through
         * sorting and filtering.
         */
        public boolean m_checked[];

        public FileListAdapter(final Context context, final int resource, final CFileFolderEnvelop env, int tabType) {
            super(context, resource);
            m_env = env;
            if(m_env != null){
                // A null path is replaced by "Drives" on the shared envelope itself, not on a
                // copy.
                if(m_env.m_path == null){ m_env.m_path = "Drives"; }
                int cnt = m_env.m_count;
                // Both index arrays start as the identity order 0..count-1 into m_env.m_fs. If the
                // envelope is null, they stay null and getCount() reports 0.
                m_SortArray = new Integer[cnt];
                m_SortArrayFiltered = new Integer[cnt];
                for(int i=0; i<cnt; i++) {
                    m_SortArray[i] = i;
                    m_SortArrayFiltered[i] = i;
                }
                m_SortArrayFilteredCount = cnt;
                this.m_tabType = tabType;
                m_checked = new boolean[m_SortArray.length];
                for(int i=0; i<m_SortArray.length; i++) m_checked[i] = false;
            }
            // -1 in either field falls back to name, ascending (21/25).
            if (m_sortType == -1 || m_sortOrder == -1) {
                m_sortType  = 21;
                m_sortOrder = 25;
            }
            sortListing(m_sortType, m_sortOrder);
        }

        /**
         * Arrays.asList is a view over the array, so sorting the list reorders the caller's array
         * in place. Collections.sort is stable, so entries that compare equal keep the order they
         * had before.
         */
        public void sort(Integer[] ar, Comparator<Integer> comparator) {
            final List<Integer> list = Arrays.asList(ar);
            Collections.sort(list, comparator);
        }

        private void sortListing(int type, int order) {
            // Sort list of Integers which represent index in m_env.m_fs
            // Sort types: 21 name, 22 date, 23 size, 24 type; sort orders: 25 ascending, 26 descending
            Comparator<Integer> comparator = new Comparator<Integer>() {
                @Override
                public int compare(Integer item1, Integer item2) {
                    // Descending order swaps the two operands instead of negating the result.
                    if (m_sortType == 21) {
                        String s1 = null, s2 = null;
                        if (m_sortOrder == 25) {
                            s1 = m_env.m_fs.get(item1).m_name;
                            s2 = m_env.m_fs.get(item2).m_name;
                        } else if (m_sortOrder == 26) {
                            s1 = m_env.m_fs.get(item2).m_name;
                            s2 = m_env.m_fs.get(item1).m_name;
                        }
                        return s1.compareToIgnoreCase(s2);
                    } else if (m_sortType == 22) {
                        Date d1 = null, d2 = null;

                        if (m_sortOrder == 25) {

                            d1 = m_env.m_fs.get(item1).m_date;
                            d2 = m_env.m_fs.get(item2).m_date;
                        } else if (m_sortOrder == 26) {
                            d1 = m_env.m_fs.get(item2).m_date;
                            d2 = m_env.m_fs.get(item1).m_date;
                        }
                        // If either date is null, the pair falls through to 0 and is treated as
                        // equal.
                        if ((d1 != null) && (d2 != null)) {
                            return d1.compareTo(d2);
                        }
                    } else if (m_sortType == 23) {
                        long l1 = 0, l2 = 0;
                        if (m_sortOrder == 25) {
                            l1 = m_env.m_fs.get(item1).m_Size;
                            l2 = m_env.m_fs.get(item2).m_Size;
                        } else if (m_sortOrder == 26) {
                            l1 = m_env.m_fs.get(item2).m_Size;
                            l2 = m_env.m_fs.get(item1).m_Size;
                        }
                        // Only the sign of the difference is used, reduced to -1, 0 or 1 for
                        // compare().
                        long l = l1 - l2;
                        if (l > 0) {
                            return 1;
                        } else if (l < 0) {
                            return -1;
                        } else if (l == 0) {
                            return 0;
                        }
                    } else if (m_sortType == 24) {
                        String s1 = null, s2 = null;
                        if (m_sortOrder == 25) {
                            s1 = FileExtn(m_env.m_fs.get(item1).m_name);
                            s2 = FileExtn(m_env.m_fs.get(item2).m_name);
                        } else if (m_sortOrder == 26) {
                            s1 = FileExtn(m_env.m_fs.get(item2).m_name);
                            s2 = FileExtn(m_env.m_fs.get(item1).m_name);
                        }
                        if ((s1 != null) && (s2 != null)) {
                            return s1.compareToIgnoreCase(s2);
                        }
                    }
                    return 0;
                }
            };

            // These must be stored before sorting, because the comparator reads the fields rather
            // than the parameters. They are stored even when there is no envelope, so the chosen
            // sort still applies to the next listing.
            m_sortType = type;
            m_sortOrder = order;
            if (m_env == null) return;

            // pos is the index of the first file. -1 means there are no files, so one sort covers
            // everything. Indices before pos are the non-file entries (folders and drives), and
            // indices from pos on are files. Because each group is sorted on its own, non-files
            // always stay ahead of files.
            int pos;

            // Folders come first, then files, each sorted separately
            if (((pos = SortByFolderFileFirst()) == -1) || 	(pos == m_SortArray.length)) {
                // All elements are either forders or files, sort all
                sort(m_SortArray, comparator);
                for (int i = 0; i < m_SortArray.length; i++) {
                    m_SortArrayFiltered[i] = m_SortArray[i];
                }
            } else {
                // Sort separately files and folders
                Integer sortArrayFiles[] = new Integer[pos];
                Integer sortArrayFolders[] = new Integer[m_SortArray.length - pos];

				/* Create two arrays representing files and folders */
                for (int i =0; i <m_SortArray.length; i++ ) {
                    if (i < pos) 	sortArrayFiles[i] = m_SortArray[i];
                    else 	sortArrayFolders[i-pos] = m_SortArray[i];
                }
				/* Sort arrays */
                sort(sortArrayFiles, comparator);
                sort(sortArrayFolders, comparator);
				/* Copy the sorted arrays back */
                for (int i =0; i <m_SortArray.length; i++ ) {
                    if (i < pos)  {
                        m_SortArray[i] = sortArrayFiles[i];
                        m_SortArrayFiltered[i] = sortArrayFiles[i];
                    } else {
                        m_SortArray[i] = sortArrayFolders[i-pos];
                        m_SortArrayFiltered[i] = sortArrayFolders[i-pos];
                    }
                }
            }
            // Resetting the count to the full array drops any active filter after a resort.
            m_SortArrayFilteredCount = m_SortArrayFiltered.length;
            // Tells the activity the list content changed so the rows are drawn in the new order.
            FileManager.this.onContentChanged();
        }

        /**
         * Moves every non-file entry ahead of files and resets the filtered view to the full
         * sorted list. Entries with a null type compare as equal to everything.
         */
        private int SortByFolderFileFirst() {
            // Move non-files before files; returns the index of the first file, or -1 if there is none
            Comparator<Integer> comparator = new Comparator<Integer>() {
                @Override
                public int compare(Integer item1, Integer item2) {
                    CFileFolder.FileFolderEnum f1 = m_env.m_fs.get(item1).m_type;
                    CFileFolder.FileFolderEnum f2 = m_env.m_fs.get(item2).m_type;
                    if ((f1 != null) && (f2 != null))
                    {
                        if (!f1.equals(CFileFolder.FileFolderEnum.FFE_FILE) && f2.equals(CFileFolder.FileFolderEnum.FFE_FILE) )
                            return -1;
                        else if (f1.equals(CFileFolder.FileFolderEnum.FFE_FILE) && !f2.equals(CFileFolder.FileFolderEnum.FFE_FILE) )
                            return 1;
                    }
                    return 0;
                }
            };

            sort(m_SortArray, comparator);

            int sz = m_env.m_count;
            for(int i=0; i<sz; i++) {
                m_SortArrayFiltered[i] = m_SortArray[i];
            }
            m_SortArrayFilteredCount = sz;

            int fileIndex = -1;
            for(int i=0; i<m_SortArray.length; i++) {
                // A null type is never counted as a file, so it cannot mark the start of the file
                // block.
                if (	(m_env.m_fs.get(m_SortArray[i]).m_type != null)	&&	(m_env.m_fs.get(m_SortArray[i]).m_type.equals(CFileFolder.FileFolderEnum.FFE_FILE)) ) {
                    fileIndex = i;
                    break;
                }
            }
            return fileIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Rows are recycled. That is why every branch below sets the background and checkbox
            // state explicitly, so nothing is left over from an earlier row.
            if (v == null) {
                final LayoutInflater vi =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.simplerow, null);
            }

            // Any exception while filling a row is swallowed, and the view is returned partly
            // filled.
            try {
                ImageView ivCheckbox = (ImageView) v.findViewById(R.id.check);
                ImageView ivImage =  (ImageView) v.findViewById(R.id.icon);

                TextView tvL1 = (TextView) v.findViewById(R.id.rowTextViewOfMainUi);
                TextView tvTyp = (TextView) v.findViewById(R.id.bttypeOfMainUi);
                TextView tvSz = (TextView) v.findViewById(R.id.btsizeOfMainUi);
                TextView tvDt = (TextView) v.findViewById(R.id.btdateOfMainUi);

         /* Set for all text views */
                tvL1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvL1.setSingleLine(true);
                tvTyp.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvTyp.setSingleLine(true);
                tvSz.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvSz.setSingleLine(true);
                tvDt.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvDt.setSingleLine(true);


                // Only tab type 2 fills in the row. For any other tab, an inflated or recycled
                // view is returned as it is.
                if (m_tabType == 2){


                    // The list background shows whether the listing comes from FFEET_FENVAFEN or
                    // from a local source.
                    if(m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                        getListView().setCacheColorHint(COLOUR_CONNECTED_BG);
                        getListView().setBackgroundColor(COLOUR_CONNECTED_BG);
                    } else {
                        getListView().setCacheColorHint(COLOUR_LOCAL_BG);
                        getListView().setBackgroundColor(COLOUR_LOCAL_BG);
                    }
                    if(m_multiMode) {
                        ivCheckbox.setVisibility(View.VISIBLE);
                        // The row position is mapped through the filtered index to reach the
                        // entry's checked flag.
                        if (((FileListAdapter) getListAdapter()).m_checked[m_SortArrayFiltered[position]]) {
                            ivCheckbox.setImageResource(R.drawable.selected);
                        v.setBackgroundColor(COLOUR_SELECTION);
                        } else {
                            ivCheckbox.setImageResource(R.drawable.unselected);
                            v.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } else {
                        ivCheckbox.setVisibility(View.GONE);
                        if (((FileListAdapter) getListAdapter()).m_checked[m_SortArrayFiltered[position]]) {
                            v.setBackgroundColor(COLOUR_SELECTION);
                        } else {
                            v.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    PerformFolderListing(position, tvL1, tvTyp, tvSz, tvDt, ivImage, ivCheckbox);
                }
            } catch (Exception e) {
            }

            return v;
        }

        @Override
        public int getCount() {
            if(m_env!=null) {
                return m_SortArrayFilteredCount;
            } else {
                return 0;
            }
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        private void PerformFolderListing(int position, TextView tvL1, TextView tvL2, TextView tvL3, TextView tvL4, ImageView ivImage1, ImageView ivImage2) {


            if (tvL1 != null) {
                tvL1.setText(m_env.m_fs.get(m_SortArrayFiltered[position]).m_name);
            }

            if (tvL2 != null) {
                if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_FILE)) {
                    String filename = m_env.m_fs.get(m_SortArrayFiltered[position]).m_name;
                    String type = TypeOfFile(filename);
                    // An empty type string clears the text rather than showing an empty label.
                    if(type.equals("")) {
                        tvL2.setText(null);
                    }else {
                        tvL2.setText(type);
                    }

                    long size = m_env.m_fs.get(m_SortArrayFiltered[position]).m_Size;
                    DecimalFormat df = new DecimalFormat();
                    df.setMinimumFractionDigits(0);
                    df.setMaximumFractionDigits(2);
                    float s = size;
                    // Bytes and KB are shown as whole numbers, while MB and GB keep up to two
                    // decimals. For example, 1536 bytes shows as "1 KB", because 1.5 is truncated
                    // by the int cast, and 3670016 bytes shows as "3.5 MB". 1024*1024*1024 is
                    // 1073741824, which still fits in an int.
                    if (s < 1024) {
                        tvL3.setText(df.format((int) size) + " Bytes");
                    } else if (s >= 1024 && s < 1024 * 1024) {
                        tvL3.setText(df.format((int) (s / 1024)) + " KB");
                    } else if (s >= (1024 * 1024) && s < (1024 * 1024 * 1024)) {
                        tvL3.setText(df.format(s / (1024 * 1024)) + " MB");
                    } else {
                        tvL3.setText(df.format(s / (1024 * 1024 * 1024)) + " GB");
                    }
                    Date mod_date = m_env.m_fs.get(m_SortArrayFiltered[position]).m_date;
                    tvL4.setText(dateformat(mod_date));
                } else {
                    // Non-file entries have no type, size or date, so those fields are cleared.
                    tvL2.setText(null);
                    tvL3.setText(null);
                    tvL4.setText(null);
                }
            }
            if (ivImage1 != null) {
                if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_FILE)) {
                    String filename = m_env.m_fs.get(m_SortArrayFiltered[position]).m_name;
                    String type = TypeOfFile(filename);
                    if(type.equalsIgnoreCase("Image File")) {
                        ivImage1.setImageResource(R.drawable.type_image);
                        // A thumbnail is only loaded when the current location is local. Otherwise
                        // the generic image icon set above stays in place.
                        if (m_current_loc_local){
                            // The path is built from the current list adapter's envelope path
                            // joined with the file name by "/".
                            String path = ((FileListAdapter) getListAdapter()).m_env.m_path + "/" + filename;
                            imageDownloader.download(path,ivImage1);
                        }
                    }else if(type.equalsIgnoreCase("PDF File")) {
                        ivImage1.setImageResource(R.drawable.type_pdf);
                    }else if(type.equalsIgnoreCase("ZIP File")) {
                        ivImage1.setImageResource(R.drawable.type_zip);
                    }else if(type.equalsIgnoreCase("Text File")) {
                        ivImage1.setImageResource(R.drawable.type_txt);
                    }else if(type.equalsIgnoreCase("RTF File")) {
                        ivImage1.setImageResource(R.drawable.type_rtf);
                    }else if(type.equalsIgnoreCase("Word File")) {
                        ivImage1.setImageResource(R.drawable.type_doc);
                    }else if(type.equalsIgnoreCase("PowerPoint File")) {
                        ivImage1.setImageResource(R.drawable.type_ppt);
                    }else if(type.equalsIgnoreCase("Excel File")) {
                        ivImage1.setImageResource(R.drawable.type_xls);
                    }else {
                        ivImage1.setImageResource(R.drawable.type_file);
                    }
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_FOLDER)) {
                    ivImage1.setImageResource(R.drawable.folder);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_FLOPPYDRIVE)) {
                    ivImage1.setImageResource(R.drawable.floppy_drive);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_CDDRIVE)) {
                    ivImage1.setImageResource(R.drawable.cd_drive);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_HARDDRIVE)) {
                    ivImage1.setImageResource(R.drawable.hard_disc);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FEE_NETWORKDRIVE)) {
                    // Unknown drives and root-list entries reuse the hard disc icon. A type that
                    // matches no branch keeps whatever icon the recycled view already had.
                    ivImage1.setImageResource(R.drawable.network_drive);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FEE_UNKNOWNDRIVE)) {
                    ivImage1.setImageResource(R.drawable.hard_disc);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FEE_ROOTLIST)) {
                    ivImage1.setImageResource(R.drawable.hard_disc);
                }
            }
        }

        /**
         * Filters by case-insensitive substring of the entry name. An empty constraint matches
         * every entry.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, so the adapter's index arrays are only replaced on the UI thread.
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                int n = m_SortArray.length;
                // Sized for the worst case where everything matches. Only the first count slots
                // are filled, and getCount() stops there, so the trailing nulls are never read.
                Integer tempList[] = new Integer[n];

                int count = 0;
                // Walks the sorted index array, so the matches keep the current sort order.
                for (Integer i: m_SortArray) {
                    String filterableString = m_env.m_fs.get(i).m_name;
                    if (filterableString.toLowerCase().contains(filterString)) {
                        tempList[count++] = i;
                    }
                }
                results.values = tempList;
                results.count = count;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the filtered view changes. m_SortArray keeps the full sorted order for
                // later filters and sorts.
                m_SortArrayFiltered = (Integer[])results.values;
                m_SortArrayFilteredCount = results.count;
                FileListAdapter.this.notifyDataSetChanged();
            }

        }
    }
}
