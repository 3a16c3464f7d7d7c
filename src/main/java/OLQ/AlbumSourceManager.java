/*
 * Holds two album sources, drop-off and local, and forwards every item query and navigation call
 * to the current one. With no current source it returns null, false, 0 or -1 instead. Source
 * switching, file deletion and refresh go through a single-thread executor, so they run one at a
 * time in the order they were submitted. Reads and SaveToLocalSource run directly on the caller's
 * thread. The current index starts at -1 and changes only inside that queue. A picker dialog lists
 * the available sources and closes itself after a fixed delay.
 */
package OLQ;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvafen.filemanager.AdapterSourceDialog;
import com.youlinq.atv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AlbumSourceManager implements AlbumManagerInterface {

    /**
     * Sizes m_Sources and bounds every index check; the constructor fills exactly this many slots,
     * 0 and 1.
     */
    private final static  int       TOTAL_SOURCES = 2;
    private final static  int       DEFAULT_SOURCE = 0;

    //Hold all sources objects
    private AlbumSourceInterface[]    m_Sources = new AlbumSourceInterface[TOTAL_SOURCES];

    //Current source in use
    private volatile int            m_currentSource = -1;


    /**
     * Milliseconds before the picker closes itself: 9000, so 9 seconds.
     */
    private final static long GIVEN_DELAY = 9000;

    /**
     * Only the most recently opened picker; each open overwrites it.
     */
    private Dialog myDialog = null;

    //keeping status of the operations correct
    private volatile boolean    m_offline = true;

    /**
     * One thread and an unbounded queue make tasks strictly sequential. A switch followed by a
     * delete therefore deletes from the new source.
     */
    private final ThreadPoolExecutor	m_threadPoolExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());


    /**
     * Slot indexes into m_Sources, also handed to each source as its own index.
     */
    private final static int    SOURCE_DROPOFF = 0;
    private final static int    SOURCE_LOCAL = 1;

    /**
     * Both sources are built with the initial offline flag, but neither is activated until
     * SetCurrentSourceTrigger runs.
     */
    public AlbumSourceManager(boolean offline, Context con) {
        m_currentSource = -1;
        m_offline = offline;

        m_Sources[SOURCE_DROPOFF] =
                new AlbumSrcDropoff(AlbumSourceManager.this, con, SOURCE_DROPOFF, m_offline);
        m_Sources[SOURCE_LOCAL] =
               new AlbumSrcLocal(AlbumSourceManager.this, con, SOURCE_LOCAL, m_offline);
    }

    /**
     * shutdownNow interrupts the running task and drops queued ones. Later triggers are refused by
     * the executor's default rejection policy.
     */
    public void ShutDown() {
        Log.d("YOYO", "ShutDown()");
        m_threadPoolExecutor.shutdownNow();
    }

    /**
     * Returns 0 whatever happens in the dialog.
     */
    public int SelectSourceTrigger(Context context) {
        openSelectSourceDialog(context);
        return 0;
    }

    public int GetCurrentSource()   { return(m_currentSource); }

    //SetCurrentSourceTrigger:: no checks or control on parameters here
    public void SetCurrentSourceTrigger(int source_type, int subsource_idx) {
        // The list layout is [operation code, source_type, subsource_idx], read by
        // getSourceOperationsRunnable. For example, (1, 0) gives [1, 1, 0], which activates the
        // local source; the third element is never read.
        ArrayList<Object>    qEle = new ArrayList<Object>();
        qEle.add(1);//we are here to set the source...
        qEle.add(source_type);
        qEle.add(subsource_idx);
        m_threadPoolExecutor.execute(getSourceOperationsRunnable(qEle));
    }

    /**
     * source_idx must lie in 0..TOTAL_SOURCES-1. Asking for the source that is already current
     * does nothing, so it is not reactivated.
     */
    private void SetCurrentSource(int source_idx) {
        if (m_currentSource != source_idx) {
            if (m_currentSource >= 0) {
                // Deactivation comes first so two sources are never active at once.
                m_Sources[m_currentSource].DeactivateSource();
            }

            m_currentSource = source_idx;
            m_Sources[m_currentSource].ActivateSource(m_offline);    }
    }

    //These are basically common function for all sources and is called either indirectly
    //or directly from here...no protection here...nothing
    public void TriggerOffline() {
        // The flag is set before forwarding, so a source activated later still receives the new
        // state. This runs on the caller's thread, unlike switching.
        m_offline = true;
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            m_Sources[m_currentSource].TriggerOffline(); }
    }
    public void TriggerOnline() {
        m_offline = false;
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            m_Sources[m_currentSource].TriggerOnline();
        }
    }

    public int SelectSubSourceTrigger(Context context) {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            m_Sources[m_currentSource].openSelectSubSourceDialog(context);
        }
        // Returns 0 whether or not a source was current.
        return 0;
    }

    //These control almost completely everything.
    public String CurrentItemName() {
        // Each accessor from here to GetCurrentItemDetails checks the index, forwards it, or
        // returns a neutral default.
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            return(m_Sources[m_currentSource].CurrentItemName());
        }

        return(null);    }

    public String CurrentItemContainer() {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            return(m_Sources[m_currentSource].GetCurrentContainerName());
        }

        return(null);    }

    public String CurrentItemFullPath() {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            return(m_Sources[m_currentSource].CurrentItemFullPath());
        }

        return(null);    }

    public FilesAttributesDetails.FileType CurrentItemType() {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            return(m_Sources[m_currentSource].CurrentItemType());
        }

        return(null);    }

    public boolean CurrentItemDownloaded() {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            return(m_Sources[m_currentSource].CurrentItemDownloaded());
        }

        return(false);
    }

    public long CurrentItemSize() {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            return(m_Sources[m_currentSource].CurrentItemSize());
        }

        return(0);
    }

    public boolean LoadNextItem() {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES)
            return(m_Sources[m_currentSource].LoadNextItem());
        else
            return(false);
    }

    public boolean LoadPreviousItem() {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES)
            return(m_Sources[m_currentSource].LoadPreviousItem());
        else
            return(false);
    }

    public boolean JumpItemBy(int jumpBy) {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES)
            return(m_Sources[m_currentSource].JumpItemBy(jumpBy));
        else
            return(false);
    }

    public int GetTotalItemsCount() {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES)
            return(m_Sources[m_currentSource].GetTotalItemsCount());
        else
            return(0);
    }

    public int GetCurrentIndex() {
        // With no source this returns 0, which looks the same as the first item's index.
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES)
            return(m_Sources[m_currentSource].GetCurrentIndex());
        else
            return(0);
    }

    public FilesAttributesDetails GetCurrentItemDetails() {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            return(m_Sources[m_currentSource].GetCurrentItemDetails()); }
        else { return(null); }
    }

    private void openSelectSourceDialog(Context context) {
        // A new Dialog is built on each call, using the context's resources for style, layout and
        // colour.
        myDialog = new Dialog(context, R.style.CrownTheme_Dialog_Alert);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setCancelable(true);
        myDialog.setContentView(R.layout.source_dialog_with_recycler);
        myDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucent_black_transp50)));

        Button btClose = (Button) myDialog.findViewById(R.id.btnClose);
        btClose.setOnClickListener((v) -> {
            Log.d("REC", "Test1");
            myDialog.dismiss();
        });
        myDialog.setOnCancelListener((dialog) -> {
            myDialog.dismiss();
        });

        // Only for app type 6 or 7 does showing the dialog move focus to the close button.
        if(CCommonData.m_OlqAppType == 6 ||
                CCommonData.m_OlqAppType == 7) {
            myDialog.setOnShowListener((dialog) ->
            {try{btClose.setFocusable(true);
                btClose.setFocusableInTouchMode(true);
                btClose.requestFocus();}
            catch(Exception e){e.printStackTrace();}});
        }

        RecyclerView mSelectSource = (RecyclerView) myDialog.findViewById(R.id.recycler_select_source);
        // The list is built now, so its active flags reflect the source that was current when the
        // dialog opened.
        AdapterSourceDialog adapter = new AdapterSourceDialog(context, this, getSelectSourcesList());
        mSelectSource.setAdapter(adapter);
        mSelectSource.setLayoutManager(new LinearLayoutManager(context));
        mSelectSource.addItemDecoration(new DividerItemDecoration(mSelectSource.getContext(), DividerItemDecoration.VERTICAL));
        mSelectSource.setNestedScrollingEnabled(false);
        mSelectSource.setOnClickListener((v) -> {
            Log.d("REC", "Test2");
        });

        myDialog.show();

        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, such as the UI thread.
        Handler handlerToDismiss = new Handler();
        Runnable dismissChooseTheMode = () -> { if (myDialog != null && myDialog.isShowing())  myDialog.dismiss();};

        // Any dismissal, by button, cancel or DismissPopupDialog, removes the pending timeout so
        // it cannot fire later.
        myDialog.setOnDismissListener((dialog) -> handlerToDismiss.removeCallbacks(dismissChooseTheMode));

        // Posted after show, so the 9 s count starts once the dialog is visible.
        handlerToDismiss.postDelayed(dismissChooseTheMode, GIVEN_DELAY);
    }

    /**
     * Rows carry selectSubSourceIndex -1 to mark whole-source entries. The list holds one or two
     * rows.
     */
    private ArrayList<SelectSourceNameWithPath> getSelectSourcesList() {
        ArrayList<SelectSourceNameWithPath> list = new ArrayList<>();
        SelectSourceNameWithPath selectSourceNameWithPath =  new SelectSourceNameWithPath();

        selectSourceNameWithPath.active = (m_currentSource == SOURCE_DROPOFF);
        selectSourceNameWithPath.selectSourceName = m_Sources[SOURCE_DROPOFF].GetSourceName();
        selectSourceNameWithPath.selectSourceIndex = SOURCE_DROPOFF;
        selectSourceNameWithPath.selectSubSourceIndex = -1;

        // The drop-off row appears only while the OLQ manager reports a connection and
        // m_IsFLQPktArrived is set; the local row is always added.
        if ( CCommonData.m_OlqManager.IsConnected() && CCommonData.m_OlqManager.m_IsFLQPktArrived)
            list.add(selectSourceNameWithPath);

        selectSourceNameWithPath =  new SelectSourceNameWithPath();
        selectSourceNameWithPath.active = (m_currentSource == SOURCE_LOCAL);
        selectSourceNameWithPath.selectSourceName = m_Sources[SOURCE_LOCAL].GetSourceName();
        selectSourceNameWithPath.selectSourceIndex = SOURCE_LOCAL;
        selectSourceNameWithPath.selectSubSourceIndex = -1;

        list.add(selectSourceNameWithPath);

        return list;
    }

    public void DismissPopupDialog()
    {
        if(myDialog!= null) {
            myDialog.dismiss();
        }
        // Cleared even when it was already null, so calling this twice does no harm.
        myDialog = null;
    }

    /**
     * Returns 0 once the copy is handed to the local source, -2 if the current item is not
     * downloaded, and -1 with no source or when local is already current. For example, with
     * drop-off current and the item downloaded, the local source gets the item's m_local_path and
     * m_name, and the result is 0.
     */
    public int SaveToLocalSource(int operation) {
        if (m_currentSource != -1 && m_currentSource != SOURCE_LOCAL) {
            if (CurrentItemDownloaded()) {
                FilesAttributesDetails cItem = GetCurrentItemDetails();
                m_Sources[SOURCE_LOCAL].SaveToLocalSource(cItem.m_local_path, cItem.m_name, operation);
                return (0); }
            else {
                return (-2);
            }
        }
        return (-1);
    }

    /**
     * 0 means the delete was queued, not that it finished. The worker reads m_currentSource only
     * when the task runs.
     */
    public int deleteCurrentFileTrigger(int idx) {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            ArrayList<Object> qEle = new ArrayList<Object>();
            qEle.add(idx);
            m_threadPoolExecutor.execute(deleteRunnable(qEle));
            return (0);
        }
        return (-1);
    }

    public void refreshCurrentSourceTrigger() {
        if (m_currentSource >= 0 && m_currentSource < TOTAL_SOURCES) {
            ArrayList<Object> qEle = new ArrayList<Object>();
            // The list stays empty; refreshRunnable never reads it.
            m_threadPoolExecutor.execute(refreshRunnable(qEle));
        }
    }


    //now private functions all runnables
    //operation code:: 1 == set new source.
    private Runnable getSourceOperationsRunnable(List<Object> objs) {
        return () -> {
            if (objs != null && objs.size() > 0) {
                // Only operation code 1, switching the source, is handled; other codes pass
                // silently.
                if ((int)(objs.get(0)) == 1) {
                    if (objs.size() >= 2) {
                        SetCurrentSource((int)(objs.get(1))); }
                }
            }
        };
    }

    private Runnable deleteRunnable(List<Object> objs) {
        return () -> {
            if (objs != null && objs.size() > 0) {
                int idx = (int)(objs.get(0));
                // The current source is looked up when the task runs, so an earlier queued switch
                // decides which source deletes.
                m_Sources[m_currentSource].DeleteCurrentFile(idx);
            }
        };
    }

    private Runnable refreshRunnable(List<Object> objs) {
        // Like delete, this uses whichever source is current when the task runs.
        return () -> {m_Sources[m_currentSource].RefreshCurrentSource(); };
    }


}
