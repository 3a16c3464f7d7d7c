/*
 * A worker thread runs file operations (copy, rename, delete, make folder, open remote file,
 * clipboard paste) between local storage and the FenvaFen store. MultiSelect stores a request
 * under the object lock and wakes run, which sends each selected item through SingleSelect.
 * Folders are walked by recursion, which lists each folder and handles subfolders before files.
 * Every client call is followed by WaitForStatus, which blocks until ProcessStatus or
 * proceessMultiGetFolderListingUI sets m_replyArrived from another thread. m_CancelOpn, set by
 * error statuses or cancelOperation, is checked between steps to stop the walk, and run then picks
 * a refresh listing or a status message from the last status.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CFileFolder;
import OLQ.CFileFolder.FileFolderEnum;
import OLQ.CFileFolderEnvelop;
import OLQ.CFileFolderEnvelop.FileFolderLocationEnum;
import OLQ.CFileManager;
import OLQ.Status;

import android.util.Log;

import java.io.File;

/**
 * The thread is started by its own constructor and takes one stored job per turn of its loop.
 */
public class Operations extends Thread
{
	/**
	 * Dispatches one selected item by operation type. Copy and remote open go to recursion only
	 * for local to local, local to FenvaFen and FenvaFen to local, and do nothing for FenvaFen to
	 * FenvaFen. Rename acts on the item alone and never descends into a folder.
	 */
	public void SingleSelect(OperationType OT,FileFolderLocationEnum fflSource,String sourcePath,CFileFolder FFsource, FileFolderLocationEnum fflDest, String destPath, CFileFolder FFdest, String otherinfo)
	{
		switch(OT)
		{
		case OT_COPY:
		case OT_REMOTE_FILE_OPN:
			if(fflSource == FileFolderLocationEnum.FFEET_LOCAL && fflDest == FileFolderLocationEnum.FFEET_LOCAL)	//Local to local
			{
				recursion(OT,fflSource,sourcePath,FFsource,fflDest,destPath,FFdest,otherinfo);
			}
			else if(fflSource == FileFolderLocationEnum.FFEET_LOCAL && fflDest == FileFolderLocationEnum.FFEET_FENVAFEN)	//Local to FenvaFen
			{
				recursion(OT,fflSource,sourcePath,FFsource,fflDest,destPath,FFdest,otherinfo);
			}
			else if(fflSource == FileFolderLocationEnum.FFEET_FENVAFEN && fflDest == FileFolderLocationEnum.FFEET_LOCAL)	//FenvaFen to Local
			{
				recursion(OT,fflSource,sourcePath,FFsource,fflDest,destPath,FFdest,otherinfo);
			}
			else if(fflSource == FileFolderLocationEnum.FFEET_FENVAFEN)
			{
				//FenvaFen to FenvaFen is not handled here
			}
			break;

		case OT_RENAME:

			ProcessFile(OT,fflSource,sourcePath,FFsource,fflDest,destPath,FFdest,otherinfo);

			break;

		case OT_DELETE:

			recursion(OT,fflSource,sourcePath,FFsource,fflDest,destPath,FFdest,otherinfo);

			break;

		case OT_MKDIR:

			// The new folder is named by otherinfo inside sourcePath; FFsource is not read, which
			// matters because run passes null for it on this path.
			CCommonData.m_client.create(fflSource, sourcePath, otherinfo);
			WaitForStatus();
			break;
		}

	}

