package RenleZa;

class CEZCmdFileTransferEndHandlerThread extends Thread 
{
	private CEZCmdFileTransferEnd m_FileTransferEndObject = null;
	private Object m_hThread = null; 
	
	public CEZCmdFileTransferEndHandlerThread(CEZCmdFileTransferEnd obj, Object arg)
	{
		m_FileTransferEndObject = obj;
		m_hThread = arg;
	    
	}	
	public void run()
	{
		
	}
}
