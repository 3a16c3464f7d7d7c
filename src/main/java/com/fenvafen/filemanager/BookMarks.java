/*
 * Shows the bookmarks stored for one machine id in CCommonData.m_DBMgr and returns the chosen path
 * to the hosting tab activity. When CCommonData.m_remoteSideTab is set, fixed folder rows come
 * before the bookmarks. update() reloads the list from the database and installs a new adapter; it
 * runs on create, on resume and after a deletion. A long press on a bookmark row stores its text
 * in m_item and opens a popup whose only item, Delete, removes that text and writes the list back.
 * The adapter, the long-click handler and the click handler all map a row position to a bookmark
 * index by subtracting the fixed-row count (6, or 5 when m_osXP is true).
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import java.util.ArrayList;

public class BookMarks extends ListActivity implements OnMenuItemClickListener {

    private FileListAdapter m_adapter = null;
    private ArrayList<String> m_AllBkMrkItemsArray = null;
    private ListView m_listView = null;
    /**
     * Text of the bookmark last long-pressed; onMenuItemClick deletes by value, so among equal
     * strings only the first is removed.
     */
    private String m_item = null;
    private static final int BKMP_DELETE = 0;
    private String m_machineid;
    /**
     * True when CCommonData.m_versionOS is below 6 and not 0. It selects five fixed rows with the
     * alternate folder names instead of six.
     */
    private boolean m_osXP = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bkmrks_history_lv);
        m_listView = (ListView) findViewById(android.R.id.list);
        m_listView.setOnItemLongClickListener(onLongClick);
        if(CCommonData.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Log.d("BKMRK", "m_versionOS = " + CCommonData.m_versionOS);
        m_osXP =  CCommonData.m_versionOS < 6 && CCommonData.m_versionOS != 0;
        update();



    }

    /**
     * Reloads from the database and rebuilds the adapter each time the activity resumes.
     */
    protected void onResume() {
        super.onResume();
        update();
    }


    /**
     * Turns the row position into a bookmark index by removing the fixed-row offset. A fixed row
     * neither sets m_item nor opens the menu. Example: with six fixed rows, position 7 selects
     * bookmark 1.
     */
    private final OnItemLongClickListener onLongClick = new OnItemLongClickListener() {

        public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
                                       long id) {

            View row = (View) v;
            // Returning true consumes the long press, so no ordinary item click follows it.
            if (row == null || pos == -1) {
                return true;
            }

            if (CCommonData.m_remoteSideTab) {
                if (!m_osXP) {
                    if (pos >= 6) {
                        m_item = m_AllBkMrkItemsArray.get(pos - 6);
                    }
                } else {
                    if (pos >= 5) {
                        m_item = m_AllBkMrkItemsArray.get(pos - 5);
                    }
                }
            } else {
                m_item = m_AllBkMrkItemsArray.get(pos);
            }


            if (CCommonData.m_remoteSideTab) {
                if (!m_osXP) {
                    if (pos >= 6) {
                        ToOpenPopupMenu(v);
                    }
                } else {
                    if (pos >= 5) {
                        ToOpenPopupMenu(v);
                    }
                }

            } else {
                // Without the remote tab every position is a bookmark, so the menu opens whenever
                // the list is not empty.
                if (m_AllBkMrkItemsArray.size() > 0) {
                    ToOpenPopupMenu(v);
                }

            }
            return true;
        }
    };

    /**
     * A popup with one entry; the selection comes back to onMenuItemClick on this activity.
     */
    private void ToOpenPopupMenu(View view) {

        PopupMenu popup = new PopupMenu(BookMarks.this, view);
        popup.setOnMenuItemClickListener(BookMarks.this);
        Menu menu1 = popup.getMenu();
        menu1.add(0, BKMP_DELETE, 0, "Delete");
        popup.show();
    }


    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case BKMP_DELETE:
                // Deletion works on a fresh copy read from the database rather than on the
                // displayed list, then writes the whole list back for m_machineid.
                m_AllBkMrkItemsArray = CCommonData.m_DBMgr.getBookmarks(m_machineid);
                if(m_adapter!=null) {
                    m_adapter.notifyDataSetChanged();
                }
                // remove(Object) drops only the first equal string, and does nothing if m_item is
                // not in the list.
                m_AllBkMrkItemsArray.remove(m_item);
                if(m_adapter!=null) {
                    m_adapter.notifyDataSetChanged();
                }
                CCommonData.m_DBMgr.setBookmarks(m_machineid, m_AllBkMrkItemsArray);

                m_adapter = new FileListAdapter(this, R.layout.bkmrk_his_custom_field,
                        m_AllBkMrkItemsArray,null);

                update();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Reloads the bookmarks for the MachineId extra, drops a leading empty entry, and installs a
     * new adapter. The adapter reads m_AllBkMrkItemsArray directly, so the field has to be set
     * before setListAdapter.
     */
    private void update() {
        m_machineid = getIntent().getStringExtra("MachineId");

        m_AllBkMrkItemsArray = CCommonData.m_DBMgr
                .getBookmarks(m_machineid);

        if(m_adapter!=null) {
            m_adapter.notifyDataSetChanged();
        }
        // The size check guards get(0) on an empty list; only the first element is tested for
        // being empty.
        if (m_AllBkMrkItemsArray.size() != 0) {

            if (m_AllBkMrkItemsArray.get(0).equals("")) {
                m_AllBkMrkItemsArray.remove(0);
                if(m_adapter!=null) {
                    m_adapter.notifyDataSetChanged();
                }
            }
        }

        m_adapter = new FileListAdapter(this, R.layout.bkmrk_his_custom_field,
                m_AllBkMrkItemsArray,null);
        setListAdapter(m_adapter);
        m_listView = getListView();
        m_listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    }


    /**
     * Builds the result path and returns it through the parent tab activity. Fixed rows become
     * subfolders of CCommonData.m_loggedonPathRaw joined with a backslash, and bookmark rows
     * return the stored string.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        View row = (View) v;
        if (row == null || position == -1) {
            return;
        }
        Intent intent = new Intent();

        int type = m_adapter.GetTypeForPosition(position);

        if (type == FileListAdapter.VIEW_TYPE_0_FIXED_ITEMS) {
            switch (position) {
                case 0:
                    // For a root R this gives R\Desktop whatever the value of m_osXP.
                    intent.putExtra("BMP_HIS_PATH", CCommonData.m_loggedonPathRaw + "\\" + "Desktop");

                    break;
                case 1:
                    // With m_osXP false the fixed rows use the short folder names; with it true
                    // they point at folders under My Documents.
                    if (!m_osXP) {
                        intent.putExtra("BMP_HIS_PATH", CCommonData.m_loggedonPathRaw + "\\" + "Documents");
                    } else {
                        intent.putExtra("BMP_HIS_PATH", CCommonData.m_loggedonPathRaw + "\\" + "My Documents");

                    }
                    break;
                case 2:
                    if (!m_osXP) {
                        intent.putExtra("BMP_HIS_PATH", CCommonData.m_loggedonPathRaw + "\\" + "Downloads");
                    } else {
                        intent.putExtra("BMP_HIS_PATH", CCommonData.m_loggedonPathRaw + "\\" + "My Documents" + "\\" + "Downloads");

                    }
                    break;
                case 3:
                    if (!m_osXP) {
                        intent.putExtra("BMP_HIS_PATH", CCommonData.m_loggedonPathRaw + "\\" + "Pictures");

                    } else {
                        intent.putExtra("BMP_HIS_PATH", CCommonData.m_loggedonPathRaw + "\\" + "My Documents" + "\\" + "My Pictures");
                    }
                    break;
                case 4:

                    if (!m_osXP) {
                        intent.putExtra("BMP_HIS_PATH", CCommonData.m_loggedonPathRaw + "\\" + "Music");
                    } else {
                        intent.putExtra("BMP_HIS_PATH", CCommonData.m_loggedonPathRaw + "\\" + "My Documents" + "\\" + "My Music");

                    }
                    break;
                case 5:
                    // Position 5 is a fixed row only when there are six of them; with m_osXP true
                    // it is a bookmark row and never reaches this switch.
                    if (!m_osXP) {
                        intent.putExtra("BMP_HIS_PATH", CCommonData.m_loggedonPathRaw + "\\" + "Videos");
                    }
                    break;

                default:

                    break;
            }
        }

        if (type == FileListAdapter.VIEW_TYPE_1_ADDED_BKM) {

            if (CCommonData.m_remoteSideTab) {
                if (!m_osXP) {
                    // Example: with six fixed rows, position 6 returns bookmark 0.
                    intent.putExtra("BMP_HIS_PATH", m_AllBkMrkItemsArray.get(position - 6)
                    );
                } else {
                    intent.putExtra("BMP_HIS_PATH", m_AllBkMrkItemsArray.get(position - 5)
                    );
                }

            } else {
                intent.putExtra("BMP_HIS_PATH", m_AllBkMrkItemsArray.get(position)
                );
            }

        }

        // The result goes to the hosting tab activity because this list runs as a tab's content. A
        // position that matched no case returns an intent without BMP_HIS_PATH.
        getParent().setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Takes no backing data from its constructor; getCount, getItemViewType and getView read
     * m_AllBkMrkItemsArray and the outer activity's offset rules directly.
     */
    class FileListAdapter extends ArrayAdapter<int[]> {

        public FileListAdapter(Context context, int layoutResourceId,
                               ArrayList<String> Values, Object Object) {
            super(context, layoutResourceId);

        }

        /**
         * With m_remoteSideTab set, positions below the fixed-row count (6, or 5 with m_osXP) are
         * fixed rows. Every other position, and every position without the remote tab, is a
         * bookmark.
         */
        public int GetTypeForPosition(int position) {

            if (CCommonData.m_remoteSideTab) {
                if (!m_osXP) {
                    if (position < 6) {
                        return VIEW_TYPE_0_FIXED_ITEMS;
                    }
                } else {
                    if (position < 5) {
                        return VIEW_TYPE_0_FIXED_ITEMS;
                    }
                }

            } else {
                return VIEW_TYPE_1_ADDED_BKM;
            }
            return VIEW_TYPE_1_ADDED_BKM;

        }

        /**
         * Two view types only when fixed rows can appear, one per row kind GetTypeForPosition
         * reports.
         */
        public int getViewTypeCount() {
            if (CCommonData.m_remoteSideTab) {
                return 2;
            }
            return 1;
        }

        public int getItemViewType(int position) {
            int Type = GetTypeForPosition(position);
            int retType = VIEW_TYPE_1_ADDED_BKM;
            switch (Type) {
                case VIEW_TYPE_0_FIXED_ITEMS:
                    retType = VIEW_TYPE_0_FIXED_ITEMS;
                    break;

            }
            return retType;
        }
        /**
         * Row count is the bookmark count plus the fixed-row offset. For example, 3 bookmarks with
         * m_osXP false give 9 rows, and a null list counts as no bookmarks.
         */
        @Override
        public int getCount() {

            if (CCommonData.m_remoteSideTab) {
               if (m_AllBkMrkItemsArray != null) {
                    if (!m_osXP) {
                        return m_AllBkMrkItemsArray.size() + 6;
                    } else {
                        return m_AllBkMrkItemsArray.size() + 5;
                    }
                } else {
                    if (!m_osXP) {
                        return 6;
                    } else {
                        return 5;
                    }
                }
            } else {

                if (m_AllBkMrkItemsArray != null) {
                    return m_AllBkMrkItemsArray.size();
                } else {
                    return 0;

                }
            }
        }

        /**
         * The VIEW_TYPE_ and ROW_TYPE_ pairs share the values 0 and 1, so getView's switch on
         * ROW_TYPE_ accepts what GetTypeForPosition returns.
         */
        public final static int VIEW_TYPE_0_FIXED_ITEMS = 0;
        public final static int VIEW_TYPE_1_ADDED_BKM = 1;

        public final static int ROW_TYPE_0_FIXED_ITEMS = 0;
        public final static int ROW_TYPE_1_ADDED_BKM = 1;


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; the icon and text are set again below for each
            // position.
            View rowView = convertView;
            if (rowView == null) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.bkmrk_his_custom_field, null);
            }
            try {
                ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
                if(icon!=null) {
                    icon.setImageResource(R.drawable.tag);
                }

                TextView BKMRKView = (TextView) rowView.findViewById(R.id.bkmark_tv);

                int RowType = GetTypeForPosition(position);
                switch (RowType) {
                    case ROW_TYPE_0_FIXED_ITEMS:
                        switch (position) {

                            case 0:
                                BKMRKView.setText("Desktop");

                                break;
                            case 1:
                                if (!m_osXP) {
                                    BKMRKView.setText("Documents");

                                } else {
                                    BKMRKView.setText("My Documents");

                                }
                                break;
                            case 2:
                                // Both branches show the same label, even though with m_osXP the
                                // click handler returns a path under My Documents.
                                if (!m_osXP) {
                                    BKMRKView.setText("Downloads");
                                } else {
                                    BKMRKView.setText("Downloads");

                                }
                                break;
                            case 3:
                                if (!m_osXP) {
                                    BKMRKView.setText("Pictures");
                                } else {
                                    BKMRKView.setText("My Pictures");

                                }
                                break;
                            case 4:

                                if (!m_osXP) {
                                    BKMRKView.setText("Music");
                                } else {
                                    BKMRKView.setText("My Music");

                                }
                                break;
                            case 5:
                                if (!m_osXP) {
                                    BKMRKView.setText("Videos");
                                }
                                break;
                            default:

                                break;
                        }
                        break;
                    case ROW_TYPE_1_ADDED_BKM:
                        // Subtracts the same fixed-row offset that onListItemClick uses, so the
                        // shown text matches the returned path.
                        if (CCommonData.m_remoteSideTab) {
                            if (!m_osXP) {
                               BKMRKView.setText(m_AllBkMrkItemsArray.get(position - 6)
                                );
                            } else {
                               BKMRKView.setText(m_AllBkMrkItemsArray.get(position - 5)
                                );
                            }

                        } else {
                           BKMRKView.setText(m_AllBkMrkItemsArray.get(position)
                            );
                        }
                        break;


                }


            } catch (Exception ee) {
                // Any failure while filling the row is logged, and the row is returned as it
                // stands.
                Log.d("BookMarks", "Exception12: " + ee.toString());
            }
            return rowView;
        }
    }
}