	/**
	 * Walks one item depth-first on the worker thread. For a folder that is not being deleted, the
	 * destination folder is created first so its children have somewhere to land. Then the folder
	 * is listed, subfolders are recursed and files are processed. A deleted folder is removed
	 * last, once emptied. Any exception is logged and swallowed, so it ends only this branch of
	 * the walk.
	 */
	public void recursion(OperationType OT,FileFolderLocationEnum fflSource, String sourcePath, CFileFolder FFsource, FileFolderLocationEnum fflDest, String destPath, CFileFolder FFdest, String otherinfo)
	{

		try{

			// A folder is processed, listed and walked through; a file is processed directly
			if(FFsource.m_type != FileFolderEnum.FFE_FILE)
			{
				if(OT != OperationType.OT_DELETE)
				{
					if (m_CancelOpn == true)
						return;

					// FFsource is passed in the FFdest slot, so the created folder takes the
					// source folder's name; copying folder docs into /sdcard/b creates
					// /sdcard/b/docs.
					ProcessFolder(OT, fflSource, sourcePath, FFsource, fflDest, destPath, FFsource, otherinfo);
				}
				String m_path = sourcePath;
				// Local paths use '/', FenvaFen paths use '\\'. The source separator is chosen
				// here and the destination separator below.
				char ch='\\';
				if(fflSource == FileFolderLocationEnum.FFEET_LOCAL)
					ch='/';

				// With sourcePath /sdcard/a, name docs and a local source this gives
				// /sdcard/a/docs.
				m_path = m_path + ch + FFsource.m_name;

				GetFolderListing(fflSource, m_path);
				// Wait until the listing arrives in proceessMultiGetFolderListingUI
				WaitForStatus();

				// The envelope is held in a local because the nested listings made by the
				// recursive calls below replace m_envelop.
				CFileFolderEnvelop appenvelope = m_envelop;

				int m_Count=appenvelope.m_count;
				ch = '\\';
				if(fflDest == FileFolderLocationEnum.FFEET_LOCAL)
					ch = '/';

				for (int i = 0; i < m_Count; i++)
				{
					if(appenvelope.m_fs.get(i).m_type != FileFolderEnum.FFE_FILE)
					{
						// This is the name of the folder just listed, so child destinations become
						// destPath plus that name, matching the folder created above.
						String name = CFileManager.folderNameFromPath(appenvelope.m_path, appenvelope.m_location);
						// The child's sourcePath is the listed folder's path; recursion appends
						// the child's own name to it when listing.
						SingleSelect(OT,fflSource,appenvelope.m_path,appenvelope.m_fs.get(i),fflDest,destPath+ ch +name,FFdest,otherinfo);
					}
					if(m_CancelOpn == true)
					{
						return;
					}
				}
				// Files are handled only after every subfolder, and each loop stops at once when a
				// status has cancelled the operation.
				for (int i = 0; i < m_Count; i++)
				{
					if(appenvelope.m_fs.get(i).m_type == FileFolderEnum.FFE_FILE)
					{
						ProcessFile(OT,fflSource,appenvelope.m_path,appenvelope.m_fs.get(i),fflDest,destPath+ ch + FFsource.m_name,FFdest,otherinfo);
					}
					if(m_CancelOpn == true)
					{
						return;
					}
				}
				// Deletion of the folder itself comes after its contents, using a new folder entry
				// named from the listed path and removed from the envelope's parent path.
				if(OT == OperationType.OT_DELETE)
				{
					CFileFolder locFF = new CFileFolder();
					locFF.m_name = CFileManager.folderNameFromPath(appenvelope.m_path, fflSource);
					locFF.m_type = FileFolderEnum.FFE_FOLDER;
					ProcessFolder(OT, fflSource, appenvelope.m_parent, locFF, fflDest, destPath, FFdest, otherinfo);

				}
			}
			else
			{
				ProcessFile(OT,fflSource,sourcePath,FFsource,fflDest,destPath,FFdest,otherinfo);
			}
		}
		catch(Exception e)
		{
			Log.d("Exception in recursion",e.toString());
		}
	}


