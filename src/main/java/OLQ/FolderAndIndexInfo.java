package OLQ;

//
//  File       : FolderAndIndexInfo.java
//
//  Description: This class is used for storing
//				 1) Current folder path and
//				 2) Current folder index
//

public class FolderAndIndexInfo {
    public String currentFolderPath;
    public int 	  currentFolderIndex ;

    /**
     * The path stays null until it is assigned, so readers must allow for null.
     */
    public FolderAndIndexInfo() {
        currentFolderPath = null;
        currentFolderIndex  = 0;
    }

}
