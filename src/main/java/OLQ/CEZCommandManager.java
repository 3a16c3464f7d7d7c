/*
 * Owns one channel's compressed object streams: a max-priority worker thread started by the
 * constructor reads command objects one by one and calls each object's handler. A read failure
 * reports to the OLQ manager and ends the loop, while handler errors are logged and the loop goes
 * on. On channel type 1 a keep-alive sender is created and started by the worker. sendCmd writes
 * commands from the caller's thread, and stopThread ends the worker, stops keep-alive and closes
 * both streams.
 */
package OLQ;

import RenleZa.CEZCmdBase;
import RenleZa.CompressedInputStream;
import RenleZa.CompressedOutputStream;

import android.util.Log;

import java.io.IOException;

public class  CEZCommandManager implements Runnable
{

	private CompressedInputStream 			m_InStream;
	private CompressedOutputStream  		m_OutStream;

	/**
	 * Loop flag read by the worker and set by stopThread or by a read failure.
	 */
	private boolean 					m_bStop = false;
	private CEZCmdBase                    commandReceived;
	private CEZCmdBase                    LastObjRead;
	public  String                        threadName = "PktManagerThread :";
	public  String                        m_channeltype = null;
	private int                           m_Channel_Type;


	private Thread 			workerThread;
	private CEZSendKeepAlivePktThread m_KeepAliveThread = null;

	public CEZCommandManager( CompressedInputStream InStream,CompressedOutputStream  OutStream, int Channel_Type)
	{
		 m_InStream = InStream;
		 m_OutStream = OutStream;
		 LastObjRead = null;
		 m_Channel_Type = Channel_Type;
		 m_bStop = false;

		 // Keep-alive packets are only sent on the data channel
		 if( Channel_Type == 1 )
		 {
		     // Built here but started only from run(), so keep-alive packets begin once the reader
		     // thread is running.
		     m_KeepAliveThread = new CEZSendKeepAlivePktThread(m_OutStream,1);
		 }

		 // Create the worker thread but do not start it yet
		 workerThread = new Thread(this);

		// Set the worker thread to the highest priority
		 try
		 {
			// Setting the priority may fail on some devices
			 workerThread.setPriority(Thread.MAX_PRIORITY);
		 }
		 catch(Throwable th)
		 {
			 System.out.println("Failed to set the priority of the thread. Exception: "+th.toString());
		 }

		// Start the thread.
		 workerThread.start();
	}

	@Override
	public void run()
	{
		Thread.currentThread().setName("CEZCommandManager1");
		Log.d("Command Manager Thread","Started");
		if( m_Channel_Type == 1)
		{
			Thread.currentThread().setName("CEZCommandManager1DataChannel");
			if( m_KeepAliveThread != null)
			{
				m_KeepAliveThread.start();
			}
			else
			{
				System.out.println("Unable to create object of Keep alive packet. Keep Alive packets will not be sent.");
			}
		}
		else
			Thread.currentThread().setName("CEZCommandManager1CmdChannel");

		while(!m_bStop){
			try
			{

				// Blocks until one whole object arrives; the cast assumes every object on the
				// stream is a CEZCmdBase, and any other type lands in the catch below.
				commandReceived = (CEZCmdBase)m_InStream.readObject();
			}
			catch(Throwable ex)
			{
				Log.d("DCON","Command Manager :Exception Reading Packet "+ex.toString());
				commandReceived = null;
				// Any read failure ends this reader for good; the OLQ manager is told so it can
				// react to the lost channel.
				CCommonData.m_OlqManager.excpnInCommandMgr();
				m_bStop = true;
			}

			try
			{
				if( commandReceived != null )
				{
					// Handler exceptions are caught per packet, so one bad command does not stop
					// the channel.
					commandReceived.handler(null);
				}
			}
			catch (NullPointerException e)
			{
				System.out.println("Null pointer Error in handling cmd Pkt. Exception: "+e.toString());
			}
			catch(Throwable ex)
			{
				System.out.println("run: Error in handling cmd Pkt. Exception: "+ ex.toString());
			}
		}

		if( m_Channel_Type == 1)
		{
			// Guarded by the same lock as in stopThread, so the keep-alive thread is stopped and
			// cleared by whichever side gets there first, never twice.
			synchronized (this)
			{
				if( m_KeepAliveThread != null )
				{
					m_KeepAliveThread.StopKeepAlivePktThread();
					m_KeepAliveThread = null;
				}
			}
		}
		Log.d("Command Manager Thread","Stopped: "+workerThread);
	}