	/**
	 * Only sends the request; the result arrives later through proceessMultiGetFolderListingUI.
	 */
	private void GetFolderListing(FileFolderLocationEnum fflSource,String sp)
	{
		CCommonData.m_client.Listing(fflSource,sp, "","");

	}
	/**
	 * For copy, creates the FFdest-named folder under destPath for the three supported direction
	 * pairs. For delete, removes sourcePath's FFsource entry. Other types do nothing, and a
	 * cancelled operation returns before any call.
	 */
	public void ProcessFolder(OperationType OT,FileFolderLocationEnum fflSource,String sourcePath,CFileFolder FFsource,FileFolderLocationEnum fflDest,String destPath,CFileFolder FFdest, String otherinfo)
	{
		if (m_CancelOpn == true)
		{
			return;
		}

		switch (OT)
		{
		case OT_COPY:

			if(fflSource == FileFolderLocationEnum.FFEET_LOCAL && fflDest == FileFolderLocationEnum.FFEET_LOCAL)
			{
				CCommonData.m_client.create(fflDest,destPath,FFdest.m_name);
				WaitForStatus();
			}
			else if(fflSource == FileFolderLocationEnum.FFEET_LOCAL && fflDest == FileFolderLocationEnum.FFEET_FENVAFEN)
			{
				CCommonData.m_client.create(fflDest,destPath,FFdest.m_name);
				WaitForStatus();
			}
			else if(fflSource == FileFolderLocationEnum.FFEET_FENVAFEN && fflDest == FileFolderLocationEnum.FFEET_LOCAL)
			{
				CCommonData.m_client.create(fflDest,destPath,FFdest.m_name);
				WaitForStatus();
			}

			break;

		case OT_DELETE:

			CCommonData.m_client.Delete(fflSource,sourcePath,FFsource.m_name);
			WaitForStatus();
			break;

		}

	}
	/**
	 * Guarded wait on m_replyArrived. The loop handles wake-ups without a reply, and clearing the
	 * flag consumes the reply so the next call waits for a new one. On interrupt it logs and
	 * returns without clearing the flag.
	 */
	private void WaitForStatus()
	{
		synchronized(this)
		{
			try
			{
				while(!m_replyArrived)
					wait();
				m_replyArrived = false;
			}

			catch(InterruptedException e)
			{
				Log.d("Exception","Exception in ProcessFolder " + e.toString());
			}

		}

	}

