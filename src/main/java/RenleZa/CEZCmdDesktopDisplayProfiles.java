/*
 * Extends the profile-info packet with four display profiles. After the parent's five ints, it
 * writes four widths, four heights and four depths, then four names as objects, and reads them
 * back in that order. Every loop assumes exactly four entries, so each array must hold at least
 * four elements and no name may be null. The handler reports session authentication status to the
 * shared interface.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.Status;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdDesktopDisplayProfiles extends CEZCmdDesktopDisplayProfilesInfo
{
    public int[] m_iProfileWidth = null;
    public int[] m_iProfileHeight = null;
    public int[] m_iProfileDepth = null;
    public String[] m_sProfileName = null;

    public CEZCmdDesktopDisplayProfiles()
    {
        iType = PktTypeID.INDEX_CmdDesktopDisplayProfiles;
    }

    /**
     * Only the names are set here; the width, height and depth arrays start as four zeros.
     */
    public CEZCmdDesktopDisplayProfiles(int GetProfileData, int CurrentProfile, int ShowMouPtrOnRemote,int ShowUpdateOnlyVisibleAreaToClient, int UpdateOnlyVisibleArea, String[] iProfileName)
    {
        super(GetProfileData, CurrentProfile, ShowMouPtrOnRemote, ShowUpdateOnlyVisibleAreaToClient, UpdateOnlyVisibleArea);
        m_sProfileName = iProfileName;
        m_iProfileWidth = new int[4];
        m_iProfileHeight = new int[4];
        m_iProfileDepth = new int[4];
        iType = PktTypeID.INDEX_CmdDesktopDisplayProfiles;
    }

    /*
     * Calculate the size of this packet to be sent
     */
    public void calculateSize()
    {
        super.calculateSize();
        // Each non-null int array adds 4 entries of 4 bytes, which is 16 bytes.
        if(m_iProfileWidth != null)
            m_iActualPktSize += (4*4);
        if(m_iProfileHeight != null)
            m_iActualPktSize += (4*4);
        if(m_iProfileDepth != null)
            m_iActualPktSize += (4*4);
        if(m_sProfileName != null)
        {
            int itemp = 0;
            for(itemp = 0; itemp < 4; itemp++)
            {
                // Each name counts 8 bytes plus the length of its bytes in the platform default
                // charset; for example, a three-letter ASCII name adds 8 + 3 = 11.
                m_iActualPktSize += 4*2;
                m_iActualPktSize += (m_sProfileName[itemp].getBytes().length);
            }
        }
    }

    /*
     * Write method
     */
    public void writeState(OutputStream output) throws IOException
    {
        calculateSize();
        super.writeState(output);
        int itemp = 0;
        // The default constructor leaves these arrays null, so they must be filled before writing
        // or this loop throws NullPointerException.
        for (itemp = 0; itemp < 4; itemp++)
            ((CompressedOutputStream) output).writeInt(m_iProfileWidth[itemp]);
        for (itemp = 0; itemp < 4; itemp++)
            ((CompressedOutputStream) output).writeInt(m_iProfileHeight[itemp]);
        for (itemp = 0; itemp < 4; itemp++)
            ((CompressedOutputStream) output).writeInt(m_iProfileDepth[itemp]);
        for(itemp = 0; itemp < 4; itemp++)
        {
            ((CompressedOutputStream) output).writeObject(m_sProfileName[itemp]);
        }
    }

    /*
     * Read method
     */
    public void readState(InputStream input) throws IOException
    {
        super.readState(input);
        // Fresh arrays are allocated on every read, replacing any arrays the caller set earlier.
        m_iProfileWidth = new int[4];
        int itemp = 0;
        for (itemp = 0; itemp < 4; itemp++)
            m_iProfileWidth[itemp] = ((CompressedInputStream) input).readInt();
        m_iProfileHeight = new int[4];
        for (itemp = 0; itemp < 4; itemp++)
            m_iProfileHeight[itemp] = ((CompressedInputStream) input).readInt();
        m_iProfileDepth = new int[4];
        for (itemp = 0; itemp < 4; itemp++)
            m_iProfileDepth[itemp] = ((CompressedInputStream) input).readInt();
        m_sProfileName = new String[4];
        for(itemp = 0; itemp < 4; itemp++)
        {
            // readObject returns Object; the cast fails if the sender wrote something other than a
            // String.
            m_sProfileName[itemp] = (String)((CompressedInputStream) input).readObject();
        }
    }

	@Override
	public Object handler(Object Param) throws Exception {
		// Receiving this packet is reported to the interface as the session-authentication status.
		CCommonData.m_CInterface.StatusSessionAuthenticationHandler(Status.OLQ_STATUS_SESSION_AUTHENTICATION);
		return null;
	}
}
