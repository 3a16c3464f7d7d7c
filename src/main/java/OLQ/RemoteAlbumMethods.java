/*
 * Lists remote album folders and files through the shared CCommonData.m_client and turns each
 * reply-by-callback request into a blocking call. A request method clears m_statusReady, issues
 * the client call, and then waits in WaitForStatus until processingStatus or getFolderListing
 * records a status (and, for listings, an envelope) and notifies. Remote listings are filtered to
 * image, audio and video files by MIME type, sorted, and split into a file list and a folder list.
 * Local folders are listed from java.io.File with the newest first. initPathList, getNextPathList
 * and GetPreviousPathList share two stacks to step forward and back depth-first through a folder
 * tree, yielding only folders that hold media files; helpers shorten dropoff folder names and pack
 * or unpack filter settings in a positional list.
 */
package OLQ;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

public class RemoteAlbumMethods {
    /**
     * SimpleDateFormat-style pattern: day, abbreviated month and four-digit year, then 12-hour
     * time with an AM/PM marker.
     */
    protected static final String DATE_PATTERN = "d/MMM/yyyy h:mm a";
    /**
     * Last status code recorded by processingStatus or getFolderListing; getSyncListing and
     * downloadViaThread treat 0 as success, while isFileDeleted treats only 2 as success.
     */
    private int m_OperationStatusMessage = 0;
    /**
     * Envelope stored by getFolderListing and handed back by getSyncListing; set to null when the
     * wait is interrupted.
     */
    private CFileFolderEnvelop m_envelop = null;
    /**
     * Handshake flag: each request clears it before calling the client and the callbacks set it,
     * so a status that arrives before WaitForStatus starts waiting is not missed.
     */
    private volatile boolean m_statusReady = false;
    /***
     * used in Method: getNextPathList and GetPreviousPathList
     */
    String m_currentNode = null;
    /**
     * Paths still to visit in getNextPathList, with the next folder on top; GetPreviousPathList
     * pushes nodes back onto it when stepping backward.
     */
    Stack<String> m_nodeStack = new Stack<String>();
    /**
     * Nodes already left, most recent on top; getNextPathList pushes the previous m_currentNode
     * (null on the first step) before each pop, so a null at the bottom marks the start of the
     * walk.
     */
    Stack<String> m_reverseStack = new Stack<>();

    /**
     * Used for the ContentResolver MIME lookup and for the temp download folder path.
     */
    Context context;

    /**
     * Matches names that end in a bracketed part containing an @, such as a trailing email id in
     * brackets.
     */
    private static String FOLDERNAME_PATTERN_ENDWITHEMAILID = ".*\\((.+)@(.+)\\)$";

    public RemoteAlbumMethods(Context context) {
        this.context = context;
    }

    //Y1 get the path of root dropoff folder on remote box to which we will admin the albums
    public String getRootDropoffFolderPath() {

        // Lists the special ##loggedon## pattern on every call, but the raw logged-on path is
        // cached in CCommonData.m_loggedonPathRaw only while that field is still null; a failed
        // listing leaves the cache unchanged.
        CFileFolderEnvelop root = getSyncListing(CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN, "##loggedon##",
                "", "");
        if (CCommonData.m_loggedonPathRaw == null && root != null) {
            String loggedonRawPath = CCommonData.loggedonRawPath(root.m_path);
            if (loggedonRawPath != null)
                CCommonData.m_loggedonPathRaw = loggedonRawPath;
        }

        // The dropoff root is the logged-on path plus two fixed segments joined with backslashes,
        // the separator used for every remote path in this class.
        String rootPath = CCommonData.m_loggedonPathRaw + "\\YouLinQ\\Dropoff";
        Log.d("YOYO", "getRootDropoffFolderPath: " + rootPath);
        return rootPath;
    }

    //Y1 get the albums of the root path on remote box
    public ArrayList<String> getRootDropoffFolderListing(String rootDropoffPath) {
        Log.d("YOYO", "Y1 - getRootDropoffFolderListing");
        ArrayList<String> rootDropoffFolderListing = new ArrayList<>();

        // Returns full backslash-joined paths of the immediate sub-folders only; files are
        // skipped, and a failed or empty listing gives an empty list rather than null.
        CFileFolderEnvelop root = getSyncListing(CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN, rootDropoffPath,
                "", "");

        if (root != null && root.m_fs != null) {
            for (int i = 0; i < root.m_fs.size(); i++) {
                if (root.m_fs.get(i).m_type.equals(CFileFolder.FileFolderEnum.FFE_FOLDER))
                    rootDropoffFolderListing.add(root.m_path + "\\" + root.m_fs.get(i).m_name);
            }
        }

        return rootDropoffFolderListing;
    }