	/**
	 * Issues one client call for a single file and waits for its reply before returning, so files
	 * are handled strictly one after another.
	 */
	public void ProcessFile(OperationType OT,FileFolderLocationEnum fflSource,String sourcePath,CFileFolder FFsource,FileFolderLocationEnum fflDest,String destPath,CFileFolder FFdest, String otherinfo)
	{
		if (m_CancelOpn == true)
		{
			return;
		}
		switch (OT)
		{
		case OT_RENAME:

			CCommonData.m_client.rename(fflSource,sourcePath,FFsource.m_name,otherinfo);
			WaitForStatus();
			break;

		case OT_DELETE:

			CCommonData.m_client.Delete(fflSource,sourcePath,FFsource.m_name);
			WaitForStatus();
			break;

		case OT_COPY:

			if(fflSource == FileFolderLocationEnum.FFEET_LOCAL && fflDest == FileFolderLocationEnum.FFEET_LOCAL)
			{
				// Local paths are joined with '/', e.g. /sdcard/a plus x.txt gives /sdcard/a/x.txt
				// at both ends.
				CCommonData.m_client.copyLocalToLocal(sourcePath+"/"+FFsource.m_name, destPath+"/"+FFsource.m_name, m_param_set1, FFsource.m_name);
				WaitForStatus();
			}
			else if(fflSource == FileFolderLocationEnum.FFEET_LOCAL && fflDest == FileFolderLocationEnum.FFEET_FENVAFEN)
			{
				// Files with a size of zero or less are skipped with no call and no wait.
				if(FFsource.m_Size > 0)
				{
					CCommonData.m_client.Upload(FFsource.m_name, sourcePath, destPath, FFsource.m_Size,null);
					WaitForStatus();
				}
			}
			else if(fflSource == FileFolderLocationEnum.FFEET_FENVAFEN && fflDest == FileFolderLocationEnum.FFEET_LOCAL)
			{
				if(FFsource.m_Size > 0)
				{
					CCommonData.m_client.Download(FFsource.m_name, sourcePath, destPath,FFsource.m_Size,null);
					WaitForStatus();
				}
			}
			break;


		case OT_REMOTE_FILE_OPN:

			if(fflSource == FileFolderLocationEnum.FFEET_LOCAL  && fflDest == FileFolderLocationEnum.FFEET_LOCAL)
			{
				CCommonData.m_client.copyLocalToLocal(sourcePath+"/"+FFsource.m_name, destPath+"/"+FFsource.m_name, m_param_set1, FFsource.m_name);
				WaitForStatus();
			}
			else if(fflSource == FileFolderLocationEnum.FFEET_LOCAL && fflDest ==FileFolderLocationEnum.FFEET_FENVAFEN)
			{
				if(FFsource.m_Size > 0)
				{
					CCommonData.m_client.Upload(FFsource.m_name, sourcePath, destPath, FFsource.m_Size,null);
					WaitForStatus();
				}
			}
			else if(fflSource ==FileFolderLocationEnum.FFEET_FENVAFEN && fflDest == FileFolderLocationEnum.FFEET_LOCAL)
			{
				if(FFsource.m_Size > 0)
				{
					// When FFdest is present its name is passed along with the download as the
					// name to save under; otherwise null is passed.
					CCommonData.m_client.Download(FFsource.m_name, sourcePath, destPath, FFsource.m_Size,FFdest != null ? FFdest.m_name : null);
					WaitForStatus();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called from another thread with each reply status. Listed error codes cancel the walk and
	 * wake the worker. FILE_ALREADY_EXIST is recorded without waking, so the worker keeps waiting.
	 * Status 4 cancels only when overwrite is off, and then wakes like any other status.
	 */
	public synchronized void ProcessStatus(int status)
	{
		m_OperationStatusMessage=status;

		/*
		 * Statuses that abort the operation set m_CancelOpn so the recursive
		 * calls stop, then wake the waiting thread.
		 * */


		if( status == 4 )
		{
			// With overwrite on, status 4 falls through to the normal wake-up below.
			if(CCommonData.isOverWrite == false)//for overwrite not canceling
			{
				m_CancelOpn = true;
			}
		}
		else if (status == Status.OLQ_STATUS_FILE_ALREADY_EXIST)
		{
			//no wake-up for this status
			m_OperationStatusMessage=status;
			return;
		}
		else if (	(status >= 5 && status <= 17) ||
				(status >= 29 && status <= 37) ||
				(status == Status.OLQ_STATUS_CANT_OVERWRITE) ||
				(status == Status.OLQ_STATUS_UNABLE_TO_COPY_L_TO_L) ||
				(status >= 100 && status <= 109) ||
				(status == Status.OLQ_STATUS_COPY_CANCELLED))
				{
					m_CancelOpn = true;
					m_replyArrived = true;
					notify();
					m_OperationStatusMessage=status;
					return;
				}

		m_replyArrived = true;
		notify();
		m_OperationStatusMessage=status;
	}
	/**
	 * Last status received; run reads it after a job to choose between refreshing a listing and
	 * showing a message.
	 */
	volatile int m_OperationStatusMessage=0;
	/**
	 * Values passed to StartStopUploadDownload to stop or start the progress display.
	 */
	private static final int STOP_PB = 0;
	private static final int START_PB = 1;
	/**
	 * run keeps taking jobs while this is true.
	 */
	boolean m_keeprunning=true;
	private OperationType m_param_operation;
	private FileFolderLocationEnum m_param_set1Location;
	private String m_param_set1folder;
	/**
	 * Items selected for the current job; also handed to copyLocalToLocal.
	 */
	private CFileFolder[] m_param_set1;
	private FileFolderLocationEnum m_param_set2Location;
	private String m_param_set2folder;
	private CFileFolder m_param_set2;
	private String m_param_otherInfo;
	private CFileFolderEnvelop m_envelop=null;
	/**
	 * Kind of the pending job, TFCT_NONE when none is waiting; being static, it is shared by every
	 * instance.
	 */
	static ThreadToStart m_FunctioncallType=ThreadToStart.TFCT_NONE;
	private FileManager m_olq = null;
	/**
	 * Volatile because the walk reads it without holding the lock.
	 */
	private volatile boolean m_CancelOpn = false;
	// Set when a status or listing arrives and cleared by the wait that takes it, so a reply that
	// comes before the worker waits is not lost.
	private boolean m_replyArrived = false;
	public enum OperationType {
		OT_NONE,
		OT_RENAME,
		OT_DELETE,
		OT_COPY,
		OT_MKDIR,
		OT_REMOTE_FILE_OPN,
		OT_CLIPBOARD_PASTE
	};
	enum ThreadToStart {
		TFCT_NONE,
		TFCT_MULTI_SELECT,
		TFCT_CREATE_FOLDER
	};


	/**
	 * The thread starts here, and a MultiSelect made before run reaches its wait is still picked
	 * up, because run checks the stored job kind rather than relying on the notify alone.
	 */
	public Operations(FileManager olq)
	{
		m_olq = olq;
		start();
	}
	/**
	 * Loops forever, taking a stored job under the lock and running it outside the lock so replies
	 * can come in meanwhile.
	 */
	public void run()
	{
		Thread.currentThread().setName("FM Operation");
		while(m_keeprunning)
		{
			try
			{
				// Wait for a job that MultiSelect stored (also one stored before this wait began),
				// and take it; a wake-up not preceded by MultiSelect waits on.
				ThreadToStart job;
				synchronized(this)
				{
					while(m_FunctioncallType == ThreadToStart.TFCT_NONE)
						wait();
					job = m_FunctioncallType;
					m_FunctioncallType = ThreadToStart.TFCT_NONE;
					// Clearing the reply flag, status and cancel flag keeps a leftover reply or
					// cancel from a previous job from ending this one.
					m_replyArrived = false;
					m_OperationStatusMessage = 0;
					m_CancelOpn = false;
				}

				CCommonData.m_client.ResetLocalFileCopyCancelState();

				switch(job)
				{

				case TFCT_MULTI_SELECT:

					if(m_param_operation == OperationType.OT_COPY || m_param_operation == OperationType.OT_REMOTE_FILE_OPN || m_param_operation == OperationType.OT_CLIPBOARD_PASTE)
					{
						//Set the status 1 to start the progress bar
						CCommonData.m_CInterface.StartStopUploadDownload(START_PB);
					}
					if (m_param_operation != OperationType.OT_CLIPBOARD_PASTE)
					{
						for(int ii = 0; ii < m_param_set1.length ; ii++)
						{
							if(m_param_operation == OperationType.OT_COPY ||m_param_operation == OperationType.OT_REMOTE_FILE_OPN)
							{
								// E.g. the second of five items shows "2 of 5".
								String strSrtFlsCnt = Integer.valueOf(m_param_set1.length).toString();
								String strCurrntFlsCnt = Integer.valueOf(ii+1).toString();
								CCommonData.m_CInterface.UpdateFileNumber(strCurrntFlsCnt + " of " + strSrtFlsCnt);
							}
							SingleSelect(m_param_operation, m_param_set1Location, m_param_set1folder,m_param_set1[ii], m_param_set2Location, m_param_set2folder,m_param_set2,m_param_otherInfo);
							// A cancel stops the remaining selected items as well.
							if(m_CancelOpn)
								break;
						}
					}
					else
					{
						// For a paste, otherInfo is a local file path; the file is uploaded from
						// its parent folder under the name in m_param_set1folder into
						// m_param_set2folder, and an empty file is skipped.
						File f = new File(m_param_otherInfo);

						if(f.length() > 0)
						{
							CCommonData.m_client.Upload(m_param_set1folder,f.getParent(), m_param_set2folder, f.length(),null);
							WaitForStatus();
						}
					}


					if(m_param_operation == OperationType.OT_COPY || m_param_operation == OperationType.OT_REMOTE_FILE_OPN || m_param_operation == OperationType.OT_CLIPBOARD_PASTE)
					{
						//reset the status to stop the spinner in Progress bar
						CCommonData.m_CInterface.StartStopUploadDownload(STOP_PB);
					}
					m_olq.ResetMultiSelect();

					// Only the last status decides: success refreshes the affected folder
					// (destination for copy and paste, source for rename and delete), anything
					// else is shown as a message.
					switch (m_param_operation)
					{
					case OT_CLIPBOARD_PASTE:
						//Checking for the Status message
						if(m_OperationStatusMessage == Status.OLQ_STATUS_OK || m_OperationStatusMessage == Status.OLQ_STATUS_UPLOADED)
						{
							CCommonData.m_client.Listing(m_param_set2Location, m_param_set2folder,"","");
						}
						else
						{
							CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(m_OperationStatusMessage,null);
						}
						break;
					case OT_RENAME:
					case OT_DELETE:
						if(m_OperationStatusMessage == Status.OLQ_STATUS_OK || m_OperationStatusMessage == Status.OLQ_STATUS_DELETED || m_OperationStatusMessage == Status.OLQ_STATUS_RENAMED)
						{
							CCommonData.m_client.Listing(m_param_set1Location, m_param_set1folder,"","");
						}
						else
						{
							CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(m_OperationStatusMessage,null);
						}
						break;

					case OT_COPY:
						if(m_OperationStatusMessage == Status.OLQ_STATUS_OK  || m_OperationStatusMessage == Status.OLQ_STATUS_DOWNLOADED || m_OperationStatusMessage == Status.OLQ_STATUS_UPLOADED || m_OperationStatusMessage == Status.OLQ_STATUS_COPYL_TO_L_SUCCESS || m_OperationStatusMessage == Status.OLQ_STATUS_CREATED)
						{
							CCommonData.m_client.Listing(m_param_set2Location, m_param_set2folder, "","");
						}
						else
						{
							CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(m_OperationStatusMessage,null);
						}
						break;

					// E.g. folder /sdcard/dl with no m_param_set2 and first item a.txt opens
					// /sdcard/dl/a.txt.
					case OT_REMOTE_FILE_OPN:
						if(m_OperationStatusMessage == Status.OLQ_STATUS_OK || m_OperationStatusMessage == Status.OLQ_STATUS_DOWNLOADED || m_OperationStatusMessage == Status.OLQ_STATUS_UPLOADED || m_OperationStatusMessage == Status.OLQ_STATUS_COPYL_TO_L_SUCCESS || m_OperationStatusMessage == Status.OLQ_STATUS_CREATED)
						{
							// On success the opened file is at the destination folder under the
							// name it was saved as (m_param_set2's, when a file of that name was there).
							CCommonData.m_CInterface.NowOpenRemoteFile(m_param_set2folder+"/"+(m_param_set2 != null && m_param_set2.m_name != null ? m_param_set2.m_name : m_param_set1[0].m_name));
						}
						else
						{
							CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(m_OperationStatusMessage,null);
						}
						break;

					default:
						break;
					}
					break;

				case TFCT_CREATE_FOLDER:

					// The item is null here; the OT_MKDIR branch of SingleSelect names the folder
					// from otherInfo instead.
					SingleSelect(m_param_operation, m_param_set1Location, m_param_set1folder, null, m_param_set2Location, m_param_set2folder,m_param_set2,m_param_otherInfo);
					m_olq.ResetMultiSelect();

					if(m_OperationStatusMessage == Status.OLQ_STATUS_OK || m_OperationStatusMessage == Status.OLQ_STATUS_CREATED)
					{
						CCommonData.m_client.Listing(m_param_set1Location, m_param_set1folder,"","");
					}
					else
					{
						CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(m_OperationStatusMessage,null);
					}
					break;
				default:
					break;
				}
			}
			catch (InterruptedException e)
			{
				Log.d("Olq Exception", "Operation.run - Exception in While" );
			}

		}//While


	}
	/**
	 * Stores the listing reply and wakes the worker blocked in WaitForStatus inside recursion.
	 */
	public synchronized void proceessMultiGetFolderListingUI(CFileFolderEnvelop envelop)
	{
		m_envelop = envelop;
		m_replyArrived = true;
		notify();
	}
	/**
	 * Records the request and its job kind, then wakes run. MKDIR is run as a folder creation and
	 * every other type as a selection job.
	 */
	public synchronized void MultiSelect(OperationType OT,FileFolderLocationEnum ffl1,String sp1,CFileFolder[] set1, FileFolderLocationEnum ffl2,String sp2, CFileFolder set2, String otherinfo)
	{
		if (OT == OperationType.OT_MKDIR)
		{
			m_FunctioncallType=ThreadToStart.TFCT_CREATE_FOLDER;
		}
		else
		{
			m_FunctioncallType=ThreadToStart.TFCT_MULTI_SELECT;
		}
		m_param_operation = OT;
		m_param_set1Location = ffl1;
		m_param_set1folder = sp1;
		m_param_set1 = set1;
		m_param_set2Location = ffl2;
		m_param_set2folder = sp2;
		m_param_set2 = set2;
		m_param_otherInfo = otherinfo;
		notify();


	}
	/**
	 * Sets the cancel flag and status 336 without waking the worker, so the walk stops at its next
	 * check after the current wait returns. For copy and remote open it also tells the file
	 * manager and cancels any local copy in progress.
	 */
	public void cancelOperation()
	{
		synchronized(this)
		{
			m_CancelOpn = true;
			m_OperationStatusMessage = 336;
		}
		
		//If User will cancel the operation while copying the file,
		//the local file to local file copy is cancelled as well.
		
		if(m_param_operation == OperationType.OT_COPY || m_param_operation == OperationType.OT_REMOTE_FILE_OPN)
		{
			((CFileManager) CCommonData.m_FileManager).setParamforCancelOpn();

			CCommonData.m_client.CancelLocalFileCopy();
		}
	}


}
