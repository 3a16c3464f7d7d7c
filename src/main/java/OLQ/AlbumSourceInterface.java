/*
 * Contract for one album source that AlbumSourceManager keeps in a fixed array and forwards calls
 * to. It covers activation, online and offline toggling, sub-source choice and editing, access to
 * the current item, and stepping through items. The manager keeps at most one source active and
 * deactivates the old one before activating the new.
 */
package OLQ;

import android.content.Context;

import java.util.List;

public interface AlbumSourceInterface {

    /**
     * Called by the manager when this source becomes current, with the manager's offline flag at
     * that moment.
     */
    public void ActivateSource(boolean offline);
    public void DeactivateSource();

    public void TriggerOffline();
    public void TriggerOnline();


    public int GetTotalSubSources();
    public String GetSourceName();
    public int GetActiveSubSource();
    public String GetCurrentContainerName();
    public String GetSubSourceNameByIndex(int index);
    public int SetCurrentFilter(List<Object> args);
    public List<Object> GetCurrentFilter();

    public int AddNewSubSourceTrigger();
    public void openSelectSubSourceDialog(Context context);
    public int EditSubSourceTrigger(int subSourceIdx);
    public int DeleteSubSource(int subSourceIdx);
    public int SubSourceOperation(List<Object> args);


    //Current item access
    public String CurrentItemName();
    public String CurrentItemFullPath();
    public FilesAttributesDetails.FileType CurrentItemType();
    public boolean CurrentItemDownloaded();
    public long CurrentItemSize();


    //Navigation in the activeItems
    public boolean LoadNextItem();
    public boolean LoadPreviousItem();
    public boolean JumpItemBy(int jumpBy);

    //Other data details
    public int GetTotalItemsCount();
    public int GetCurrentIndex();
    public FilesAttributesDetails GetCurrentItemDetails();

    //Operations on an item
    public int SaveToLocalSource(String localFolder, String newName, int operation);
    /**
     * The manager calls this and RefreshCurrentSource from its single worker thread, not from the
     * caller's thread.
     */
    public void DeleteCurrentFile(int index);
    public void RefreshCurrentSource();



}
