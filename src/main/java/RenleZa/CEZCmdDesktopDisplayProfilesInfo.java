/*
 * Profile settings packet of five ints: a get-profile-data value, the current profile, a
 * mouse-pointer flag and two update-only-visible-area values. writeState sizes the packet, writes
 * the base header and then the five ints, and readState reads them in the same order.
 * CEZCmdDesktopDisplayProfiles extends this class and appends its profile arrays after these ints.
 * When writeState runs on that subclass, the calculateSize call here dispatches to the subclass
 * override.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//this packet is used to get/send profile's information.
public class CEZCmdDesktopDisplayProfilesInfo extends CEZCmdBase
{
    public int m_iGetProfileData = 0;
    public int m_iCurrentProfile = 0;
    public int m_iShowMouPtrOnRemote= 0;
    public int m_iShowUpdateOnlyVisibleAreaToClient = 0;
    public int m_iUpdateOnlyVisibleArea = 0;

    public CEZCmdDesktopDisplayProfilesInfo()
    {
        // The default constructor leaves every setting at 0.
        iType = PktTypeID.INDEX_CmdDesktopDisplayProfilesInfo;
    }

    public CEZCmdDesktopDisplayProfilesInfo(int GetProfileData, int CurrentProfile,int ShowMouPtrOnRemote, int ShowUpdateOnlyVisibleAreaToClient, int UpdateOnlyVisibleArea)
    {

        this.m_iGetProfileData = GetProfileData;
        this.m_iCurrentProfile = CurrentProfile;
        this.m_iShowMouPtrOnRemote = ShowMouPtrOnRemote;
        this.m_iShowUpdateOnlyVisibleAreaToClient = ShowUpdateOnlyVisibleAreaToClient;
        this.m_iUpdateOnlyVisibleArea = UpdateOnlyVisibleArea;
        // A subclass constructor that calls this one sets its own iType afterwards, which
        // overrides this value.
        iType = PktTypeID.INDEX_CmdDesktopDisplayProfilesInfo;
    }

    /*
     * Calculate the size of this packet to be sent
     */
    public void calculateSize()
    {
        super.calculateSize();
        // Five ints of 4 bytes each, one per writeInt in writeState.
        m_iActualPktSize += (4*5);
    }

    /*
     * Write method
     */
    public void writeState(OutputStream output) throws IOException
    {
        calculateSize();
        super.writeState(output);

        ((CompressedOutputStream) output).writeInt(m_iGetProfileData);
        ((CompressedOutputStream) output).writeInt(m_iCurrentProfile);
        ((CompressedOutputStream) output).writeInt(m_iShowMouPtrOnRemote);
        ((CompressedOutputStream) output).writeInt(m_iShowUpdateOnlyVisibleAreaToClient);
        ((CompressedOutputStream) output).writeInt(m_iUpdateOnlyVisibleArea);
        
        // m_iGetProfileData is written but is not part of this log line.
        LoggingThread.getLogger().LogDebug("CEZCmdDesktopDisplayProfilesInfo.writeState", "CEZCmdDesktopDisplayProfilesInfo : writeState: "+ " m_iCurrentProfile = " 
        		+ m_iCurrentProfile + " m_iShowMouPtrOnRemote = " + m_iShowMouPtrOnRemote + " m_iShowUpdateOnlyVisibleAreaToClient = " + m_iShowUpdateOnlyVisibleAreaToClient
        		+ " m_iUpdateOnlyVisibleArea" + m_iUpdateOnlyVisibleArea);
        
    }

    /*
     * Read method
     */
    public void readState(InputStream input) throws IOException
    {
        super.readState(input);

        // The read order must match the write order, because the five values are only told apart
        // by position.
        m_iGetProfileData = ((CompressedInputStream) input).readInt();
        m_iCurrentProfile = ((CompressedInputStream) input).readInt();
        m_iShowMouPtrOnRemote = ((CompressedInputStream) input).readInt();
        m_iShowUpdateOnlyVisibleAreaToClient = ((CompressedInputStream) input).readInt();
        m_iUpdateOnlyVisibleArea = ((CompressedInputStream) input).readInt();
        LoggingThread.getLogger().LogDebug("CEZCmdDesktopDisplayProfilesInfo.readState", "CEZCmdDesktopDisplayProfilesInfo : readState: "+ " m_iCurrentProfile = " 
        		+ m_iCurrentProfile + " m_iShowMouPtrOnRemote = " + m_iShowMouPtrOnRemote + " m_iShowUpdateOnlyVisibleAreaToClient = " + m_iShowUpdateOnlyVisibleAreaToClient
        		+ " m_iUpdateOnlyVisibleArea" + m_iUpdateOnlyVisibleArea);
        
    }

	@Override
	public Object handler(Object Param) throws Exception {
		return null;
	}
}
