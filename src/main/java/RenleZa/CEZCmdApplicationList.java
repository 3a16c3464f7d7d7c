/*
 * Packet listing shared applications. The wire order is: list type, count, one name per entry
 * written with writeObject, then every handle, then every shareable flag. readState reads the same
 * order and allocates each array from the received count. The handler hands the list to the
 * meeting manager.
 */
package RenleZa;

import OLQ.CCommonData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdApplicationList extends CEZCmdBase{
	
	public static final int ALL_WND_LIST = 0;
	public static final int MONITOR_LIST = 1;
	public static final int NEGATIVE_MONITOR_LIST = 2;

	/**
	 * Stays -1 until set. The constants above name the list types 0, 1 and 2.
	 */
	public int m_iTypeOfList = -1;
	public int NoOfSharedApps = 0;
	public String SharedAppsNames [] = null;
	public int AppHWNDArray [] = null;
	public int AppShareableArray [] = null;
    
	public CEZCmdApplicationList() {
		iType = PktTypeID.INDEX_CEZCmdApplicationList;
	}
	
	/**
	 * The arrays are kept by reference and must each hold at least iNoOfApps entries for
	 * writeState.
	 */
	public CEZCmdApplicationList(int iListType, int iNoOfApps, String AppName[], int AppHWNDs[], int AppShared[]) {
		m_iTypeOfList = iListType;
		NoOfSharedApps = iNoOfApps;
		SharedAppsNames = AppName;
		AppHWNDArray = AppHWNDs;
		AppShareableArray = AppShared;
		iType = PktTypeID.INDEX_CEZCmdApplicationList;
	}
	
	public void calculateSize () {
		super.calculateSize();
		for(int i = 0 ; i < NoOfSharedApps ; i++){
			// Each non-null name adds 8 bytes plus its length from getBytes(). For example, names
			// "ab" and "cde" with a count of 2 give 4 + 10 + 11 + 4 + 4 + 16 = 49.
			if(SharedAppsNames[i] != null){
				m_iActualPktSize += 4;
				m_iActualPktSize += 4;
				m_iActualPktSize += SharedAppsNames[i].getBytes().length;
			}
		}
		m_iActualPktSize += 4;	// for m_iTypeOfList
		m_iActualPktSize += 4;	// for NoOfSharedApps
		// Handle and shareable arrays, 4 bytes per entry each.
		m_iActualPktSize += 2 * NoOfSharedApps * 4;
	}

	public void writeState(OutputStream os) throws IOException {
		calculateSize();
		super.writeState(os);
		CompressedOutputStream dos = (CompressedOutputStream) os;
		dos.writeInt(m_iTypeOfList);
		dos.writeInt(NoOfSharedApps);
		for(int i = 0 ; i < NoOfSharedApps ; i++){
			dos.writeObject(SharedAppsNames[i]);
		}

		for(int i = 0 ; i < NoOfSharedApps ; i++){
			dos.writeInt(AppHWNDArray[i]);
		}
		for(int i = 0 ; i < NoOfSharedApps ; i++){
			dos.writeInt(AppShareableArray[i]);
		}
	}

	public void readState(InputStream is) throws IOException {
		super.readState(is);
		CompressedInputStream dis = (CompressedInputStream) is;
		m_iTypeOfList = dis.readInt();
		NoOfSharedApps = dis.readInt();
		// A negative count received from the stream makes this allocation throw
		// NegativeArraySizeException.
		SharedAppsNames = new String[ NoOfSharedApps];
		for(int i = 0 ; i < NoOfSharedApps ; i++){
			SharedAppsNames[i] = (String)dis.readObject();
		}

		AppHWNDArray = new int[ NoOfSharedApps];
		for(int i = 0 ; i < NoOfSharedApps ; i++){
			AppHWNDArray[i] = dis.readInt();
		}
		AppShareableArray = new int[ NoOfSharedApps];
		for(int i = 0 ; i < NoOfSharedApps ; i++){
			AppShareableArray[i] = dis.readInt();
		}
	}
    
	public Object handler(Object obj) throws Exception{
		// Skipped when the manager has not been created.
		if(CCommonData.m_OlqManager != null){
			CCommonData.m_OlqManager.m_meetingmgr.rmhAppList(this);
		}
		return null;
	}
}
