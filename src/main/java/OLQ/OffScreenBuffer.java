/*
 * Keeps an off-screen ARGB bitmap that mirrors a remote screen, paints incoming screen packets
 * into it, and hands it to a canvas view and, through readBitmapData, to any caller of the
 * recordable interface. DrawPkt inflates a zlib packet into a shared scratch buffer, swaps the
 * packet's data for the inflated bytes, then DisplayPkt paints 32-bit or 16-bit pixels at the
 * packet's position. Drawing is skipped while mBitmap is null, so ResetOffScreenBuffer must run
 * first; sharing-status and super-window packets call it again with new sizes. The same bitmap
 * also feeds screenshot files, gallery entries and sharing to other apps.
 */
package OLQ;

import RenleZa.CEZCmdApplSharingStatus;
import RenleZa.CEZCmdDrvZLIBCompress;
import RenleZa.CEZCmdSuperWindowRect;

import MediaRecorder.OLQRecordable;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.fenvafen.filemanager.RemoteDisplayActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.Inflater;

public class OffScreenBuffer implements OLQRecordable {

    public static final int SLEEK_DISPLAY_ATTENDEE_INFO = 1;
    public static final int SLEEK_DISPLAY_MEETING_INFO = 2;

    /**
     * Scratch output shared by every DrawPkt call, 1024*100*4 = 409,600 bytes; one inflate call
     * writes at most this much, e.g. a 32-bit tile of up to 102,400 pixels (320x320).
     */
    byte[] ZLIBDeCompBuff = new byte[1024 * 100 * 4];
	/**
	 * Reused for every packet; DrawPkt resets it before and after use, so each packet is decoded
	 * as its own zlib stream.
	 */
	Inflater m_InfObj = new Inflater();

    public SharingStatusEnum                            m_sharingStatus = SharingStatusEnum.SHARING_NONE;
    boolean                                             displayPaused = false;
    public  int                         m_WinWidth = 0;
    public  int                         m_WinHeight = 0;
    public  int                         m_shareDeltaX = 0;
    public  int                         m_shareDeltaY = 0;
    public  int                         m_left = 0;
    public  int                         m_top = 0;
    public  float                       m_scale = (float) 1.0;
    public  float                       m_min_scale;
    public  float                       m_max_scale;
    public Integer                      m_MeetingTimeHour = 0;
    public Integer                      m_MeetingTimeMin = 0;
    public Integer                      m_MeetingTimeSec = 0;
    /**
     * View told to redraw through postInvalidate after changes; every use in this class checks it
     * for null.
     */
    public  OlqCanvas                  m_canvas=null;
    public boolean                      m_IsMenuVisible = true;
    public boolean                      m_sharingVisible = false;
    Activity                            m_activity = null;

    public Bitmap                       m_resource_repeat_tile=null;
    public Bitmap                       m_resource_hostnotshare=null;
    public Bitmap                       m_resource_share_window_invisible=null;
    public Bitmap                       m_resource_share_window_invisible_background=null;

    public enum SharingStatusEnum{
        SHARING_NONE,
        SHARING_DESKTOP,
        SHARING_APP
    }


    public OffScreenBuffer(Bitmap resource_repeat_tile, Bitmap resource_hostnotshare, Bitmap resource_share_window_invisible, Bitmap resource_share_window_invisible_background){
        m_resource_repeat_tile = resource_repeat_tile;
        m_resource_hostnotshare = resource_hostnotshare;
        m_resource_share_window_invisible = resource_share_window_invisible;
        m_resource_share_window_invisible_background = resource_share_window_invisible_background;
    }

    /**
     * Null until ResetOffScreenBuffer runs; each reset replaces it with a new object, so a
     * reference taken earlier from readBitmapData keeps showing the old image.
     */
    Bitmap mBitmap = null;

     public void ClearScreen() {
         mBitmap.eraseColor(Color.BLACK);
    }