    //Y1 the method which returns the list of files in a given album/node
    public List<ArrayList<FilesAttributesDetails>> getPathListing(String path) {

        // The result is empty when the listing fails; otherwise index 0 holds the media files and
        // index 1 holds the sub-folders, and every caller here relies on that order.
        List<ArrayList<FilesAttributesDetails>> globalListOfDetails = new ArrayList<>();

        ArrayList<FilesAttributesDetails> folderList = new ArrayList<>();
        ArrayList<FilesAttributesDetails> fileList = new ArrayList<>();

        //get the listing of the path from remote box
        CFileFolderEnvelop root = getSyncListing(CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN, path,
                "", "");

        //make proper list and return it
        if (root != null && root.m_fs != null){

            // Order matters: non-media files are dropped first, then the list is sorted by type
            // and then by date. Collections.sort is stable, so the final order is by m_date
            // ascending, and entries with equal dates stay in type order.
            removeNonMediaFile(root.m_fs, root.m_path);
            sortByFileFolder(root.m_fs);
            sortByDateTime(root.m_fs);
            // Each file entry gets this temp folder as its local path and starts as
            // NOT_DOWNLOADED, so later download and delete steps know where the local copy
            // belongs.
            String tmp_local_path = CCommonData.getTempFolderPathToDownloadAlbumFiles(context);
            for (int i = 0; i < root.m_fs.size(); i++) {
                if (root.m_fs.get(i).m_type.equals(CFileFolder.FileFolderEnum.FFE_FILE)) {
                    String fullFilePath = root.m_path + "\\" + root.m_fs.get(i).m_name;
                    FilesAttributesDetails.FileType enum_file_type = null;
                    // getFileType tries the name's extension first, so a remote path that does not
                    // exist locally can still be classified.
                    switch (getFileType(fullFilePath)) {
                        case IMAGE_FILE:
                            enum_file_type = FilesAttributesDetails.FileType.IMAGE_FILE;
                            break;
                        case AUDIO_VIDEO_FILE:
                            enum_file_type = FilesAttributesDetails.FileType.AUDIO_VIDEO_FILE;
                            break;
                        case UNKNOWN:
                            enum_file_type = FilesAttributesDetails.FileType.UNKNOWN;
                        default:
                            break;
                    }

                    //create and fill up an instance of FilesAttributesDetails class
                    FilesAttributesDetails oFilesAttributesDetails = new FilesAttributesDetails();
                    oFilesAttributesDetails.m_name = root.m_fs.get(i).m_name;
                    oFilesAttributesDetails.m_remote_path = root.m_path;
                    oFilesAttributesDetails.m_date = root.m_fs.get(i).m_date;
                    oFilesAttributesDetails.m_size = root.m_fs.get(i).m_Size;
                    oFilesAttributesDetails.m_type = enum_file_type;
                    oFilesAttributesDetails.m_local_path = tmp_local_path;
                    oFilesAttributesDetails.m_file_download_status = FilesAttributesDetails.FileDownloadStatus.NOT_DOWNLOADED;
                    fileList.add(oFilesAttributesDetails);

                } else if (root.m_fs.get(i).m_type.equals(CFileFolder.FileFolderEnum.FFE_FOLDER)) {

                    //create and fill up an instance of FilesAttributesDetails class
                    FilesAttributesDetails oFilesAttributesDetails = new FilesAttributesDetails();
                    oFilesAttributesDetails.m_name = root.m_fs.get(i).m_name;
                    oFilesAttributesDetails.m_remote_path = root.m_path;
                    oFilesAttributesDetails.m_date = root.m_fs.get(i).m_date;
                    folderList.add(oFilesAttributesDetails);

                }
            }

            // Both lists are added even when they are empty, so a successful listing always yields
            // exactly two entries.
            globalListOfDetails.add(0, fileList);
            globalListOfDetails.add(1, folderList);
        }
        return globalListOfDetails;
    }

