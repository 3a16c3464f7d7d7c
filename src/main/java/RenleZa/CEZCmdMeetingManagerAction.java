/*
 * Carries an action request as a packet: one of the action codes below, an error flag and an input
 * string. After the base header the fields are written and read in the order action, flag, string,
 * and handler does nothing with them.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdMeetingManagerAction extends CEZCmdBase 
{
	/**
	 * Action codes stored in m_iActionCmd; its default of -1 means no action was given.
	 */
	static public final int START_SHARING = 0;
	static public final int STOP_SHARING = 1;
	static public final int GET_ALL_APP_LIST = 2;
	static public final int GET_MONITOR_LIST = 3;
	static public final int GET_NEGATIVE_MONITOR_LIST = 4;
	static public final int END_MEETING = 5;
	static public final int OPEN_APPLICATION = 6;
	static public final int GET_HANDLE_OF_WINDOW = 7;
	static public final int ADD_HANDOUT_FROM_HOST = 8;
	public int m_iActionCmd = -1;
	public int errFlag = -1;
	public String m_sInputString = "";
	
	public CEZCmdMeetingManagerAction()
	{
		iType = PktTypeID.INDEX_CEZCmdMeetingManagerAction;
	}
	public CEZCmdMeetingManagerAction(int iCommand)
	{
		this();
		m_iActionCmd = iCommand;
	}
	public CEZCmdMeetingManagerAction(int iCommand, String sString)
	{
		this(iCommand);
		m_sInputString = sString;
		
	}
	@Override
	public void calculateSize()
	{
        super.calculateSize();
        // The string adds 8 plus its default-charset byte length when it is non-null, and the
        // later 8 covers the two int fields, so action string "ab" gives base plus 18.
        if(m_sInputString!=null)
        {
            m_iActualPktSize+=8;
            m_iActualPktSize+=m_sInputString.getBytes().length;
        }
        m_iActualPktSize += 8;
	}
	@Override
	public void writeState(OutputStream outStream) throws IOException 
	{
		// The size is recomputed on every write so it reflects the current string.
		calculateSize();
		super.writeState(outStream);
		((CompressedOutputStream)outStream).writeInt(m_iActionCmd);
		((CompressedOutputStream)outStream).writeInt(errFlag);
		((CompressedOutputStream)outStream).writeObject(m_sInputString);
	}
	@Override
	public void readState(InputStream inStream) throws IOException 
	{
		super.readState(inStream);
		m_iActionCmd = ((CompressedInputStream)inStream).readInt();
		errFlag = ((CompressedInputStream)inStream).readInt();
		m_sInputString = (String)((CompressedInputStream)inStream).readObject();
	}
	
	@Override
	public Object handler(Object ob) throws Exception 
	{
		
		return null;
	}

}