    /**
     * Expects pixel data that is already inflated; packets with a depth other than 32 or 16 bits
     * are ignored.
     */
    public void DisplayPkt(CEZCmdDrvZLIBCompress pPkt) {
        if (pPkt.m_iBPP == 32)
        {
           // The whole rectangle must lie inside the bitmap, since setPixels throws otherwise:
           // x=100, width=50 on a 120-wide bitmap gives 150 > 120 and is dropped.
           if (!regionFitsBitmap(pPkt) || !dataCoversRegion(pPkt, 4)) {
               return;
           }
           int[] intColorArray = convertTo32BitIntArray(pPkt.Data);
           // Stride equals the width because the int array is packed row after row with no
           // padding.
           mBitmap.setPixels(intColorArray, 0, pPkt.m_iWidth, pPkt.m_iX, pPkt.m_iY, pPkt.m_iWidth, pPkt.m_iHeight);
        }
        else
        if (pPkt.m_iBPP == 16)
        {
            // Only the data size is checked here; drawing through a Canvas clips any part that
            // falls outside the bitmap.
            if (mBitmap == null || !dataCoversRegion(pPkt, 2)) {
                return;
            }
            Bitmap tileBmp = Bitmap.createBitmap(pPkt.m_iWidth, pPkt.m_iHeight, Bitmap.Config.RGB_565 ); // Define a buffer
            // Reads width*height*2 bytes in RGB_565 layout, which dataCoversRegion has just
            // guaranteed are present.
            tileBmp.copyPixelsFromBuffer(ByteBuffer.wrap(pPkt.Data)); // Assign the buffer to the bitmap object
            Canvas c = new Canvas(mBitmap);
            c.drawBitmap(tileBmp, pPkt.m_iX , pPkt.m_iY , null);
        }
    }

    private boolean regionFitsBitmap(CEZCmdDrvZLIBCompress pPkt) {
        // The long casts stop x + width from wrapping past Integer.MAX_VALUE and passing the test.
        return mBitmap != null && pPkt.m_iX >= 0 && pPkt.m_iY >= 0
                && (long) pPkt.m_iX + pPkt.m_iWidth <= mBitmap.getWidth()
                && (long) pPkt.m_iY + pPkt.m_iHeight <= mBitmap.getHeight();
    }

    private boolean dataCoversRegion(CEZCmdDrvZLIBCompress pPkt, int bytesPerPixel) {
        // Zero or negative sizes are rejected; the byte count is computed in long, e.g. a 100x50
        // tile at 4 bytes per pixel needs 20,000 bytes.
        return pPkt.Data != null && pPkt.m_iWidth > 0 && pPkt.m_iHeight > 0
                && (long) pPkt.m_iWidth * pPkt.m_iHeight * bytesPerPixel <= pPkt.Data.length;
    }

   @Override
   public Bitmap readBitmapData()
   {
         return mBitmap;
   }

   /**
    * Asks the view to redraw from any thread; does nothing when no canvas is set.
    */
   public void renderOfflineDisplayBuffer() {
       if (m_canvas != null)
       {
           m_canvas.postInvalidate();
       }
    }



