/*
 * Disconnect packet with no fields beyond the base header; calculateSize, readState and writeState
 * only delegate to the base class. The handler logs the event and returns null, and
 * responseHandler returns null.
 */
package RenleZa;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdDisconnect extends CEZCmdBase {

    public CEZCmdDisconnect() {
        iType = PktTypeID.INDEX_CmdDisconnect;
    }

    /*
     * Calculate the size of this packet to be sent
     */
    public void calculateSize() {
        super.calculateSize();
    }

    /*
     * Read method
     */
    public void readState(InputStream input) throws IOException {
        super.readState(input);
    }

    /*
     * Write method
     */
    public void writeState(OutputStream output) throws IOException {
        calculateSize();
        // As in the other packets, the size is recomputed before the base header is written.
        super.writeState(output);
    }

    @Override
    public Object handler(Object Param) throws Exception {
    	Log.d("CEZCmdDisconnect","CEZcmdDisconnect");
        return null;
    }

    @Override
    public Object responseHandler(Object Param, Object Client) {
        return null;
    }

}
