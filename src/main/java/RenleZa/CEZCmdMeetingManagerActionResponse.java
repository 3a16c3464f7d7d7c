/*
 * Carries the reply to a meeting-manager action: the action code it answers, a result code that is
 * 0 or one of the negative codes below, and a details object. writeState recomputes the size,
 * writes the base header, then action, result and details, and readState reads them back in that
 * same order; handler does nothing.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdMeetingManagerActionResponse extends CEZCmdBase 
{
	/**
	 * Negative result codes, with trailing notes naming the kind of action each belongs to;
	 * NO_ERROR (0) is also the default of m_iResponse.
	 */
	public static final int OPEN_APPLICATION_ERROR = -1;// open application 
	public static final int WINDOW_HANDLE_NOT_FOUND = -2;//get handle window 
	public static final int FILE_NOT_EXISTS = -3;//hand out 
	public static final int EXCEEDING_MAX_HANDOUTNAME_SIZE = -4;//hand out 
	public static final int EMPTY_HANDOUT_ADD = -5;//hand out 
	public static final int MAXLIMIT_HANDOUT_ADD = -6;//hand out 
	public static final int HANDOUTNAME_INVALID = -7;//hand out
	public static final int EXISTING_HANDOUT_ADD = -8;//hand out 
	public static final int HANDOUT_ADD_PROGRESS = -9;//hand out 
	public static final int HANDOUT_UPLOAD_CANCELED = -10;//hand out 
	public static final int HANDOUT_UPLOAD_SUCESS = -11;//hand out 
	public static final int HANDOUT_DELETE_SUCCESS = -12;//hand out 
	
	public  static final int NO_ERROR = 0;
	public int m_iActionCmd = -1;
	public int m_iResponse = 0;
	/**
	 * The two-argument and no-argument constructors leave this null, in which case calculateSize
	 * counts only the trailing 8 for the two ints.
	 */
	public Object m_iDetails = null;
	
	public CEZCmdMeetingManagerActionResponse()
	{
		iType = PktTypeID.INDEX_CEZCmdMeetingManagerActionResponse;
	}
	public  CEZCmdMeetingManagerActionResponse(int iActionCmd, int iResponse)
	{
		this();
		m_iActionCmd = iActionCmd;
		m_iResponse = iResponse;
	}
	public  CEZCmdMeetingManagerActionResponse(int iActionCmd, int iResponse, Object sDetails)
	{
		this(iActionCmd, iResponse);
		// A null details argument becomes "", which calculateSize counts as 8 plus 0 bytes.
		if(sDetails != null)
		{
			m_iDetails = sDetails;
		}
		else
		{
			m_iDetails = "";
		}
	}
	@Override
	public void calculateSize()
	{
        super.calculateSize();
        if(m_iDetails!=null)
        {
            m_iActualPktSize+=8;
            m_iActualPktSize+=((String) m_iDetails).getBytes().length;
        }
        m_iActualPktSize += 8;
	}
	@Override
	public void writeState(OutputStream outStream) throws IOException 
	{
		calculateSize();
		super.writeState(outStream);
		((CompressedOutputStream)outStream).writeInt(m_iActionCmd);
		((CompressedOutputStream)outStream).writeInt(m_iResponse);
		((CompressedOutputStream)outStream).writeObject(m_iDetails);

		
	}
	@Override
	public void readState(InputStream inStream) throws IOException 
	{
		
		super.readState(inStream);
		m_iActionCmd = ((CompressedInputStream)inStream).readInt();
		m_iResponse = ((CompressedInputStream)inStream).readInt();
		m_iDetails = ((CompressedInputStream)inStream).readObject();
		
	}

	@Override
	public Object handler(Object ob) throws Exception 
	{
		return null;
	}

}
