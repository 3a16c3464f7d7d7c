package RenleZa;

 class CEZCmdFileTransferHandlerThread extends Thread
{
	private CEZCmdFileTransfer m_FileTransferObject = null;
	private Object m_hThread = null; 
	
	public CEZCmdFileTransferHandlerThread ( CEZCmdFileTransfer obj, Object arg )
	{
		m_FileTransferObject = obj;
		m_hThread = arg;
	    
	}	
	public void run()
	{
		
	}
}
