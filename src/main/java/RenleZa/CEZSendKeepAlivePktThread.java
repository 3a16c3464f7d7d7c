/*
 * Runs a thread that builds one CEZCmdKeepAlive command and sends it through CCommonData.sendData
 * every 15 seconds. It stops on the first send failure or when StopKeepAlivePktThread clears the
 * loop flag and interrupts the thread.
 */
package RenleZa;

import OLQ.CCommonData;

import android.util.Log;

class CEZSendKeepAlivePktThread extends Thread
{
    String Funct_Name = new String( "CEZSendKeepAlivePktThread" );
    boolean m_KeepAlivePktFlag = true;
    CEZCmdKeepAlive m_CmdKeepAlivePkt;
    int m_ChannelType;

    CEZSendKeepAlivePktThread(CCommonData pCCommonData, int channeltype)
    {
        this.m_ChannelType = channeltype;
    }

    public void StopKeepAlivePktThread()
    {
        try
        {
            m_KeepAlivePktFlag = false;
            // Interrupting wakes the 15-second sleep at once; its InterruptedException reaches the
            // outer catch and ends run.
            this.interrupt();
        }
        catch(Exception e)
        {
        }
    }

    @Override
    public void run()
    {
        Thread.currentThread().setName( "CEZCmdKeepAlive" );
        Log.d("CEZCmdKeepAlive Thread","Started");

        try {

            m_CmdKeepAlivePkt = new CEZCmdKeepAlive();
            // Because run sets the flag to true on entry, a stop request made before run starts is
            // overwritten.
            m_KeepAlivePktFlag = true;
            while ( m_KeepAlivePktFlag )
            {
                try
                {
                    CCommonData.sendData(m_CmdKeepAlivePkt, false);
                }
                catch (Throwable e)
                {
                    System.out.println("Exception occurred:" + e.toString());
                    m_KeepAlivePktFlag = false;
                    continue;
                }
                Thread.sleep( 15000 );
            }
        }
        catch (Throwable e) {
            System.out.println("Exception occurred:" + e.toString());
            m_KeepAlivePktFlag = false;
        }
        finally
        {
            m_CmdKeepAlivePkt = null;
        }
        Log.d("CEZCmdKeepAlive Thread","Stopped");
    }
}
