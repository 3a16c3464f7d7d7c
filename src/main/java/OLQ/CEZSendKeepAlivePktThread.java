/*
 * A background thread that sleeps one second per loop and, on every fifteenth tick, sends a
 * keep-alive command through CCommonData.sendData. After each send it checks the time last stored
 * through setTimeValue and, if that is over 30 seconds old, reports a dropped connection to
 * CCommonData.m_CInterface. StopKeepAlivePktThread clears the loop flag and interrupts the sleep
 * so the loop exits, and any exception also ends it.
 */
package OLQ;

import RenleZa.CEZCmdKeepAlive;

import android.util.Log;

import java.io.OutputStream;

class CEZSendKeepAlivePktThread extends Thread
{

	CEZCmdKeepAlive m_CmdKeepAlivePkt;
	String Funct_Name = new String("CEZSendKeepAlivePktThread");
	OutputStream m_OutStream;
	int m_ChannelType;
	boolean m_KeepAlivePktFlag = true;
	/**
	 * -1 means no time has been stored yet, which skips the staleness check; volatile because
	 * another thread writes it.
	 */
	private volatile long m_packetreceived_at = -1;



	CEZSendKeepAlivePktThread(OutputStream outStream, int channelType) {
		m_OutStream = outStream;
		m_ChannelType = channelType;		
		m_packetreceived_at = -1;
	}
	
	
	public void setTimeValue(long value) {
		m_packetreceived_at= value;
	}
	
	//Wrapper function to stop the thread
	public void StopKeepAlivePktThread()
	{
		try
		{
			m_KeepAlivePktFlag = false;
			this.interrupt();
			// Waits at most 15 seconds; a thread still alive after that is only logged.
			this.join(15000);
			
			if (this.isAlive())
				Log.d("DCON", "StopKeepAlivePktThread Booo hooooo... thread not exiting....: "+this);
			else {
			Log.d("DCON", "StopKeepAlivePktThread Thread Exit Success");
		}
		}
		catch(Exception e)
		{

		}
	}

	
	public void run() 
	{
        Thread.currentThread().setName("CEZCommandManager2");  
		Log.d("KEEP","KeepAlive Thread in commandmgr Started");
		try
		{	
			m_CmdKeepAlivePkt = new CEZCmdKeepAlive();
			m_KeepAlivePktFlag = true;
			
			int innerCount=0;
			while(m_KeepAlivePktFlag)
			{
				// Sends happen every 15 sleeps, roughly every 15 seconds.
				if(innerCount == 15) {
					try {
						CCommonData.sendData(m_CmdKeepAlivePkt,false);
						
							if( m_packetreceived_at != -1) {
								long diff = System.currentTimeMillis()-m_packetreceived_at;
								// Example: a time stored 31000 ms ago gives diff 31000 > 30000, so
								// the connection failure is reported.
								if (diff > 30*1000) {
									CCommonData.m_CInterface.ConnectExceptionUsingKeepAlivePkt();
								}
							}
						
						innerCount=0;
					} catch(Throwable e){
						// A failed send or report stops the thread rather than retrying.
						m_KeepAlivePktFlag = false;
						break;
					}
						
				}	
				Thread.sleep(1000);
				innerCount++;
			}
		}
		catch (Throwable ex)
		{
			m_KeepAlivePktFlag = false;
		} finally
		{
			m_CmdKeepAlivePkt = null;
		}
		Log.d("KEEP","KeepAlive Thread in commandmgr Stopped: "+this);
	}

}
