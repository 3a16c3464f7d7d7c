/*
 * Keeps the host's monitor layout in static per-slot arrays, so every instance sees the last
 * packet read, plus an operation type, a UI flag and a multi-monitor switch flag sent after the
 * base header. In remote-assistance mode, handler turns multi-monitor mode on or off, switches to
 * a newly attached monitor after an add request, snapshots the attach state, marks wireless
 * displays by name and notifies the UI.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.CUIClientInterface;
import OLQ.LoggingThread;
import OLQ.MonitorInfo;
import OLQ.Status;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CEZCmdMultiMonInfo extends CEZCmdBase
{
	/**
	 * Slot count for every array and loop here; the arrays are sized from it once, at class load.
	 */
	public static int MM_MAX_MONITORS = 16;
	
	/**
	 * Shared by every instance; slot i is a monitor index, and a value of 1 or more means
	 * attached, the value being the monitor number.
	 */
	public static int[] m_iIsAttachedToDesktop = new int[MM_MAX_MONITORS];
	/**
	 * Attach state from the last handled packet, used to spot newly attached slots.
	 */
	public static int[] m_iIsAttachedToDesktop_PreviousStatus = new int[MM_MAX_MONITORS];
	public static int[] m_iIsWirelessMonitor = new int[MM_MAX_MONITORS];
		
	public int m_OperationType = 0;
	public int m_ShowUI = 0;
	
	public int m_EnableSwitchMonIcon = 0;
	
	public static int[] m_iSharedMonitors = new int[MM_MAX_MONITORS];
	
	/**
	 * An instance field that starts true, so the check in the one-argument constructor passes for
	 * each new object and the shared arrays are cleared every time.
	 */
	public boolean m_bDoOnce = true;
	
	public int m_isMultiMon;
	
	public static int m_HostDisplayCount;
	
	/**
	 * Parallel arrays of host display names and their slot indices, of which the first
	 * m_HostDisplayCount entries are read; each index must be 0 to 15 to address the monitor
	 * arrays.
	 */
	public static String[] m_DisplayMonitorNames;
	public static int[] m_iDisplayIndexArray;

	public CEZCmdMultiMonInfo()
	{
		iType = PktTypeID.INDEX_CmdMultiMonInfo;
		
		//### Dummy Initialisation
		m_isMultiMon=10;
	}
	

	/** Creates a message with the given operation type and clears the monitor status arrays.
	 * @param iOperationType operation type sent to the host
	 */
	public CEZCmdMultiMonInfo(int iOperationType)
	{							
		iType = PktTypeID.INDEX_CmdMultiMonInfo;
		
		m_OperationType = iOperationType;
		
		if(m_bDoOnce)
		{
			m_bDoOnce = false;
			
			for(int i=0; i<MM_MAX_MONITORS;i++) 
			{
				m_iIsAttachedToDesktop[i] = 0; 
				m_iIsAttachedToDesktop_PreviousStatus[i] = 0; 
				m_iSharedMonitors[i] = 0;
			}			
		}
		

	}
	
	// the second parameter is not used; m_ShowUI stays 0
	public CEZCmdMultiMonInfo(int iOperationType, int showUI)
	{							
		iType = PktTypeID.INDEX_CmdMultiMonInfo;
		
		// Only m_isMultiMon gets the argument; m_OperationType stays 0, so writeState sends 0 as
		// the operation type.
		m_isMultiMon = iOperationType;
	}
	
	public int getTotalMonitorCount()
	{
		int count = 0;
		// Counts slots whose value is 1 or more, so attached {1,2,0,...} gives 2.
		for(int i=0; i<MM_MAX_MONITORS; i++) {
			if(m_iIsAttachedToDesktop[i]>=1)
				count++;
		}
		return count;
	}
	
	// Monitors attached on the host, with their number and whether each is shared or wireless
	public ArrayList<MonitorInfo> getAttachedMonitorList()
	{
		ArrayList<MonitorInfo> list = new ArrayList<MonitorInfo>();
		for(int i=0; i<MM_MAX_MONITORS; i++) {
			if(m_iIsAttachedToDesktop[i]>=1) { 
				MonitorInfo mon = new MonitorInfo();
				mon.m_monitorIndex = i;
				mon.m_monitorNo = m_iIsAttachedToDesktop[i];
				mon.m_SharedMonitor = m_iSharedMonitors[i];
				mon.m_IsWiresess =  m_iIsWirelessMonitor[i];
				list.add(mon);
			}
		}
		return list;
	}	
	
	@Override
	public void calculateSize()
	{
        super.calculateSize();
        		
		// 12 covers the operation type, UI flag and switch flag; each 16-slot array adds 64, so
		// the total is base plus 140.
		m_iActualPktSize+=12;
		
		if(m_iIsAttachedToDesktop!=null)
		{
			m_iActualPktSize+=MM_MAX_MONITORS * 4;
		}
		
		if( m_iSharedMonitors!=null)
		{
			m_iActualPktSize+=MM_MAX_MONITORS * 4;
		}
	}

	@Override
	public void writeState(OutputStream outStream) throws IOException 
	{
		LoggingThread.getLogger().LogProtocol("CEZCmdMultiMonInfo.writeState", "CEZCmdMultiMonInfo.m_OperationType = " + m_OperationType);
		
		calculateSize();
		super.writeState(outStream);
				
		((CompressedOutputStream)outStream).writeInt(m_OperationType); 
		
		((CompressedOutputStream)outStream).writeInt(m_ShowUI);
		
		// Wire order is operation type, UI flag, 16 attach values, 16 share values, then the
		// switch flag.
		for(int i=0;i<MM_MAX_MONITORS;i++)
			((CompressedOutputStream)outStream).writeInt(m_iIsAttachedToDesktop[i]);
		
		for(int i=0;i<MM_MAX_MONITORS;i++)
			((CompressedOutputStream)outStream).writeInt(m_iSharedMonitors[i]);	
		
		((CompressedOutputStream)outStream).writeInt(m_EnableSwitchMonIcon);
	}

	@Override
	public void readState(InputStream inStream) throws IOException 
	{
		super.readState(inStream);
				
		m_OperationType = ((CompressedInputStream)inStream).readInt(); 
		
		m_ShowUI = ((CompressedInputStream)inStream).readInt(); 		
		
		// Fresh arrays replace the static ones, so every instance sees the received values; the
		// previous-status array is left alone so handler can compare against it.
		m_iIsAttachedToDesktop = null;
		m_iIsAttachedToDesktop = new int[MM_MAX_MONITORS];
		
		m_iSharedMonitors = null;
		m_iSharedMonitors = new int[MM_MAX_MONITORS];		
		
		for(int i=0;i<MM_MAX_MONITORS;i++)
			m_iIsAttachedToDesktop[i] = ((CompressedInputStream)inStream).readInt();
		
		for(int i=0;i<MM_MAX_MONITORS;i++)
			m_iSharedMonitors[i] = ((CompressedInputStream)inStream).readInt();	
		
		m_EnableSwitchMonIcon = ((CompressedInputStream)inStream).readInt();				
		
		LoggingThread.getLogger().LogProtocol("CEZCmdMultiMonInfo.readState", "CEZCmdMultiMonInfo.m_OperationType = " + m_OperationType);			 
	}
	
	@Override
	public Object handler(Object ob) throws Exception 
	{
		Log.d("md", "MultimonitorInfo: handler: ");
		
		//### Handled only in Remote Assistance Mode
		if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_RA)
		{
			//### Means Host is Multimon ON
			if(m_EnableSwitchMonIcon>0) 
			{
				LoggingThread.getLogger().LogDebug("CEZCmdMultiMonInfo.handler", "m_EnableSwitchMonIcon > 0, means Status.MULTI_MONITOR_ON received from Host");
				CCommonData.m_CInterface.multiMonitorModeOn(Status.MULTI_MONITOR_ON);
			}
			else
			{
				LoggingThread.getLogger().LogDebug("CEZCmdMultiMonInfo.handler", "m_EnableSwitchMonIcon <= 0, means Status.MULTI_MONITOR_OFF received from Host");
				CCommonData.m_CInterface.multiMonitorModeOff(Status.MULTI_MONITOR_OFF);
			}
			
			//### if AddMonitor was triggered, then switch to new monitor
			int iNewMonitorNoToSwitchTo = -1;
			if(CUIClientInterface.m_AddMonitorTriggered)
			{
				// Cleared at once so a later packet does not act on the same add request. The
				// search takes the lowest slot that is attached now and was not before, so
				// previous {1,0} and now {1,2} gives slot 1.
				CUIClientInterface.m_AddMonitorTriggered = false;
			
				for(int i=0; i<MM_MAX_MONITORS; i++)
				{
					if((m_iIsAttachedToDesktop[i]>=1)&&
						(m_iIsAttachedToDesktop_PreviousStatus[i]<=0))
					{
						iNewMonitorNoToSwitchTo = i;
						
						break;
					}
				}
			}
			
			for(int i=0;i<MM_MAX_MONITORS;i++)
			{
				// The snapshot comes after the search above, which needs the old values to find
				// the new slot.
				m_iIsAttachedToDesktop_PreviousStatus[i] = m_iIsAttachedToDesktop[i];
				
				if(m_iIsAttachedToDesktop[i] > 0)
				{
					LoggingThread.getLogger().LogDebug("CEZCmdMultiMonInfo.handler", "Switch Monitor No. received from Host, m_iIsAttachedToDesktop[i]| = " + m_iIsAttachedToDesktop[i] + ",  for index i = " + i);
				}
			}	
			
			if(iNewMonitorNoToSwitchTo>=0)
			{
				CCommonData.m_OlqManager.m_networkManager.selectNextMonitor(iNewMonitorNoToSwitchTo);
			}
			
			// Check the host display names and mark the wireless displays accordingly
			markWirelessDisplay();
														
			CCommonData.m_CInterface.multiMonitorPktReceived();
						
									
		}
	
		return null;
	}	
		
	public void  SetAddMonitorResolution(String srcMonitorName) 
	{
		// Stays -1 unless a name matches. The first pass looks for srcMonitorName, which must not
		// be null, anywhere in a display name, ignoring case, and takes the slot index of the
		// first match.
		int iNewMonitorno=-1;
		
		String mySearchString1 = srcMonitorName.toUpperCase();

		Log.d("DISPNAME", "SetAddMonitorResolution(): mySearchString1: " + mySearchString1);
		
		// Get the source monitor index
		// Uses the first matching display, so it is only reliable with a single wireless display connected

		for(int i=0; i<m_HostDisplayCount; i++) {
			
			String myMonitorName  = m_DisplayMonitorNames[i].toUpperCase();

			Log.d("DISPNAME", "SetAddMonitorResolution(): m_DisplayMonitorNames["+i+"] - myMonitorName: " + myMonitorName);
			
			if(myMonitorName.contains(mySearchString1)) {
				
				iNewMonitorno =  m_iDisplayIndexArray[i];

				break;
			}
		}	
		
		String mySearchString2 = "Miracast".toUpperCase();
		
		Log.d("DISPNAME", "SetAddMonitorResolution(): mySearchString2: " + mySearchString2);
		
		// A fallback used only when the first pass found nothing: it takes the first name
		// containing MIRACAST. With names DISPLAY1 and MIRACAST TV, source PROJECTOR picks the
		// second display.
		if(iNewMonitorno<=-1) { 
			
			for(int i=0; i<m_HostDisplayCount; i++) {

				String myMonitorName  = m_DisplayMonitorNames[i].toUpperCase();
				
				Log.d("DISPNAME", "SetAddMonitorResolution(): m_DisplayMonitorNames["+i+"] - myMonitorName: " + myMonitorName);
				
				if(myMonitorName.contains(mySearchString2)) {
					iNewMonitorno =  m_iDisplayIndexArray[i];

					break;
				}
			}			
		}

		
		Log.d("DISPNAME", "SetAddMonitorResolution():  Use myDisplayIndex =  " + iNewMonitorno);
		
		LoggingThread.getLogger().LogDebug("CEZCmdMultiMonInfo.handler", "SetAddMonitorResolution():  Use myDisplayIndex =  " + iNewMonitorno);
		
		// With no match, neither the monitor nor the resolution changes; on a match, the monitor
		// is selected before the resolution is sent.
		if(iNewMonitorno>=0) 
		{
			Log.d("DISPNAME", "SetAddMonitorResolution(): changing monitor to myDisplayIndex: " + iNewMonitorno);
			
			CCommonData.m_OlqManager.m_networkManager.selectNextMonitor(iNewMonitorno);
			
			Log.d("DISPNAME", "SetAddMonitorResolution(): setting monitor resolution -------------------------");

			CCommonData.m_offScreenBuffer.SendVirtualMonResolution();
		} 
	}


	public boolean isWirelessDisplay(String srcMonitorName)
	{	
		// Requires m_currentUI to be a Context; the configured name and MIRACAST are each matched
		// anywhere in the monitor name, ignoring case.
		String mySearchString1 = CCommonData.getSettingsWirelessDisplayName((Context)CCommonData.m_currentUI);
		
		mySearchString1 = mySearchString1.toUpperCase();
		
		String mySearchString2 = "Miracast".toUpperCase();
		
		String myMonitorName  = srcMonitorName.toUpperCase();
		
		if((myMonitorName.contains(mySearchString1)) || (myMonitorName.contains(mySearchString2)) )
		{
			return true;
		}
		else
			return false;
	}
	
	
	public void markWirelessDisplay()
	{
		
		// All 16 flags are cleared first, so a display no longer matched as wireless loses its
		// mark.
		for(int i=0; i<MM_MAX_MONITORS; i++) 
		{
				m_iIsWirelessMonitor[i]  = 0; 
		}
		
		for(int i=0; i<m_HostDisplayCount; i++) 
		{
			
			String myMonitorName =  m_DisplayMonitorNames[i];
			int myMonitorIndex =  m_iDisplayIndexArray[i];
			// Used only in the log lines below; myMonitorIndex must be 0 to 15 or these reads
			// throw.
			int myMonitorNo =  m_iIsAttachedToDesktop[myMonitorIndex];
			
			boolean isWireless = isWirelessDisplay(myMonitorName);
			
			if(isWireless) 
			{
				m_iIsWirelessMonitor[myMonitorIndex]  = 1;
			}
			
			Log.d("DISPA-120", "MonitorNo: " + myMonitorNo + ", MonitorIndex: " + myMonitorIndex + ", isWireless: " + isWireless + ", myMonitorName:  " + myMonitorName);
			
			LoggingThread.getLogger().LogInfo("CEZCmdMultiMonInfo.handler", "MonitorNo: " + myMonitorNo + ", MonitorIndex: " + myMonitorIndex + ", isWireless: " + isWireless + ", myMonitorName:  " + myMonitorName);
		}
	}
}