    /**
     * Lists only names ending in lower-case .jpg or .jpeg, newest first; every entry is marked
     * DOWNLOADED because it already sits on the device.
     */
    public List<ArrayList<FilesAttributesDetails>> getFilteredPathListingLocalDevice(String local_path, List<Object> filters) {
        List<ArrayList<FilesAttributesDetails>> globalListOfDetails2 = new ArrayList<>();
        ArrayList<FilesAttributesDetails> fileList = new ArrayList<>();

        // filters must hold a non-null String at index 6, or this call throws before any file is
        // listed.
        FilterUnpackTypes(filters).split(",");


        FileFilter imageFilesFilter = new FileFilter() {
            public boolean accept(File pathname) {
                // endsWith is case-sensitive, so a name such as photo.JPG is not listed.
                return pathname.getPath().endsWith(".jpg") || pathname.getPath().endsWith(".jpeg");
            }
        };


        File[] filtered = new File(local_path).listFiles(imageFilesFilter);
        // listFiles returns null when the path is not a readable directory; substituting an empty
        // array keeps the sort and loop working and yields an empty list.
        if (filtered == null) filtered = new File[0];
        // Sorts by last-modified time, descending: a file stamped 2000 ms comes before one stamped
        // 1000 ms, and equal times keep their relative order because Arrays.sort on objects is
        // stable.
        Arrays.sort(filtered, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return -1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });

        for (int i = 0; i < filtered.length; i++) {

            String fullFilePath = local_path + "/" + filtered[i].getName();
            FilesAttributesDetails.FileType enum_file_type = null;
            switch (getFileType(fullFilePath)) {
                case IMAGE_FILE:
                    enum_file_type = FilesAttributesDetails.FileType.IMAGE_FILE;
                    break;
                case AUDIO_VIDEO_FILE:
                    enum_file_type = FilesAttributesDetails.FileType.AUDIO_VIDEO_FILE;
                    break;
                case UNKNOWN:
                    enum_file_type = FilesAttributesDetails.FileType.UNKNOWN;
                default:
                    break;
            }

            //create and fill up an instance of FilesAttributesDetails class
            FilesAttributesDetails oFilesAttributesDetails = new FilesAttributesDetails();
            oFilesAttributesDetails.m_name = filtered[i].getName();
            oFilesAttributesDetails.m_date = new Date(filtered[i].lastModified());
            oFilesAttributesDetails.m_size = filtered[i].length();
            oFilesAttributesDetails.m_type = enum_file_type;
            oFilesAttributesDetails.m_local_path = local_path;
            oFilesAttributesDetails.m_file_download_status = FilesAttributesDetails.FileDownloadStatus.DOWNLOADED;
            fileList.add(oFilesAttributesDetails);
        }

        // Always exactly one list, at index 0, even when no file matched.
        globalListOfDetails2.add(0, fileList);

