/*
 * UI callbacks: handle a Message, return a whoAmI string, draw a cursor bitmap.
 */
package OLQ;

import android.graphics.Bitmap;
import android.os.Message;

public interface OLQUIInterface {
    public void handleMessage(Message msg);

    public String whoAmI();

    public void DrawCursor(Bitmap img,int x,int y);
}