	public void stopThread()
	{

		// Set the stop flag
		m_bStop = true;
		try
		{
			synchronized (this)
			{
				if( m_KeepAliveThread != null )
				{
					m_KeepAliveThread.StopKeepAlivePktThread();
					m_KeepAliveThread = null;
				}
			}
			// Wait for the thread to stop & join the parent thread.
			// Give it 15 seconds
			Log.d("DCON","Joining for 15 s with: "+workerThread);
			// Joins with a 15-second limit so the caller is not blocked forever; the result is
			// only logged.
			workerThread.join(15000);

			boolean blive = workerThread.isAlive();
			if (blive == true) {
				Log.d("DCON", "CommandManagerThread Booo hooooo... thread not exiting....: " + workerThread);
			} else {
				Log.d("DCON", "CommandManagerThread Thread Exit Success: " + workerThread);
			}
		}
		catch (Exception ex)
		{

		}

		try
		{
			if (m_OutStream != null) {
				m_OutStream.close();
			}
		}
		catch(IOException e)
		{

		}
		catch(Exception e)
		{

		}
		finally {
			if (m_OutStream != null) {
				m_OutStream = null;
			}
		}

		try
		{
			if (m_InStream != null) {
				m_InStream.close();
			}
		}
		catch(IOException e)
		{

		}
		catch(Exception e)
		{

		}
		finally {
			if (m_InStream != null) {
				m_InStream = null;
			}
		}

		// Interrupt comes last, after the streams are closed, as a final nudge if the worker is
		// still waiting.
		workerThread.interrupt();
	}


	/**
	 * Write and flush happen on the caller's thread. The command is queued with the OLQ manager
	 * only after a successful send and only when responseToWait is true; on failure it is logged
	 * and rethrown, so nothing is queued.
	 */
	void sendCmd(CEZCmdBase command, boolean responseToWait )throws  Exception
	{
		try
		{
			// Just to debug
			LoggingThread.getLogger().LogProtocol("CEZCommandManager.sendCmd",
					"CEZCommandManager Sending Command: PROTOCOL PKT Send Start:iType = "+
							command.iType+command.Name()+" CurrentCmdNo = "+command.CurrentCmdNo+" DATA_CH = "+ m_Channel_Type);
			m_OutStream.writeObject(command);
			m_OutStream.flush();

			LoggingThread.getLogger().LogProtocol("CEZCommandManager.sendCmd",
					"CEZCommandManager Sending Command: PROTOCOL PKT Send End:iType = "+
							command.iType+command.Name()+" CurrentCmdNo = "+command.CurrentCmdNo+" DATA_CH = "+ m_Channel_Type);

			// Add in OLQ Manager
			if( responseToWait == true )
			{
				CCommonData.m_OlqManager.addCmdToQ(command);
			}
		}
		catch(Exception ex)
		{
			// report err and rethrow
			System.out.println(threadName+"sendCmd: Error in cmd Send : "+ ex+command.toString());
			throw ex;
		}
	}

	/**
	 * Valid only on channel type 1 before a stop, since m_KeepAliveThread is null otherwise.
	 */
	public void passDataToCEZSendKeepAlivePktThread(long timeValue)
	{
		m_KeepAliveThread.setTimeValue(timeValue);
	}

	CompressedInputStream getInputStream()
	{
		return m_InStream;
	}

	CompressedOutputStream getOutputStream()
	{
		return m_OutStream;
	}

	void setInputStream(CompressedInputStream inStream)
	{
		m_InStream = inStream;
	}

	void setOutputStream(CompressedOutputStream oStream)
	{
		m_OutStream = oStream;
	}

	private void retryConnect()
	{
	}
}