    /**
     * Returns 0, or 1 if inflating or resetting threw. Packets are only drawn when the display is
     * not paused, a bitmap exists and the top byte of m_iImageID is all ones (0xFF000012 passes,
     * 0x01000012 does not); every packet is released either way.
     */
    public int  DrawPkt(CEZCmdDrvZLIBCompress pPkt) {
       int nRetStatus = 0;
       int nInflated = 0;
       if (  (displayPaused == false) && (mBitmap != null) && ((pPkt.m_iImageID & 0xFF000000) == 0xFF000000) )
       {
         try
         {
             m_InfObj.reset();
             if (pPkt.Data != null) {
                 // Only the first m_iUMQLength bytes are fed as compressed input, not the whole
                 // array.
                 m_InfObj.setInput(pPkt.Data, 0, pPkt.m_iUMQLength);
                 // A single call; output beyond the scratch buffer's size is not read, and
                 // nInflated stays 0 if this throws.
                 nInflated = m_InfObj.inflate(ZLIBDeCompBuff);
             }
         }
         catch (Exception e)
         {
                 e.printStackTrace();
                 nRetStatus = 1;
         }
         finally
         {
             try
             {
                 // Clears the inflater again so it holds no input from this packet when the next
                 // one arrives.
                 m_InfObj.reset();
             }
             catch (Exception e)
             {
                e.printStackTrace();
                nRetStatus = 1;
             }
         }

         if (pPkt.Data != null) {
             pPkt.Data = null;
         }
         // The copy is sized to the inflated count, so DisplayPkt's size checks compare against
         // real pixel bytes; after a failure it is empty and DisplayPkt draws nothing.
         pPkt.Data = Arrays.copyOf(ZLIBDeCompBuff, nInflated);
         this.DisplayPkt(pPkt);

         if (m_canvas != null)
         {
             m_canvas.postInvalidate();
         }
       }
       // Runs for skipped packets too, so the packet's buffers are dropped in every case.
       if (pPkt.Data != null) {
           pPkt.Data = null;
       }
       pPkt.releaseAll();
       return nRetStatus;
    }


    /**
     * Forwards the cursor image to the connection target; if none is set the cursor is dropped.
     */
    public void DrawCursor(Bitmap bm, int x, int y)
    {
        if ( CCommonData.m_ConnectionTarget != null)
        {
            CCommonData.m_ConnectionTarget.DrawCursor(bm, x, y);
        }
    }