        return globalListOfDetails2;
    }


    /**
     * Works like the filtered variant but with no name filter, so sub-directories and files of
     * every type are included.
     */
    public List<ArrayList<FilesAttributesDetails>> getPathListingLocalDevice(String local_path) {


        List<ArrayList<FilesAttributesDetails>> globalListOfDetails2 = new ArrayList<>();
        ArrayList<FilesAttributesDetails> fileList = new ArrayList<>();



        File[] filtered = new File(local_path).listFiles();
        if (filtered == null) filtered = new File[0];
        Arrays.sort(filtered, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return -1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });

        for (int i = 0; i < filtered.length; i++) {

            // Local paths are joined with a forward slash, unlike the backslash used for remote
            // paths.
            String fullFilePath = local_path + "/" + filtered[i].getName();
            FilesAttributesDetails.FileType enum_file_type = null;
            switch (getFileType(fullFilePath)) {
                case IMAGE_FILE:
                    enum_file_type = FilesAttributesDetails.FileType.IMAGE_FILE;
                    break;
                case AUDIO_VIDEO_FILE:
                    enum_file_type = FilesAttributesDetails.FileType.AUDIO_VIDEO_FILE;
                    break;
                case UNKNOWN:
                    enum_file_type = FilesAttributesDetails.FileType.UNKNOWN;
                default:
                    break;
            }

            //create and fill up an instance of FilesAttributesDetails class
            FilesAttributesDetails oFilesAttributesDetails = new FilesAttributesDetails();
            oFilesAttributesDetails.m_name = filtered[i].getName();
            oFilesAttributesDetails.m_date = new Date(filtered[i].lastModified());
            oFilesAttributesDetails.m_size = filtered[i].length();
            oFilesAttributesDetails.m_type = enum_file_type;
            oFilesAttributesDetails.m_local_path = local_path;
            oFilesAttributesDetails.m_file_download_status = FilesAttributesDetails.FileDownloadStatus.DOWNLOADED;
            fileList.add(oFilesAttributesDetails);
        }

        globalListOfDetails2.add(0, fileList);

        return globalListOfDetails2;
    }

    /**
     * Returns a single-entry list holding the folder's items, or null when the folder has none, so
     * callers can skip empty albums by testing for null.
     */
    public List<ArrayList<FilesAttributesDetails>> getAndProcessPathListLocallySavedFiles(String local_path) {

        // get(0) always succeeds because getPathListingLocalDevice always returns exactly one
        // list.
        ArrayList<FilesAttributesDetails> filesListInALbum = getPathListingLocalDevice(local_path).get(0);

        //This is for not to show the empty album on the UI screen
        if (filesListInALbum.size() > 0) {
            ArrayList<ArrayList<FilesAttributesDetails>> listOflist = new ArrayList<>(1);
            listOflist.add(filesListInALbum);
            return listOflist;
        } else {
            return null;
        }
    }

    /**
     * Filtered counterpart of the method above: returns null when nothing passed the .jpg/.jpeg
     * name filter.
     */
    public List<ArrayList<FilesAttributesDetails>> getAndProcessPathListLocallySavedFilesWithFilter(String local_path, List<Object> filters) {

        ArrayList<FilesAttributesDetails> filesListInALbum2 = getFilteredPathListingLocalDevice(local_path, filters).get(0);

        //This is for not to show the empty album on the UI screen
        if (filesListInALbum2.size() > 0) {
            ArrayList<ArrayList<FilesAttributesDetails>> listOflist = new ArrayList<>(1);
            listOflist.add(filesListInALbum2);
            return listOflist;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the listing failed or when its index-0 list, the media files, is empty;
     * otherwise returns both lists in getPathListing's order.
     */
    public List<ArrayList<FilesAttributesDetails>> getAndProcessPathList(String path) {
        List<ArrayList<FilesAttributesDetails>> globalList = getPathListing(path);
        if (globalList.isEmpty())
            return null;

        ArrayList<FilesAttributesDetails> folderListInALbum = globalList.get(0);
        ArrayList<FilesAttributesDetails> fileListInALbum = globalList.get(1);

        //This is for not to show the empty album on the UI screen
        if (folderListInALbum.size() > 0) {
            ArrayList<ArrayList<FilesAttributesDetails>> listOflist = new ArrayList<>(2);
            listOflist.add(folderListInALbum);
            listOflist.add(fileListInALbum);
            return listOflist;
        } else return null;
    }


    /**
     * Must run before getNextPathList or GetPreviousPathList: fresh stacks discard any earlier
     * walk, and the start path becomes the only node to visit.
     */
    public void initPathList(String path) {
        m_nodeStack = new Stack<String>();
        m_reverseStack = new Stack<>();
        m_currentNode = null;
        m_nodeStack.push(path);
    }


    /**
     * Walks the tree depth-first from the initPathList path and returns, as a single-entry list,
     * the media files of the next folder that has any. Folders without media, or whose listing
     * fails, are passed over but still recorded for stepping back. Returns null once every folder
     * has been visited.
     */
    public List<ArrayList<FilesAttributesDetails>> getNextPathList() {

        ArrayList<FilesAttributesDetails> folderListInALbum = null;
        ArrayList<FilesAttributesDetails> fileListInALbum = null;
        while (m_nodeStack.isEmpty() == false) {
            // The node being left is recorded before moving on, even when the popped node turns
            // out to have no media, so GetPreviousPathList can retrace every step.
            m_reverseStack.push(m_currentNode);
            String state = m_nodeStack.pop();

            if (state != null) {
                m_currentNode = state; //new node
                List<ArrayList<FilesAttributesDetails>> globalList = getPathListing(state);
                if (globalList.isEmpty())
                    continue;

                folderListInALbum = globalList.get(0);
                fileListInALbum = globalList.get(1);
                //push the sub-folders so they are visited next
                for (int i = fileListInALbum.size() - 1; i >= 0; i--) {
                    FilesAttributesDetails fd = fileListInALbum.get(i);
                    String nextPath = fd.m_remote_path + "\\" + fd.m_name;
                    m_nodeStack.push(nextPath);
                }

                //This is for not to show the empty album on the UI screen
                if (folderListInALbum.size() > 0) {
                    ArrayList<ArrayList<FilesAttributesDetails>> listOflist = new ArrayList<>(1);
                    listOflist.add(folderListInALbum);
                    return listOflist;
                }
            }

        }
        //In the end the method will return null if stack is empty
        return null;
    }

    /**
     * Steps back to the most recently left folder that has media files. Example: for root R with
     * sub-folders A and B, after visiting R and then A, m_nodeStack holds B and m_reverseStack
     * holds null and R. Going back pops nothing for A, pushes A back so the next forward step
     * revisits it, makes R current and returns R's files.
     */
    public List<ArrayList<FilesAttributesDetails>> GetPreviousPathList() {

        ArrayList<FilesAttributesDetails> folderListInALbum = null;
        ArrayList<FilesAttributesDetails> fileListInALbum = null;

        while (m_reverseStack.isEmpty() == false) {
            if (m_currentNode != null) {
                List<ArrayList<FilesAttributesDetails>> globalList = getPathListing(m_currentNode);
                folderListInALbum = globalList.isEmpty() ? new ArrayList<FilesAttributesDetails>() : globalList.get(0);
                fileListInALbum = globalList.isEmpty() ? new ArrayList<FilesAttributesDetails>() : globalList.get(1);
                // Undoes the pushes getNextPathList made on entering the current node by popping
                // one entry per sub-folder; the count matches only if that remote folder's
                // sub-folders are unchanged since then.
                for (int i = fileListInALbum.size() - 1; i >= 0; i--) {
                    if (m_nodeStack.isEmpty() == false) {
                        m_nodeStack.pop();
                    }
                }
            }

            //store oldnode to back-node
            m_nodeStack.push(m_currentNode);
            String temp = m_reverseStack.pop();
            m_currentNode = temp;
            // The null pushed on the first forward step marks the start of the walk, so there is
            // nothing earlier to return.
            if (m_currentNode == null) {
                return null;
            }


            // Only index 0, the media files, decides whether this folder is shown; a folder
            // without media is skipped and the loop steps back further.
            List<ArrayList<FilesAttributesDetails>> prevList = getPathListing(m_currentNode);
            folderListInALbum = prevList.isEmpty() ? new ArrayList<FilesAttributesDetails>() : prevList.get(0);

            //This is for not to show the empty album on the UI screen
            if (folderListInALbum.size() > 0) {
                ArrayList<ArrayList<FilesAttributesDetails>> listOflist = new ArrayList<>(1);
                listOflist.add(folderListInALbum);
                return listOflist;
            }

        }

        //In the end the method will return null if stack is empty
        return null;
    }


    //remove files that are not image, audio or video
    private void removeNonMediaFile(ArrayList<CFileFolder> fs, String remote_path) {
        // Removes in place each file whose type is UNKNOWN and always keeps folders; removing
        // through the iterator avoids the ConcurrentModificationException that a direct list
        // removal inside the loop would raise.
        Iterator<CFileFolder> it = fs.iterator();
        String media_full_path;

        while (it.hasNext()) {
            CFileFolder tmpFileFolder = it.next();
            if (tmpFileFolder.m_type.equals(CFileFolder.FileFolderEnum.FFE_FILE)) {
                media_full_path = remote_path + "\\" + tmpFileFolder.m_name;
                switch (getFileType(media_full_path)) {
                    case IMAGE_FILE:
                    case AUDIO_VIDEO_FILE:
                        break;
                    case UNKNOWN:
                        it.remove();
                    default:
                        break;
                }

            }

        }
    }

    private void sortByFileFolder(ArrayList<CFileFolder> fs) {
        // Enum compareTo orders by declaration order of the m_type constants.
        Collections.sort(fs, (lhs, rhs) -> lhs.m_type.compareTo(rhs.m_type)
        );


    }

    private void sortByDateTime(ArrayList<CFileFolder> fs) {
        // Ascending by m_date, so the oldest entry comes first.
        Collections.sort(fs, (lhs, rhs) -> lhs.m_date.compareTo(rhs.m_date)
        );
    }

    private String getMIMEType(File file) {

        String type = null;
        String extra_type = null;
        String extension = file.getName();

        // Takes the text after the last dot and lower-cases it: photo.JPG gives jpg. A name
        // without a dot yields the whole name, because lastIndexOf returns -1 and the start index
        // becomes 0.
        extension = extension.substring(extension.lastIndexOf(".") + 1, extension.length());
        extension = extension.toLowerCase();

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        // When MimeTypeMap has no entry for the extension, the ContentResolver is asked for the
        // type of the file URI as a fallback.
        if (type == null) {

            Uri uri = Uri.fromFile(file);
            ContentResolver cR = context.getContentResolver();
            type = cR.getType(uri);
        }
        //This is for .snb file extension, after checking with other extentions
        if (type == null && extension.equals("snb")) {
            // This type has no image/, video/ or audio/ part, so getFileType still reports such
            // files as UNKNOWN.
            extra_type = "application/x-snb-ebook";
            return extra_type;
        }
        return type;
    }

    /**
     * Classifies by substring: a MIME type containing image/ is IMAGE_FILE, one containing video/
     * or audio/ is AUDIO_VIDEO_FILE, and null or anything else is UNKNOWN; image/ is checked
     * first.
     */
    private FilesAttributesDetails.FileType getFileType(String full_path) {

        FilesAttributesDetails.FileType file_type;
        File oFile = new File(full_path);

        String mimeType = getMIMEType(oFile);

        if (mimeType == null) {
            file_type = FilesAttributesDetails.FileType.UNKNOWN;
        } else {
            if (mimeType.contains("image/")) {
                file_type = FilesAttributesDetails.FileType.IMAGE_FILE;
            } else if (mimeType.contains("video/") || mimeType.contains("audio/")) {
                file_type = FilesAttributesDetails.FileType.AUDIO_VIDEO_FILE;
            } else {
                file_type = FilesAttributesDetails.FileType.UNKNOWN;
            }
        }
        return file_type;
    }

    //Y1 delete the previously loaded media file from temp folder of the local device
    public void deleteFilesWithinTempFolder(ArrayList<FilesAttributesDetails> fileList) {

        // Deletes each entry's local copy at m_local_path plus / plus m_name when it exists; a
        // null or empty list does nothing, and failed deletes are ignored.
        if (fileList != null) {
            if (fileList.size() > 0) {
                for (int i = 0; i < fileList.size(); i++) {
                    String tmp_full_file_name = fileList.get(i).m_local_path + "/" + fileList.get(i).m_name;
                    File deleteFile = new File(tmp_full_file_name);
                    if (deleteFile.exists())
                        deleteFile.delete();
                }
            }
        }

    }

    /* Give a full destination file path to get only the path of folder */
    public String getOnlyFolderPathUsingFullPath(String full_path) {

        // Cuts off the last backslash segment and its separator: for a\b\c.jpg the last segment
        // c.jpg has 5 characters, so 6 are removed from the 9-character string, leaving a\b. A
        // null path or one without a backslash gives null.
        if (full_path != null) {
            if (full_path.contains("\\")) {
                String[] split_full_path = full_path.split(Pattern.quote("\\"));
                int length1;
                length1 = split_full_path[split_full_path.length - 1].length() + 1;
                int actual_path_length = full_path.length() - length1;
                full_path = full_path.substring(0, actual_path_length);
                return full_path;
            }
        }else
            return null;
        return null;
    }

    /**
     * Returns the text after the last backslash, or the whole string when there is none; a null
     * argument throws.
     */
    public String getOnlyFileName(String destination_folder) {
        String[] split_destination_folder = destination_folder.split(Pattern.quote("\\"));
        return split_destination_folder[split_destination_folder.length - 1];
    }

    /**
     * Blocks until the client reports back. Returns null on any nonzero status, including the -1
     * set when the wait is interrupted; otherwise returns the envelope stored by getFolderListing.
     */
    private CFileFolderEnvelop getSyncListing(CFileFolderEnvelop.FileFolderLocationEnum ffet, String pattern_path, String filterEx, String sortStr) {

        m_statusReady = false;
        CCommonData.m_client.Listing(ffet, pattern_path, filterEx, sortStr);

        WaitForStatus();
        if (m_OperationStatusMessage != 0) {
            LoggingThread.getLogger().LogError("RemoteAlbumMethods.getSyncListing", "Error in Folder Listing: Error is: " + m_OperationStatusMessage);
            return null;
        }

        return m_envelop;
    }

    /**
     * Blocks like getSyncListing and reports success only when the returned status is 2; any other
     * code, including 0, counts as not deleted.
     */
    public boolean isFileDeleted(CFileFolderEnvelop.FileFolderLocationEnum ffet, String pattern_path, String filterEx) {
        m_statusReady = false;
        CCommonData.m_client.Delete(ffet, pattern_path, filterEx);
        WaitForStatus();
        return m_OperationStatusMessage == 2;
    }

    /**
     * Blocks the calling thread until a status arrives, so the callbacks must come from another
     * thread or the wait never ends; a nonzero status is only logged, never returned.
     */
    public void downloadViaThread(String local_path, String remote_path, String req_name, Long date_time) {
        m_statusReady = false;
        CCommonData.m_client.Download(local_path, remote_path, req_name, date_time, local_path);
        WaitForStatus();
        if (m_OperationStatusMessage != 0) {
            LoggingThread.getLogger().LogError("RemoteAlbumMethods.downloadViaThread", "Error in Folder Listing: Error is: " + m_OperationStatusMessage);
        }
    }

    //blocks until processingStatus or getFolderListing notifies
    private void WaitForStatus(){
        // The flag is tested in a loop while holding the monitor, so a spurious wakeup just waits
        // again, and a status set before the loop starts ends the wait at once.
        synchronized (this){
            while (!m_statusReady) {
                try {
                    wait();
                }catch (InterruptedException e){
                    // cancelled: the caller sees a failure, not the previous status and envelope
                    m_OperationStatusMessage = -1;
                    m_envelop = null;
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Receives the outcome of a request: records the code and releases the waiting request thread.
     * Every branch notifies; codes 5 and 17 are also logged, and code 5 is also passed on through
     * specialCaseOfDelete with a fixed argument.
     */
    public synchronized void processingStatus(int statusCode, String s) {
        m_OperationStatusMessage = statusCode;
        m_statusReady = true;
        switch (statusCode){
            case 5: //OLQ_STATUS_UNABLE_TO_DELETE

                CCommonData.m_CInterface.specialCaseOfDelete(49);
                LoggingThread.getLogger().LogInfo("RemoteAlbumMethods.processingStatus", "Error in folder delete is:  OLQ_STATUS_UNABLE_TO_DELETE");
                notify();
                break;

            case 17: //OLQ_STATUS_OTHER_ERROR_IN_LISTING

                LoggingThread.getLogger().LogInfo("RemoteAlbumMethods.processingStatus", "Error in folder listing is:  OLQ_STATUS_OTHER_ERROR_IN_LISTING");
                notify();
                break;

            default:
                notify();
                break;
        }
    }

    /**
     * Delivers a listing result: stores the envelope and forces status 0 so that getSyncListing
     * returns it.
     */
    public synchronized void getFolderListing(CFileFolderEnvelop envelop) {
        m_envelop = envelop;
        m_OperationStatusMessage = 0;
        m_statusReady = true;
        notify();
    }

    /**
     * Strips a leading From and a trailing bracketed email id, so From Holiday followed by a
     * bracketed id becomes Holiday: substring(5) drops the prefix, the first ( sits at index 8,
     * and idx - 1 also drops the space before it. Names that fail either test are only trimmed.
     */
    private String DropoffExcludeEmailIdFromFolderName(String folderName) {

        if (folderName.startsWith("From ") && folderName.matches(FOLDERNAME_PATTERN_ENDWITHEMAILID)) {
            String temp = folderName.substring(5);
            int idx = temp.indexOf("(");
            if (idx > 0)
                folderName = temp.substring(0, idx - 1);
        }
        return folderName == null ? null : folderName.trim();
    }

    /**
     * Pairs each full dropoff path with a display name: the last path segment with From and any
     * trailing email id removed. If another entry shortens to the same name, only the From prefix
     * is removed, so the email id keeps the names apart. Null entries pair with null.
     */
    public ArrayList<Pair<String, String>> ProcessDropoffListing(ArrayList<String> dropoffListing) {
        ArrayList<Pair<String, String>> rawNamesWithSimplyNames = new ArrayList<>(dropoffListing.size());

        for (int i = 0; i < dropoffListing.size(); i++) {
            Pair pair = null;
            String str_i = dropoffListing.get(i);
            if (str_i != null) {
                ArrayList<String> foldersNameListToCompare = new ArrayList<String>();
                for (int j = 0; j < dropoffListing.size(); j++) { // j is also i, itself
                    String str_j = dropoffListing.get(j);
                    if (str_j != null) {
                        String folderNameRawToken = null;
                        // Every entry is cut at the separator position found in str_i, which picks
                        // out the right segment only when all entries share one parent path, as
                        // the paths from getRootDropoffFolderListing do.
                        int i2 = str_i.lastIndexOf("\\");
                        if (i2 > -1) {
                            folderNameRawToken = dropoffListing.get(j).toString().substring(i2 + 1);
                        }
                        String folderNameToAdd = DropoffExcludeEmailIdFromFolderName(folderNameRawToken);
                        foldersNameListToCompare.add(folderNameToAdd);
                    }
                } //inner for loop
                String folderNameProcessed = null;
                int i2 = str_i.lastIndexOf("\\");
                if (i2 > -1) {
                    folderNameProcessed = str_i.substring(i2 + 1);
                    folderNameProcessed = DropoffExcludeEmailIdFromFolderName(folderNameProcessed);
                    int frequency = Collections.frequency(foldersNameListToCompare, folderNameProcessed); //to compare the frequency of the folderNameToken from one of the fullfolderNames, frquency more than one means we need to keep the email Id attached to it
                    if (frequency != 1) {
                        // Example: two entries that both shorten to Holiday each keep their
                        // bracketed email id and lose only the leading From.
                        folderNameProcessed = str_i.substring(i2 + 1).replaceFirst("^From ", "");
                    }
                    pair = new Pair(str_i, folderNameProcessed);
                } else {
                    pair = new Pair(str_i, null);
                }
            } else {
                pair = new Pair(str_i, null);
            }
            rawNamesWithSimplyNames.add(pair); //key: raw-name, value: simple-name
        } //For Loop
        return rawNamesWithSimplyNames;
    }


    /**
     * Packs the filter settings in a fixed order: sizes at 0 and 1, modified dates at 2 and 3,
     * created dates at 4 and 5, types at 6 and extensions at 7. The FilterUnpack methods read by
     * these positions, and the sizes are stored boxed as Long.
     */
    public List<Object> FilterPack(long sizeMin, long sizeMax, Date dateModifiedFrom, Date dateModifiedTo, Date dateCreatedFrom, Date dateCreatedTo, String types, String extensions) {
        List<Object> filterInfo = new ArrayList<>(8);
        filterInfo.add(sizeMin);
        filterInfo.add(sizeMax);
        filterInfo.add(dateModifiedFrom);
        filterInfo.add(dateModifiedTo);
        filterInfo.add(dateCreatedFrom);
        filterInfo.add(dateCreatedTo);
        filterInfo.add(types);
        filterInfo.add(extensions);
        return filterInfo;
    }

    public long FilterUnpackSizeMin(List<Object> filterObject) {
        // The cast unboxes the stored Long; a list not built by FilterPack may throw
        // ClassCastException or IndexOutOfBoundsException.
        return (long) filterObject.get(0);
    }

    public long FilterUnpackSizeMax(List<Object> filterObject) {
        return (long) filterObject.get(1);
    }

    public Date FilterUnpackDateModifiedFrom(List<Object> filterObject) {
        return (Date) filterObject.get(2);
    }

    public Date FilterUnpackDateModifiedTo(List<Object> filterObject) {
        return (Date) filterObject.get(3);
    }

    public Date FilterUnpackDateCreatedFrom(List<Object> filterObject) {
        return (Date) filterObject.get(4);
    }

    public Date FilterUnpackDateCreatedTo(List<Object> filterObject) {
        return (Date) filterObject.get(5);
    }

    /**
     * getFilteredPathListingLocalDevice calls this and splits the result on commas.
     */
    public String FilterUnpackTypes(List<Object> filterObject) {
        return (String) filterObject.get(6);
    }

    public String FilterUnpackExtensions(List<Object> filterObject) {
        return (String) filterObject.get(7);
    }

}
