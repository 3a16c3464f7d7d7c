/*
 * Carries file-manager requests and replies: a path, a listing, the parent, name and new name of
 * an item, an error number, an action code, and drive-mapping credentials with a formatted error
 * message. writeState and readState move six strings, two ints and then three strings in one fixed
 * order, and calculateSize sizes the same fields. On arrival, handler chooses a CFileManager
 * routine by actionCmd. For codes 4 and 5 it instead sets or clears the manager's
 * m_IsFLQPktArrived flag and notifies the interface.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.CFileManager;
import OLQ.LoggingThread;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdFileListQuery extends CEZCmdBase {
	/**
	 * Strings start empty, not null, so a query built with the no-argument constructor still
	 * writes a value for each field.
	 */
	public  String m_sFilePath="";
	public  String m_sFileList="";
	
	public String curPathType="";
	/**
	 * -1 is the value when no error is given; the two-argument constructor passes it too.
	 */
	public int errorType=-1;
	
	public String parent ="";  //parent folder of the file/folder to be renamed/deleted
	public String fileName = ""; // file/folder name to be renamed 
	public String newFileName="";

	//0-fileListing 1-create folder 2-rename 3-delete;
	public int actionCmd = 0;   

	public CEZCmdFileListQuery(){
		iType = PktTypeID.INDEX_CEZCmdFileListQuery;
	}

	public CEZCmdFileListQuery(String filePath, String FileList){
		// Delegates with empty strings, error -1 and action 0, so this builds a listing request
		// that carries only the path and list.
		this(filePath, FileList,"","","","",-1,0,"","","");
	}

	// Map Drive
	public static String m_sMapDrv_FormattedErrMsg = "";
	
	public String m_sMapDrv_UserName = "";
	public String m_sMapDrv_Password = ""; 
  
    public CEZCmdFileListQuery(String filePath, String FileList, String curDir, String parent,String specificFileName, String newFileName, int errorNo, int actionCmd,
	        String userName, String password, String formattedErrMsg){
		m_sFilePath = filePath;
		m_sFileList = FileList;

        curPathType = curDir;
        this.parent=parent;
        fileName=specificFileName;
	    this.newFileName=newFileName;
	    errorType=errorNo;
	    this.actionCmd=actionCmd;
		iType = PktTypeID.INDEX_CEZCmdFileListQuery;
		
		m_sMapDrv_UserName = userName;
		m_sMapDrv_Password = password;
		// This field is static, so each call of this constructor replaces the message for every
		// instance, as does each readState.
		m_sMapDrv_FormattedErrMsg = formattedErrMsg;
    }

	/**
	 * Adds a fixed 8, then 8 plus the default-charset byte length for each non-null string among
	 * these nine fields, so a 5-byte path adds 13.
	 */
	public void calculateSize() {
		super.calculateSize();
	
		// The fixed 8 matches errorType and actionCmd, the two ints that writeState sends.
		m_iActualPktSize+=8;
		
		if(m_sFilePath != null) {
			m_iActualPktSize += 8;
			m_iActualPktSize += m_sFilePath.getBytes().length;
		}
		if(m_sFileList != null) {
			m_iActualPktSize += 8;
			m_iActualPktSize += m_sFileList.getBytes().length;

		}
		if(null != curPathType ) {
		    m_iActualPktSize+=8;
		    m_iActualPktSize += curPathType.getBytes().length;
		
		}
		if(null != parent ) {
		    m_iActualPktSize+=8;
		    m_iActualPktSize += parent.getBytes().length;

		}
		 
		if(null != fileName ) {
		    m_iActualPktSize+=8;
		    m_iActualPktSize += fileName.getBytes().length;
		}
		 
		if(null != newFileName ) {
		    m_iActualPktSize+=8;
		    m_iActualPktSize += newFileName.getBytes().length;
		  	}
		//Map Drive
		if(null != m_sMapDrv_UserName ) {
		    m_iActualPktSize+=8;
		    m_iActualPktSize += m_sMapDrv_UserName.getBytes().length;
		}
		if(null != m_sMapDrv_Password ) {
		    m_iActualPktSize+=8;
		    m_iActualPktSize += m_sMapDrv_Password.getBytes().length;
		}
		if(null != m_sMapDrv_FormattedErrMsg ) {
		    m_iActualPktSize+=8;
		    m_iActualPktSize += m_sMapDrv_FormattedErrMsg.getBytes().length;
		}
	}

	public void writeState(OutputStream os) throws IOException {

		super.writeState(os);
		CompressedOutputStream dos = (CompressedOutputStream) os;

		// This order is the wire layout, and readState reads the same order, so a change here
		// needs the same change there and in calculateSize.
		dos.writeObject(m_sFilePath);
		dos.writeObject(m_sFileList);

		dos.writeObject(curPathType);
		dos.writeObject(parent);
		dos.writeObject(fileName);
		dos.writeObject(newFileName);
		dos.writeInt(errorType);
		dos.writeInt(actionCmd);
		//Map Drive
		dos.writeObject(m_sMapDrv_UserName);
        dos.writeObject(m_sMapDrv_Password);
        dos.writeObject(m_sMapDrv_FormattedErrMsg);

		// The password is logged only as asterisks.
		LoggingThread.getLogger().LogProtocol("CEZCmdFileListQuery.writeState", "CEZCmdFileListQuery.actionCmd = " + actionCmd);                
                LoggingThread
                        .getLogger()
                        .LogDebug(
                                "CEZCmdFileListQuery.writeState",
                                "CEZCmdFileListQuery : writeState:  m_sFilePath = " + m_sFilePath
                                        + " m_sFileList = " + m_sFileList + " curPathType"
                                        + curPathType + " parent = " + parent
                                        + " fileName = " + fileName + " newFileName" + newFileName
                                        + " errorType = " + errorType + " actionCmd = " + actionCmd
						+ "m_sMapDrv_UserName = "
						+ m_sMapDrv_UserName + "m_sMapDrv_Password = "
						+ "****" + "m_sMapDrv_FormattedErrMsg = "
						+ m_sMapDrv_FormattedErrMsg);
	}

	public void readState(InputStream is) throws IOException {
		super.readState(is);
		CompressedInputStream dis = (CompressedInputStream) is;

		// Each object is cast to String, so a non-String object in the stream throws
		// ClassCastException, which is not caught here.
		m_sFilePath = (String)dis.readObject();
		m_sFileList = (String)dis.readObject();

		curPathType=(String)dis.readObject();
		this.parent=(String)dis.readObject();
		fileName=(String)dis.readObject();
		newFileName=(String)dis.readObject();
		errorType=dis.readInt();
		actionCmd=dis.readInt();
		//Map Drive 
	    m_sMapDrv_UserName   = (String) dis.readObject();
	    m_sMapDrv_Password   = (String) dis.readObject();
	    // Reading overwrites the static message shared by all instances.
	    m_sMapDrv_FormattedErrMsg =  (String) dis.readObject();

	    LoggingThread.getLogger().LogProtocol("CEZCmdFileListQuery.readState", "CEZCmdFileListQuery.actionCmd = " + actionCmd);                

	    LoggingThread
	    .getLogger()
	    .LogDebug(
	            "CEZCmdFileListQuery.readState",
	            "CEZCmdFileListQuery : readState:  m_sFilePath = " + m_sFilePath
	                    + " m_sFileList = " + m_sFileList + " curPathType"
	                    + curPathType + " parent = " + parent
	                    + " fileName = " + fileName + " newFileName" + newFileName
	                    + " errorType = " + errorType + " actionCmd = " + actionCmd
	                    + "m_sMapDrv_UserName = "
	                    + m_sMapDrv_UserName + "m_sMapDrv_Password = "
	                    + "****" + "m_sMapDrv_FormattedErrMsg = "
	                    + m_sMapDrv_FormattedErrMsg);


	}

	public Object handler(Object param) throws Exception {


		 Log.d("PPP", "FileListQuery Case: " + actionCmd);
		    // Codes 0 to 3 and 7 to 9 hand this whole query to the file manager; code 6 and any
		    // unlisted code fall to the default and are only logged.
		    switch(actionCmd){
		    
		    case 0:
		        Log.w("FileManager" , "Action To Be Performed Is: Listing");
		        ((CFileManager ) CCommonData.m_FileManager).processErrorCaseOfGetFolderListing(this);
		        break;
		    case 1:
		        Log.w("FileManager" , "Action To Be Performed Is: Create");
		        ((CFileManager ) CCommonData.m_FileManager).processCreateFolder(this);
		        break;
		        
		    case 2:
		        Log.w("FileManager" , "Action To Be Performed Is: Rename");
		        ((CFileManager ) CCommonData.m_FileManager).processRenameFileFolder(this);
		        break;
		        
		    case 3:
		        Log.w("FileManager" , "Action To Be Performed Is: Delete");
		    	((CFileManager ) CCommonData.m_FileManager).processDeleteFileFolder(this);
		        break;
		    case 4:
		        Log.w("FileManager" , "Enabled");
		        // The flag is set before the interface callback, so code run from
		        // FileListPktArrived already sees it true; case 5 likewise clears it before
		        // FileListPktGone.
		        CCommonData.m_OlqManager.m_IsFLQPktArrived = true;		        
		        CCommonData.m_CInterface.FileListPktArrived();
		        break;
		        
		    case 5:
				CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
				CCommonData.m_CInterface.FileListPktGone();
				Log.w("FileManager" , "Disabled");
				break;
			
		    case 7:
                Log.w("FileManager" , "Action To Be Performed Is: Rename+Touch");
                ((CFileManager ) CCommonData.m_FileManager).processRenameAndTouchFileFolder(this);
                break;
            case 8:
                Log.w("FileManager" , "Action To Be Performed Is: Touch");
                ((CFileManager ) CCommonData.m_FileManager).processTouchFileFolder(this);
                break;
            case 9:
                Log.w("FileManager" , "Action To Be Performed Is: Free Space");
                ((CFileManager ) CCommonData.m_FileManager).processFreeSpaceForFolder(this);
                break;
            default:
                Log.d("FileListQuery" , "default case");
                break;
		            
		    }
		 
		return null; }
}