    /**
     * Returns the written file or null on any exception. The name is the machine name cut to 15
     * characters with file-name-unsafe characters turned into '_', one leading and one trailing
     * '_' removed, then a timestamp and a running counter, e.g. "My.PC" with stored counter 6
     * becomes "My_PC_<timestamp>_7.png".
     */
    public File createScreenshotFileForBitmap(String folder, Bitmap.CompressFormat format, Bitmap bitmap){
        File f = null;
        try {
            String machineName = CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
            String machineNameTrimmed = machineName.substring(0, (machineName.length() <= 15) ? machineName.length() : 15).replaceAll("[*/\\\\\":?|<>.]", "_");
            int firstChar = (machineNameTrimmed.charAt(0) == '_') ? 1 : 0;
            // Index of the last character kept: "_ab_" gives firstChar 1 and lastChar 2, so the
            // substring is "ab".
            int lastChar = (machineNameTrimmed.charAt(machineNameTrimmed.length() - 1) == '_') ? (machineNameTrimmed.length() - 2) : (machineNameTrimmed.length() - 1);
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String date = s.format(new Date());
            // The new counter is stored only after the file is written, so a failed save does not
            // use up a number.
            int srNo = CCommonData.getSettingsInt("ScreenshotSrNo", 0) + 1;
            String fileNameWithoutExt = machineNameTrimmed.substring(firstChar, lastChar+1) + "_" + date + "_" + srNo;
            String ext = getImageFileExt(format);
            String fileName = fileNameWithoutExt + ext;

            int i = 1;
            f = new File(folder, fileName);
            // For avoiding overwriting existing filename, add a serial number at the end.
            while (f.exists()){
                // The suffix follows the counter with no separator: "..._7" becomes "..._71", then
                // "..._72".
                fileName = fileNameWithoutExt + i + ext;
                f = new File(folder, fileName);
                i++;
            }
            // Closed in the finally block so the file handle is released even when compress
            // throws.
            FileOutputStream out = new FileOutputStream(f);
            try {
                bitmap.compress(format, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            CCommonData.saveSettingsInt("ScreenshotSrNo", srNo);
        } catch(Exception e){
            Log.d("createScreenshot", e.getMessage());
            f = null;
        }
        return f;
    }

    private String getImageFileExt(Bitmap.CompressFormat format) {
        if (format == Bitmap.CompressFormat.JPEG)
            return ".jpg";
        if (format == Bitmap.CompressFormat.PNG)
            return ".png";
        return null;
    }

    /**
     * A null argument means the current off-screen buffer. Writes a PNG under "ScreenDesk
     * Display", broadcasts a media scan, adds a gallery entry and shows a toast; if no file was
     * created, getAbsolutePath throws and the error toast is shown instead.
     */
    public void savePktAsFile(Bitmap bitmap){
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            try {
                File yourRootAppFolder = new File(CCommonData.m_rootForWriteFiles, "ScreenDesk Display");
                if (!yourRootAppFolder.exists()) {
                    yourRootAppFolder.mkdirs(); // Create folders it they don't exist
                }
                File file = createScreenshotFileForBitmap(yourRootAppFolder.getAbsolutePath(), format, (bitmap != null) ? bitmap : mBitmap);
                String filePath = file.getAbsolutePath();
                CCommonData.setGeoLocationToFile(filePath);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                m_activity.sendBroadcast(intent);

                saveScreenshotToGallery(file, (bitmap != null) ? bitmap : mBitmap);

                LoggingThread.getLogger().LogDebug("OffScreenBuffer.java", "savePktAsFile: Saved in ScreenDesk Display folder in Photos: Path = " + filePath);
                Toast.makeText(m_activity, "Saved in ScreenDesk Display folder in Photos: Path = " + filePath, Toast.LENGTH_LONG).show();
            } catch(Exception e) {
                LoggingThread.getLogger().LogDebug("OffScreenBuffer.java", "savePktAsFile: Error in saving screen image");
                Toast.makeText(m_activity, "Error in saving screen image...", Toast.LENGTH_LONG).show();
            }
    }

    /**
     * From Android Q on, inserts a new MediaStore row under Pictures and writes a separate JPEG
     * copy of the bitmap into it; on older versions the row points at the existing file through
     * DATA. Both branches then request a scan of the file.
     */
    private void saveScreenshotToGallery(File file, Bitmap bmp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            Uri uri = m_activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream outputStream = null;
            try {
                outputStream = m_activity.getContentResolver().openOutputStream(uri);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            m_activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        // The scan result is only logged.
        MediaScannerConnection.scanFile(
                m_activity,
                new String[]{
                        file.getAbsolutePath()
                },
                null
        ,new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned "+path+":");
                        Log.i("ExternalStorage", "-> uri="+uri);
                    }
                });
    }

    /**
     * Same flow as savePktAsFile but writes under "Pictures/.nomedia", then hands the file to the
     * share helper with one package excluded; any failure ends in an error toast.
     */
    public void shareScreenshotToOtherApps(Bitmap bitmap){
        final Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        try
        {
            File yourRootAppFolder = new File(CCommonData.m_rootForWriteFiles, "Pictures/.nomedia");
            if ( !yourRootAppFolder.exists() ) {
                yourRootAppFolder.mkdirs(); // Create folders it they don't exist
            }
            File file = createScreenshotFileForBitmap(yourRootAppFolder.getAbsolutePath(), format, (bitmap != null) ? bitmap : mBitmap);
            saveScreenshotToGallery(file, (bitmap != null) ? bitmap : mBitmap);
            CCommonData.setGeoLocationToFile(file.getAbsolutePath());
            CCommonData.shareExcludingApp(m_activity, "com.youlinq.atv", file);
        } catch (Exception e)
        {
            Toast.makeText(m_activity, "Error in saving screen image...", Toast.LENGTH_LONG).show();
            Log.d("Share", "shareScreenshotToOtherApps::"+e.getMessage());
        }
    }

    /**
     * Every 4 bytes become one opaque ARGB int: byte 0 is blue, byte 1 green, byte 2 red, byte 3
     * ignored. Bytes 10, 20, 30, x give 0xFF1E140A; 1 to 3 trailing bytes are dropped.
     */
    public static int[] convertTo32BitIntArray(byte[] data) {
        int[] intData = new int[data.length / 4];
        int itr = 0;
        for (int i = 0; i + 3 < data.length; i = i + 4) {
            int pixel = 0xff000000;
            pixel |= data[i] & 0xff;
            pixel |= (data[i + 1] & 0xff) << 8;
            pixel |= (data[i + 2] & 0xff) << 16;
            intData[itr] = pixel;
            itr++;
        }
        return intData;
    }

    public void SharingStatus(CEZCmdApplSharingStatus Pkt)
    {
        m_sharingVisible = true;
        // Reads the static status field rather than the passed packet. Codes 0 and 3 clear
        // sharing; 1 and 2 set app or desktop sharing only when meeting info 1 is non-empty,
        // otherwise the status stays as it was; other codes change nothing.
        switch (CEZCmdApplSharingStatus.m_iApplSharingStatus)
        {
            case 0:
                m_sharingStatus = SharingStatusEnum.SHARING_NONE;
                break;

            case 1:

                if (!CCommonData.m_OlqManager.m_meetingmgr.getMeetingInfo(1).equalsIgnoreCase(""))
                {
                    m_sharingStatus = SharingStatusEnum.SHARING_APP;
                }
                break;

            case 2:

                if (!CCommonData.m_OlqManager.m_meetingmgr.getMeetingInfo(1).equalsIgnoreCase(""))
                {
                    m_sharingStatus = SharingStatusEnum.SHARING_DESKTOP;
                    // Desktop sharing sizes a fresh buffer to the server's reported resolution.
                    ResetOffScreenBuffer(CCommonData.m_ServerSetting.m_iWidth, CCommonData.m_ServerSetting.m_iHeight);
                }
                break;

            case 3:
                m_sharingStatus = SharingStatusEnum.SHARING_NONE;
                break;
        }

        // The scroll touches the view, so it is posted to the UI thread.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_canvas != null)
                    m_canvas.Scroll(0, 0,false);
            }
        });
    }

    public void SuperWindow(CEZCmdSuperWindowRect Pkt)
    {
          // Windows under 150 pixels in either dimension only hide sharing and keep the buffer:
          // 200x100 is hidden, 200x150 resets the buffer and stores the window's offset.
          if ( (Pkt.m_iWidth >= 150) && (Pkt.m_iHeight >= 150))
          {
              m_sharingVisible = true;
              ResetOffScreenBuffer(Pkt.m_iWidth, Pkt.m_iHeight);
              m_shareDeltaX = Pkt.m_iXCordinate ;
              m_shareDeltaY = Pkt.m_iYCordinate ;
          }
          else
          {
              m_sharingVisible = false;
          }

          if (m_canvas!= null)
          {
              m_canvas.postInvalidate();
          }
    }

    /**
     * Allocates a new bitmap rather than resizing; createBitmap throws for a zero or negative
     * width or height.
     */
    public void ResetOffScreenBuffer(int width, int height)
    {
        Log.d("BBB", "Reset Called: "+width + "   "+height);
        m_WinWidth = width;
        m_WinHeight = height;

        mBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mBitmap);
        if (m_resource_repeat_tile != null) {
            float tw = m_resource_repeat_tile.getWidth();
            float th = m_resource_repeat_tile.getHeight();
            // Fill the new buffer with the repeated tile
            for (float x = 0; x < c.getWidth(); x += tw) {
                for (float y = 0; y < c.getHeight(); y += th) {
                    c.drawBitmap(m_resource_repeat_tile, x, y, null);
                }
            }
        }
    }

    /**
     * While true, DrawPkt drops incoming packets but still releases them.
     */
    public void setDisplayPaused(boolean val) {
        displayPaused = val;
    }

    public void SetActivity(Activity activity) {
        m_activity = activity;
    }

    public void SendVirtualMonResolution() {
        // Assumes the connection target is a RemoteDisplayActivity; any other type makes the cast
        // throw.
        RemoteDisplayActivity rd = (RemoteDisplayActivity) CCommonData.m_ConnectionTarget;
        Log.d("md", "OffScreenBuffer: Calling SendResolutionChangePkt()");
        rd.SendVirtualMonResolution();
    }
}
