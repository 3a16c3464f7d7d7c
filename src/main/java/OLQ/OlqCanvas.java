/*
 * Shows a remote host's shared screen, held in the shared off-screen buffer, and turns touch, key
 * and soft-keyboard input into panning, zooming, monitor switching and host mouse and keyboard
 * events. Pan and zoom state lives in the buffer's m_left, m_top and m_scale fields rather than in
 * this view. Each change is clamped by AdjustCanvasScaleAndScroll, may be copied into the
 * connection's profile record for monitors 1 to 4, and is then redrawn through invalidate and
 * onDraw. Flings run on a background thread that executes this class's own run method and writes
 * the same offsets. setScreenSizes must be called before any sizing math, because the screen
 * dimensions start at zero.
 */
package OLQ;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Scroller;

import java.lang.reflect.Method;

import com.fenvafen.filemanager.R;

/**
 * Implements Runnable so that startFling can hand this instance to a worker Thread, which advances
 * the Scroller and moves the shared offsets.
 */
public class OlqCanvas extends View implements Runnable
{
    /**
     * Names how m_scale relates to the screen. SCALE_ONE_ONE is 1, SCALE_FIT is the smaller of the
     * two screen-to-window ratios, SCALE_BEST_FIT is the larger one, and SCALE_OTHER is any value
     * reached by pinching.
     */
    public enum CanvasScale
    {
        SCALE_ONE_ONE,
        SCALE_FIT,
        SCALE_BEST_FIT,
        SCALE_OTHER
    }

    /**
     * NONE and FLICK are the two values of mode. FLICK is entered when two level fingers touch
     * down and is left on the next two-finger lift.
     */
    private static final int NONE = 0;
    private static final int FLICK = 1;
    /**
     * Minimum horizontal travel in pixels of the first finger for a two-finger gesture to switch
     * monitors.
     */
    private static final int MIN_FLICK = 300;
    /**
     * Largest vertical gap in pixels between the two fingers for them to count as level and start
     * or continue a flick.
     */
    private static final int MIN_FINGER_DIS = 100;
    /**
     * Has two roles: it is the pan step in pixels for each D-pad key, and the largest movement of
     * each finger on either axis that still counts as a two-finger tap.
     */
    private final int DEFAULT_SCROLLABLE_DISTANCE = 20;

    /** Member variables */
    boolean m_IsSetlayoutparam = false;
    /**
     * Makes onDraw recompute the scaling limits at most once per view instance, and only while
     * CCommonData.m_reCalculateScaling is set.
     */
    boolean m_first_time = true;


    /** Data members related to screen size */
    private int m_screenAvailableHeight;
    /**
     * Filled by setScreenSizes. The available pair comes from DisplayMetrics and the real pair
     * comes from reflection on the Display. getScreenWidth and getScreenHeight choose between the
     * pairs, and all four stay 0 until setScreenSizes has run.
     */
    private int m_screenAvailableWidth;
    private int m_screenRealHeight;
    private int m_screenRealWidth;

    /**
     * Both detectors are fed from onTouchEvent. The gesture detector is asked first, and the scale
     * detector only sees an event that the gesture detector did not consume.
     */
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    /**
     * Worker that replays a fling from m_scroller. stopFling forces the scroller to finish and,
     * while a fling is still running, interrupts and joins this thread before startFling creates a
     * new one.
     */
    private Thread m_scroller_thread = null;
    private Scroller m_scroller = null;

    /**
     * Last offsets that run wrote. A scroller position equal to both is neither written again nor
     * redrawn.
     */
    private int m_lastX = -1;
    private int m_lastY = -1;

    private CanvasScale currentScale;
    /**
     * Local cursor and mouse button strip state. The cursor coordinates are the screen point of
     * the last double tap or long press. onDoubleTap treats the strip as a 123 by 30 pixel area
     * starting at m_mouseButtonX, m_mouseButtonY, and Scroll hides both the cursor and the strip.
     */
    private boolean m_showMouseCursor = false;
    private boolean m_showMouseButtons = false;
    private int m_mouseCursorX = 0;
    private int m_mouseCursorY = 0;
    private int m_mouseButtonX = 0;
    private int m_mouseButtonY = 0;

    /**
     * While true, onReceiveText turns a fixed set of spoken words into host key actions. Receiving
     * the text "mod" flips this flag.
     */
    private boolean m_modeVoiceCommand = true;
    /**
     * Set through setFineMoveMode. While true, a one-finger drag is sent to the host as a fine
     * move instead of panning, flings are ignored, and the end of a pinch sends a tap event.
     */
    private boolean m_FineMoveMode = false;

    private long m_clickOnDown = 0;

    /* Finger Event Type
     */
    private final int DOWN = 1;
    /**
     * DOWN, UP and UP_AND_DOWN choose what sendKeyBackSpace sends: the down message, the up
     * message, or both in that order.
     */
    private final int UP = 2;
    private final int UP_AND_DOWN = 3;

    /**
     * Assigned only by the attribute constructor. The single-argument constructor leaves it null.
     */
    private Context m_ctx;

    /**
     * When true, the view only displays and pans. Taps are passed on without host mouse events,
     * key presses are swallowed, and received text is dropped. When the view is inflated from XML,
     * the value is read from the first attribute of the OlqCanvas styleable.
     */
    private boolean displayOnlyMode = false;

    /**
     * Scaled window width and height
     */
    private int m_scaledWinWidth = 0;
    /**
     * Host window size multiplied by m_scale. AdjustCanvasScaleAndScroll refreshes these values,
     * and Scroll saves them as the monitor's resolution.
     */
    private int m_scaledWinHeight = 0;

    /***********Flick Finger **********************/
    int m_2FingerA_x = 0;
    /**
     * Positions of pointer indexes 0 and 1, recorded when a second finger comes down; the lift
     * handler measures tap movement against them. startX and stopX track finger 0's x during a
     * flick. currentMonitorIndex keeps whatever callNextMonitor or callPreviousMonitor last
     * returned.
     */
    int m_2FingerA_y = 0;
    int m_2FingerB_x = 0;
    int m_2FingerB_y = 0;
    private int mode = NONE;
    private float startX = 0;
    private float stopX = 0;
    private int currentMonitorIndex = 0;
    /********************* //Flick ****************/

    public OlqCanvas(Context context)
    {
        // Unlike the attribute constructor, this one reads no attributes and leaves m_ctx unset,
        // so displayOnlyMode stays false.
        super(context);
        Log.d("CANVAS", "OlqCanvas 1 called");
        // Edit mode is the layout editor preview. Skipping setup there also avoids touching the
        // static CCommonData state.
        if (isInEditMode() == false)
        {
            initLabelView();
            m_scroller = new Scroller(context);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            mGestureDetector = new GestureDetector(context, new GestureListener());
        }
    }

    public OlqCanvas(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);

        m_ctx = ctx;
        if (isInEditMode() == false)
        {
            initLabelView();
            // Index 0 of the OlqCanvas styleable holds the display-only flag and defaults to
            // false. recycle hands the TypedArray back to the framework, so it must not be read
            // afterwards.
            TypedArray typedArray = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.OlqCanvas, 0, 0);
            displayOnlyMode = typedArray.getBoolean(0, false);
            typedArray.recycle();
            m_scroller = new Scroller(ctx);
            mScaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());
            mGestureDetector = new GestureDetector(ctx, new GestureListener());
        }
    }

    /**
     * Get screen/display size
     *
     * @param ac
     */
    public void setScreenSizes(Activity ac)
    {
        // The available size from getMetrics can leave out system decorations such as the
        // navigation bar. The real size read below covers the whole display.
        Display display = ac.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        m_screenAvailableHeight = displayMetrics.heightPixels;
        m_screenAvailableWidth = displayMetrics.widthPixels;
        // On API levels 14 to 16 the full size is only reachable through the hidden getRawHeight
        // and getRawWidth, so they are called by reflection. Any failure is swallowed and leaves
        // the earlier real values, which are zero on the first call.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)
        {
            try
            {
                m_screenRealHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                m_screenRealWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            }
            catch (Exception e)
            {
            }
        }
        // From API 17 the public getRealSize fills a Point with the full display size. It is still
        // called by reflection, and failures are swallowed in the same way.
        if (Build.VERSION.SDK_INT >= 17)
        {
            try
            {
                Point point = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, point);
                m_screenRealHeight = point.y;
                m_screenRealWidth = point.x;
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Registers this view as the shared off-screen buffer's canvas, so the most recently constructed canvas
     * wins.
     */
    private final void initLabelView()
    {
        // Application types 6 and 7 do not take focus
        if (CCommonData.m_OlqAppType != 6 && CCommonData.m_OlqAppType != 7)
        {
            // Being focusable in touch mode lets a touch give this view focus, so that it receives
            // key events and soft-keyboard input.
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
        CCommonData.m_offScreenBuffer.m_canvas = this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Both dimensions are taken straight from the spec sizes whatever the spec mode, so the
        // view takes exactly the space its parent offers.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    private int measureWidth(int measureSpec)
    {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        return specSize;
    }

    private int measureHeight(int measureSpec)
    {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        return specSize;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
                                 final int oldh)
    {
        (new Handler()).postDelayed(new Runnable()
        {
            public void run()
            {
                Thread.currentThread().setName("OlqCanvas:onSizeChanged");
                // Runs 300 ms after the size change and shifts the content vertically by h minus
                // oldh without saving it to the profile. For example, growing from 1000 to 1200
                // pixels tall moves m_top down by 200 before clamping.
                Scroll(0, h - oldh, false);
            }
        }, 300);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isInEditMode())
        {
            return;
        }

        // Clears to black first, so any area the bitmap or the tiles do not cover shows black.
        canvas.drawColor(getResources().getColor(com.youlinq.atv.R.color.olq_black));

        // The remote image is drawn only while sharing is visible and the host shares a desktop or
        // an app. Every other state shows a centred status image over a tiled background.
        if (CCommonData.m_offScreenBuffer.m_sharingVisible && (CCommonData.m_offScreenBuffer.m_sharingStatus == OffScreenBuffer.SharingStatusEnum.SHARING_DESKTOP || CCommonData.m_offScreenBuffer.m_sharingStatus == OffScreenBuffer.SharingStatusEnum.SHARING_APP))
        {

            if (m_first_time && CCommonData.m_reCalculateScaling)
            {
                // Sets the minimum and maximum scale before the first shared frame, so that pinch
                // clamping has limits to work with.
                ReCalculateScalingFactor();
                m_first_time = false;
            }

            canvas.save();
            // Drawing happens in a space multiplied by m_scale, so the pixel offsets are divided
            // by it. With m_left 140 and scale 0.5 the bitmap is drawn at 280 scaled units, which
            // lands at screen pixel 140.
            canvas.scale(CCommonData.m_offScreenBuffer.m_scale, CCommonData.m_offScreenBuffer.m_scale);

            // Clamps the offsets against the current scale and window size just before drawing, so
            // a change since the last Scroll still draws in range.
            AdjustCanvasScaleAndScroll();
            if (CCommonData.m_offScreenBuffer.mBitmap != null)
            {
                canvas.drawBitmap(CCommonData.m_offScreenBuffer.mBitmap, CCommonData.m_offScreenBuffer.m_left / CCommonData.m_offScreenBuffer.m_scale, CCommonData.m_offScreenBuffer.m_top / CCommonData.m_offScreenBuffer.m_scale, null);
            }
            // Pairs with the save above and discards the scale, so the canvas is left as it was
            // received.
            canvas.restore();
        }
        else
        {
            Bitmap buttonbmp = null;
            Bitmap buttonbmpbg = null;
            // The invisible-window image is shown when sharing is hidden. The not-sharing image is
            // shown when sharing is visible but the status is neither desktop nor app. Both use
            // the same background.
            if (!CCommonData.m_offScreenBuffer.m_sharingVisible)
            {
                buttonbmp = CCommonData.m_offScreenBuffer.m_resource_share_window_invisible;
                buttonbmpbg = CCommonData.m_offScreenBuffer.m_resource_share_window_invisible_background;
            }
            else
            {
                buttonbmp = CCommonData.m_offScreenBuffer.m_resource_hostnotshare;
                buttonbmpbg = CCommonData.m_offScreenBuffer.m_resource_share_window_invisible_background;
            }

            if (buttonbmpbg != null)
            {
                float fcon1 = buttonbmpbg.getWidth();
                float fcon2 = buttonbmpbg.getHeight();
                float x = 0, y = 0;
                // Tiles the background from the top-left corner in steps of its own size until the
                // screen size is covered. The last row and column may run past the edge and be
                // clipped.
                for (x = 0; x < (float) getScreenWidth(); x += fcon1)
                {
                    for (y = 0; y < (float) getScreenHeight(); y += fcon2)
                    {
                        canvas.drawBitmap(buttonbmpbg, x, y, null);
                    }
                }
            }
            if (buttonbmp != null)
            {
                // Centres the image using integer division of the screen size minus the image size
                // on each axis.
                canvas.drawBitmap(buttonbmp, (getScreenWidth() - buttonbmp.getWidth()) / 2, (getScreenHeight() - buttonbmp.getHeight()) / 2, null);
            }
        }
    }

    /**
     * Calculate new scaling factor
     */
    public void ReCalculateScalingFactor()
    {
        // The fit ratio is the scale at which the whole host window just fits the screen. For a
        // 1080 by 1920 screen and a 1920 by 1080 window it is min(0.5625, 1.778) = 0.5625, which
        // gives min 0.5625, max 5.625 and scale 0.5625.
        float fScale = Math.min((float) getScreenWidth() / (float) CCommonData.m_offScreenBuffer.m_WinWidth, (float) getScreenHeight() / (float) CCommonData.m_offScreenBuffer.m_WinHeight);
        // Caps the minimum at 1, so a window smaller than the screen can never be pinched below
        // native size, because onScale clamps to m_min_scale.
        if (fScale >= 1.0)
        {
            CCommonData.m_offScreenBuffer.m_min_scale = 1.0f;
        }
        else
        {
            CCommonData.m_offScreenBuffer.m_min_scale = fScale;
        }
        // Allows zooming in to ten times the minimum. For example, a minimum of 1 gives a maximum
        // of 10.
        CCommonData.m_offScreenBuffer.m_max_scale = CCommonData.m_offScreenBuffer.m_min_scale * 10.0f;
        if (fScale < CCommonData.m_offScreenBuffer.m_min_scale)
        {
            CCommonData.m_offScreenBuffer.m_scale = CCommonData.m_offScreenBuffer.m_min_scale;
        }
        else if (fScale > CCommonData.m_offScreenBuffer.m_max_scale)
        {
            // When the fit ratio is above the maximum, the scale is kept unless a window dimension
            // is zero. Float division by zero then gives infinity for a positive screen size, and
            // the scale is reset to 1.
            if (CCommonData.m_offScreenBuffer.m_WinWidth == 0 || CCommonData.m_offScreenBuffer.m_WinHeight == 0)
            {
                CCommonData.m_offScreenBuffer.m_scale = 1.0f;
                Log.d("DBTEST", "ReCalculateScalingFactor - factor = " + fScale);
            }
        }
        else
        {
            CCommonData.m_offScreenBuffer.m_scale = fScale;
        }

        Log.d("ASMM", "scale: " + CCommonData.m_offScreenBuffer.m_scale);
        Log.d("ASMM", "min_scale: " + CCommonData.m_offScreenBuffer.m_min_scale);
        Log.d("ASMM", "max_scale: " + CCommonData.m_offScreenBuffer.m_max_scale);
    }

    public void refreshScale()
    {

        // Re-applies a named scale mode through setScale, so the scale follows a new screen or
        // window size and is stored for the current monitor. SCALE_OTHER is not re-applied, so a
        // pinched value stays as it is.
        CanvasScale canvas = currentScale;
        if (canvas == null)
        {
            canvas = getScale();
        }

        switch (currentScale)
        {
            case SCALE_ONE_ONE:
            case SCALE_FIT:
            case SCALE_BEST_FIT:
                setScale(canvas);
                break;
        }
    }

    public boolean isFullViewVisible()
    {
        // True when the current scale is no larger than the fit ratio. For example, a fit ratio of
        // 0.5625 and a scale of 0.5 leave the whole host window on screen.
        float fScale = Math.min((float) getScreenWidth() / (float) CCommonData.m_offScreenBuffer.m_WinWidth, (float) getScreenHeight() / (float) CCommonData.m_offScreenBuffer.m_WinHeight);
        return (CCommonData.m_offScreenBuffer.m_scale <= fScale);
    }

    public Bitmap getCurrentViewPort() throws Exception
    {
        // x and y are the bitmap pixels hidden past the left and top edges. A positive offset
        // means the image is centred with a margin, so the crop starts at 0. For a 1080-pixel-wide
        // screen, scale 2 and m_left -400, x is 200 and the width is 1080 / 2 = 540.
        int x = 0;
        int y = 0;

        if (CCommonData.m_offScreenBuffer.m_left < 0)
        {
            x = (int) (-CCommonData.m_offScreenBuffer.m_left / CCommonData.m_offScreenBuffer.m_scale);
        }

        if (CCommonData.m_offScreenBuffer.m_top < 0)
        {
            y = (int) (-CCommonData.m_offScreenBuffer.m_top / CCommonData.m_offScreenBuffer.m_scale);
        }

        int width = (int) (getScreenWidth() / CCommonData.m_offScreenBuffer.m_scale);
        int height = (int) (getScreenHeight() / CCommonData.m_offScreenBuffer.m_scale);

        // When zoomed out, the screen spans more than the host window, so the crop is limited to
        // the window size.
        if (width > CCommonData.m_offScreenBuffer.m_WinWidth)
        {
            width = CCommonData.m_offScreenBuffer.m_WinWidth;
        }

        if (height > CCommonData.m_offScreenBuffer.m_WinHeight)
        {
            height = CCommonData.m_offScreenBuffer.m_WinHeight;
        }
        LoggingThread.getLogger().LogDebug("OlqCanvas.getCurrentViewPort", "x = " + x + " , y = " + y + " , width = " + width + " , Height = " + height);
        try
        {
            // createBitmap throws IllegalArgumentException when the rectangle falls outside the
            // source bitmap. The exception is logged and rethrown so the caller sees it.
            Bitmap bmp = Bitmap.createBitmap(CCommonData.m_offScreenBuffer.mBitmap, x, y, width, height);

            return bmp;
        }
        catch (Exception ex)
        {
            LoggingThread.getLogger().LogError("OlqCanvas.getCurrentViewPort", "Exception = " + ex.getMessage());
            throw (ex);
        }
    }

    public CanvasScale getScale()
    {
        // Compares floats exactly, so a pinch that lands close to the fit ratio still counts as
        // SCALE_OTHER. FIT is tested first, so a fit ratio of exactly 1 reports FIT. While no
        // window size is known, the method returns null and leaves currentScale unchanged.
        CanvasScale scale = null;
        if (CCommonData.m_offScreenBuffer.m_WinWidth > 0 && CCommonData.m_offScreenBuffer.m_WinHeight > 0)
        {
            float fScaling_Fit = 0.00f;
            fScaling_Fit = Math.min((float) getScreenWidth() / (float) CCommonData.m_offScreenBuffer.m_WinWidth, (float) getScreenHeight() / (float) CCommonData.m_offScreenBuffer.m_WinHeight);
            if (CCommonData.m_offScreenBuffer.m_scale == fScaling_Fit)
            {
                scale = CanvasScale.SCALE_FIT;
            }
            else if (CCommonData.m_offScreenBuffer.m_scale == 1)
            {
                scale = CanvasScale.SCALE_ONE_ONE;
            }
            else
            {
                scale = CanvasScale.SCALE_OTHER;
            }

            currentScale = scale;
        }
        return scale;
    }

    /**
     * @return current width of the screen
     */
    public int getScreenWidth()
    {
        // The real size is used while the navigation buttons may overlap the content. Otherwise
        // the available size is used.
        if (CCommonData.m_isNavButtonOverlapAllowed)
        {
            return m_screenRealWidth;
        }
        return m_screenAvailableWidth;
    }

    /**
     * @return current height of the screen
     */
    public int getScreenHeight()
    {
        // Height counterpart of getScreenWidth, switched by the same flag.
        if (CCommonData.m_isNavButtonOverlapAllowed)
        {
            return m_screenRealHeight;
        }
        return m_screenAvailableHeight;
    }

    /**
     * Set scaling
     * @param s_type
     */

    public void setScale(CanvasScale s_type)
    {
        float fScale = 0.00f;
        switch (s_type)
        {
            case SCALE_ONE_ONE:
            {
                CCommonData.m_offScreenBuffer.m_scale = 1.00f;
            }
            break;
            case SCALE_FIT:
            {
                // FIT uses the smaller ratio, so the whole window shows with bars. For a 1080 by
                // 1920 screen and a 1920 by 1080 window that is 0.5625; BEST_FIT takes 1.778,
                // which fills the height and leaves the width to panning.
                fScale = Math.min((float) getScreenWidth() / (float) CCommonData.m_offScreenBuffer.m_WinWidth, (float) getScreenHeight() / (float) CCommonData.m_offScreenBuffer.m_WinHeight);
                CCommonData.m_offScreenBuffer.m_scale = fScale;
            }
            break;
            case SCALE_BEST_FIT:
            {
                fScale = Math.max((float) getScreenWidth() / (float) CCommonData.m_offScreenBuffer.m_WinWidth, (float) getScreenHeight() / (float) CCommonData.m_offScreenBuffer.m_WinHeight);
                CCommonData.m_offScreenBuffer.m_scale = fScale;
            }
            break;
            // SCALE_OTHER and any other value leave m_scale untouched and only record the mode.
            default:
            {
            }
            break;
        }
        currentScale = s_type;

        // When connected, the scale is copied into the profile slot of the current monitor;
        // monitor numbers other than 1 to 4 skip that copy. Scroll(0, 0, true) then re-clamps the
        // offsets and writes the profile record, including this scale, to the database.
        if (CCommonData.m_OlqManager.IsConnected()) // Store the scaling of the current monitor
        {
            switch (CCommonData.getCurrentMonitorNo())
            {
                case 1:
                    CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor1 = CCommonData.m_offScreenBuffer.m_scale;
                    break;
                case 2:
                    CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor2 = CCommonData.m_offScreenBuffer.m_scale;
                    break;
                case 3:
                    CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor3 = CCommonData.m_offScreenBuffer.m_scale;
                    break;
                case 4:
                    CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor4 = CCommonData.m_offScreenBuffer.m_scale;
                    break;
            }
            Scroll(0, 0, true);

            Log.d("MM", "OlqCanvas:setScale()-- Mon1: scaling = " + CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor1);
            Log.d("MM", "OlqCanvas:setScale()-- Mon2: scaling = " + CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor2);
        }
    }

    public void SendMouseEvent(int x, int y, int action)
    {
        Log.d("CANVAS", "SendMouseEvent");
        // Converts screen coordinates to host window coordinates, and the int cast truncates
        // toward zero. For example, x 540, m_left 140 and scale 0.5 give (540 - 140) / 0.5 = 800,
        // and m_shareDeltaX is then added.
        int x_pos = (int) (((float) x - (float) CCommonData.m_offScreenBuffer.m_left) / CCommonData.m_offScreenBuffer.m_scale);
        int y_pos = (int) (((float) y - (float) CCommonData.m_offScreenBuffer.m_top) / CCommonData.m_offScreenBuffer.m_scale);
        x_pos = x_pos + CCommonData.m_offScreenBuffer.m_shareDeltaX;
        y_pos = y_pos + CCommonData.m_offScreenBuffer.m_shareDeltaY;
        // Each of the action codes 175 to 178 sends a fixed event code at the converted point, and
        // 178 sends two events in a row. Any other action sends nothing.
        switch (action)
        {
            case 175:
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(0, 0, x_pos, y_pos);
            }
            break;
            case 176:
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(1, 0, x_pos, y_pos);
            }
            break;
            case 177:
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(2, 0, x_pos, y_pos);
            }
            break;
            case 178:
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(4, 0, x_pos, y_pos);
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(8, 0, x_pos, y_pos);
            }
            break;
        }
    }

    /**
     * For Flick action
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Log.d("CANVAS", "onTouchEvent");

        // For pointer down and up events, getAction also carries the pointer index in its upper
        // bits. Masking with ACTION_MASK leaves only the action type for the switch.
        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK)
        {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                Log.d("CANVAS", "onTouchEvent-U");
                // Any new touch stops a running fling, so the content stops moving under the
                // finger.
                stopFling();
                m_clickOnDown = System.currentTimeMillis();
                // Only the moment the second finger lands is examined. Fingers less than 100
                // pixels apart vertically count as level and start a flick at finger 0's x.
                if (event.getPointerCount() == 2)
                {
                    m_2FingerA_x = (int) event.getX(0);
                    m_2FingerA_y = (int) event.getY(0);
                    m_2FingerB_x = (int) event.getX(1);
                    m_2FingerB_y = (int) event.getY(1);

                    if (Math.abs(m_2FingerA_y - m_2FingerB_y) < MIN_FINGER_DIS)
                    {
                        Log.d("FLICK", "Flick Start");
                        mode = FLICK;
                        startX = m_2FingerA_x;
                        stopX = startX;
                    }
                }
            } // end case
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {
                Log.d("CANVAS", "onTouchEvent-D");
                int distanceXA, distanceYA, distanceXB, distanceYB;
                // On ACTION_POINTER_UP the event still includes the finger being lifted, so the
                // count is 2 when the first of two fingers leaves.
                if (event.getPointerCount() == 2)
                {
                    distanceXA = m_2FingerA_x - (int) event.getX(0);
                    distanceYA = m_2FingerA_y - (int) event.getY(0);
                    distanceXB = m_2FingerB_x - (int) event.getX(1);
                    distanceYB = m_2FingerB_y - (int) event.getY(1);
                    // A two-finger tap needs each finger to have moved no more than 20 pixels on
                    // each axis since it came down.
                    if (Math.abs(distanceXA) <= DEFAULT_SCROLLABLE_DISTANCE
                            && Math.abs(distanceYA) <= DEFAULT_SCROLLABLE_DISTANCE
                            && Math.abs(distanceXB) <= DEFAULT_SCROLLABLE_DISTANCE
                            && Math.abs(distanceYB) <= DEFAULT_SCROLLABLE_DISTANCE)
                    {
                        CCommonData.m_CInterface.SendMouseTapWithTwoFinger(event);
                    }

                    Log.d("FLICK", "Flick Stop");
                    // mode is cleared here, but the monitor switch below tests the finger gap
                    // recorded at touch-down rather than mode.
                    mode = NONE;

                    if (Math.abs(m_2FingerA_y - m_2FingerB_y) < MIN_FINGER_DIS)
                    {
                        // For example, startX 800 and stopX 400 give a travel of 400, which is
                        // above 300, and the fingers moved left, so the next monitor is called.
                        // Going from 400 to 800 calls the previous monitor instead.
                        if (Math.abs(startX - stopX) > MIN_FLICK)
                        {
                            if (startX > stopX)
                            {
                                Log.d("FLICK", "Flick left startX - stopX  " + startX + " - " + stopX);

                                currentMonitorIndex = CCommonData.m_OlqManager.callNextMonitor();
                                Log.d("FLICK", "After callNextMonitor(), currentMonitorIndex: " + currentMonitorIndex);
                            }
                            else
                            {
                                Log.d("FLICK", "Flick right startX - stopX  " + startX + " - " + stopX);

                                currentMonitorIndex = CCommonData.m_OlqManager.callPreviousMonitor();
                                Log.d("FLICK", "After callPreviousMonitor(), currentMonitorIndex: " + currentMonitorIndex);
                            }
                        }
                    }
                }
            } // end case
            break;

            case MotionEvent.ACTION_MOVE:
            {
                Log.d("CANVAS", "onTouchEvent-Move");
                // stopX follows finger 0 only while in flick mode and while both fingers stay
                // level.
                if (event.getPointerCount() == 2 && Math.abs(event.getY(0) - event.getY(1)) < MIN_FINGER_DIS && mode == FLICK)
                {
                    stopX = event.getX(0);
                }
            }
            break;
        }

        // Every event reaches the gesture detector. The scale detector only sees events the
        // gesture detector does not report as consumed.
        if (mGestureDetector.onTouchEvent(event))
        {
            return true;
        }
        else
        {
            return mScaleDetector.onTouchEvent(event);
        }
    }

    public void Test()
    {
        // Only requests a redraw through onDraw.
        invalidate();
    }

    /**
     * Each D-pad key moves the offsets 20 pixels and saves them. Up adds to m_top, so the content
     * moves down and reveals the upper part. Other keys are ignored.
     */
    public void Scroll(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_DPAD_UP:
            {
                Scroll(0, DEFAULT_SCROLLABLE_DISTANCE, true);
            }
            break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            {
                Scroll(0, -DEFAULT_SCROLLABLE_DISTANCE, true);
            }
            break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            {
                Scroll(DEFAULT_SCROLLABLE_DISTANCE, 0, true);
            }
            break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            {
                Scroll(-DEFAULT_SCROLLABLE_DISTANCE, 0, true);
            }
            break;
        }
    }

    public void Scroll(int x, int y, boolean isScrollSaveRequire)
    {
        Log.d("CANVAS", "Scroll:X = " + x + " Y = " + y);
        Log.d("CANVAS", "Scroll:m_top = " + CCommonData.m_offScreenBuffer.m_top + " m_left = " + CCommonData.m_offScreenBuffer.m_left);

        if (isInEditMode())
        {
            return;
        }

        // Hides the local cursor and button strip, because their stored screen positions no longer
        // match the host image after a pan.
        m_showMouseCursor = false;
        m_showMouseButtons = false;

        // Positive deltas move the content right and down. The sum is clamped by the next call.
        CCommonData.m_offScreenBuffer.m_top = CCommonData.m_offScreenBuffer.m_top + y;
        CCommonData.m_offScreenBuffer.m_left = CCommonData.m_offScreenBuffer.m_left + x;

        // Clamps before saving, so the profile only ever stores offsets within range.
        AdjustCanvasScaleAndScroll();

        if (isScrollSaveRequire)
        {
            // Saving requires a connected manager. The current monitor's slots receive the offsets
            // and the scaled size just computed by the clamp; other monitor numbers write the
            // record unchanged.
            if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
            {
                switch (CCommonData.getCurrentMonitorNo())
                {
                    case 1:
                    {
                        CCommonData.m_OlqManager.m_ProfRecd.m_offset_top_monitor1 = CCommonData.m_offScreenBuffer.m_top;
                        CCommonData.m_OlqManager.m_ProfRecd.m_offset_left_monitor1 = CCommonData.m_offScreenBuffer.m_left;
                        CCommonData.m_OlqManager.m_ProfRecd.m_resolution_w_monitor1 = m_scaledWinWidth;
                        CCommonData.m_OlqManager.m_ProfRecd.m_resolution_h_monitor1 = m_scaledWinHeight;
                    }
                    break;
                    case 2:
                    {
                        CCommonData.m_OlqManager.m_ProfRecd.m_offset_top_monitor2 = CCommonData.m_offScreenBuffer.m_top;
                        CCommonData.m_OlqManager.m_ProfRecd.m_offset_left_monitor2 = CCommonData.m_offScreenBuffer.m_left;
                        CCommonData.m_OlqManager.m_ProfRecd.m_resolution_w_monitor2 = m_scaledWinWidth;
                        CCommonData.m_OlqManager.m_ProfRecd.m_resolution_h_monitor2 = m_scaledWinHeight;
                    }
                    break;
                    case 3:
                    {
                        CCommonData.m_OlqManager.m_ProfRecd.m_offset_top_monitor3 = CCommonData.m_offScreenBuffer.m_top;
                        CCommonData.m_OlqManager.m_ProfRecd.m_offset_left_monitor3 = CCommonData.m_offScreenBuffer.m_left;
                        CCommonData.m_OlqManager.m_ProfRecd.m_resolution_w_monitor3 = m_scaledWinWidth;
                        CCommonData.m_OlqManager.m_ProfRecd.m_resolution_h_monitor3 = m_scaledWinHeight;
                    }
                    break;
                    case 4:
                    {
                        CCommonData.m_OlqManager.m_ProfRecd.m_offset_top_monitor4 = CCommonData.m_offScreenBuffer.m_top;
                        CCommonData.m_OlqManager.m_ProfRecd.m_offset_left_monitor4 = CCommonData.m_offScreenBuffer.m_left;
                        CCommonData.m_OlqManager.m_ProfRecd.m_resolution_w_monitor4 = m_scaledWinWidth;
                        CCommonData.m_OlqManager.m_ProfRecd.m_resolution_h_monitor4 = m_scaledWinHeight;
                    }
                    break;
                }
                CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
                Log.d("MM", "OlqCanvas:Scroll()-- Mon1: top = " + CCommonData.m_OlqManager.m_ProfRecd.m_offset_top_monitor1 + " m_left = " + CCommonData.m_OlqManager.m_ProfRecd.m_offset_left_monitor1);
                Log.d("MM", "OlqCanvas:Scroll()-- Mon2: top = " + CCommonData.m_OlqManager.m_ProfRecd.m_offset_top_monitor2 + " m_left = " + CCommonData.m_OlqManager.m_ProfRecd.m_offset_left_monitor2);
            }
        }
        if (CCommonData.m_CInterface != null)
        {
            // Asks for the host cursor to be redrawn, because its screen position depends on the
            // offsets that just changed.
            CCommonData.m_CInterface.RedrawHostMouseCursor();
        }
        invalidate();
    }

    /**
     * On each axis, content that fits with the drag margin is centred; otherwise the offset is
     * kept in [screen minus scaled size minus margin, 0]. For a 1080-pixel-wide screen, 800 scaled
     * and margin 0, m_left becomes 140.
     */
    public void AdjustCanvasScaleAndScroll()
    {
        int availableWidth = getScreenWidth();
        int availableHeight = getScreenHeight();

        m_scaledWinWidth = (int) (CCommonData.m_offScreenBuffer.m_WinWidth * CCommonData.m_offScreenBuffer.m_scale);
        m_scaledWinHeight = (int) (CCommonData.m_offScreenBuffer.m_WinHeight * CCommonData.m_offScreenBuffer.m_scale);

        if (availableWidth >= m_scaledWinWidth + CCommonData.m_DragLayoutWidth)
        {
            CCommonData.m_offScreenBuffer.m_left = (int) (((float) availableWidth - (float) m_scaledWinWidth) / 2);
        }
        else
        {
            // For example, with 2000 scaled and a margin of 100, the offset is kept between 1080 -
            // 2100 = -1020 and 0. A value of 50 becomes 0 and -1500 becomes -1020, so the margin
            // lets the content go 100 pixels past the right edge.
            if (CCommonData.m_offScreenBuffer.m_left > 0)
            {
                CCommonData.m_offScreenBuffer.m_left = 0; // Starting Point
            }
            else
            {
                int tmp = availableWidth - (m_scaledWinWidth + CCommonData.m_DragLayoutWidth);
                if (CCommonData.m_offScreenBuffer.m_left < tmp)
                {
                    CCommonData.m_offScreenBuffer.m_left = tmp; // Ending Point
                }
            }
        }

        // The same rule on the vertical axis, using m_DragLayoutHeight as the margin.
        if (availableHeight >= m_scaledWinHeight + CCommonData.m_DragLayoutHeight)
        {
            CCommonData.m_offScreenBuffer.m_top = (int) (((float) availableHeight - (float) m_scaledWinHeight) / 2);
        }
        else
        {
            if (CCommonData.m_offScreenBuffer.m_top > 0)
            {
                CCommonData.m_offScreenBuffer.m_top = 0; // Starting Point
            }
            else
            {
                int tmp = availableHeight - (m_scaledWinHeight + CCommonData.m_DragLayoutHeight);
                if (CCommonData.m_offScreenBuffer.m_top < tmp)
                {
                    CCommonData.m_offScreenBuffer.m_top = tmp; // Ending Point
                }
            }
        }
    }

    public void Scroll00()
    {
        // Applies the same clamping as AdjustCanvasScaleAndScroll but with local sizes, so
        // m_scaledWinWidth and m_scaledWinHeight are left as they were. It neither saves nor
        // invalidates, so the caller must trigger a redraw.
        int availableWidth = getScreenWidth();
        int availableHeight = getScreenHeight();

        int scaledWidth = (int) (CCommonData.m_offScreenBuffer.m_WinWidth * CCommonData.m_offScreenBuffer.m_scale);
        int scaledHieght = (int) (CCommonData.m_offScreenBuffer.m_WinHeight * CCommonData.m_offScreenBuffer.m_scale);

        if (availableWidth >= scaledWidth + CCommonData.m_DragLayoutWidth)
        {
            CCommonData.m_offScreenBuffer.m_left = (int) (((float) availableWidth - (float) scaledWidth) / 2);
        }
        else
        {
            if (CCommonData.m_offScreenBuffer.m_left > 0)
            {
                CCommonData.m_offScreenBuffer.m_left = 0; // Starting Point
            }
            else
            {
                int tmp = availableWidth - (scaledWidth + CCommonData.m_DragLayoutWidth);
                if (CCommonData.m_offScreenBuffer.m_left < tmp)
                {
                    CCommonData.m_offScreenBuffer.m_left = tmp; // Ending Point
                }
            }
        }

        if (availableHeight >= scaledHieght + CCommonData.m_DragLayoutHeight)
        {
            CCommonData.m_offScreenBuffer.m_top = (int) (((float) availableHeight - (float) scaledHieght) / 2);
        }
        else
        {
            if (CCommonData.m_offScreenBuffer.m_top > 0)
            {
                CCommonData.m_offScreenBuffer.m_top = 0; // Starting Point
            }
            else
            {
                int tmp = availableHeight - (scaledHieght + CCommonData.m_DragLayoutHeight);
                if (CCommonData.m_offScreenBuffer.m_top < tmp)
                {
                    CCommonData.m_offScreenBuffer.m_top = tmp; // Ending Point
                }
            }
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Without the interface, pinches change nothing but are still reported as handled.
            if (CCommonData.m_CInterface == null)
            {
                return true;
            }

            // Scales multiplicatively. For example, 1.0 with a factor of 1.1 becomes 1.1, which is
            // then clamped into [m_min_scale, m_max_scale].
            CCommonData.m_offScreenBuffer.m_scale *= detector.getScaleFactor();

            if (CCommonData.m_offScreenBuffer.m_scale >= CCommonData.m_offScreenBuffer.m_max_scale)
            {
                CCommonData.m_offScreenBuffer.m_scale = CCommonData.m_offScreenBuffer.m_max_scale;
            }

            if (CCommonData.m_offScreenBuffer.m_scale < CCommonData.m_offScreenBuffer.m_min_scale)
            {
                CCommonData.m_offScreenBuffer.m_scale = CCommonData.m_offScreenBuffer.m_min_scale;
            }

            // When connected, the pinched scale is stored for the current monitor, persisted and
            // announced. setScale(SCALE_OTHER) keeps the value, records the mode and re-clamps.
            if (CCommonData.m_OlqManager.IsConnected()) // Store the scaling of the current monitor
            {
                switch (CCommonData.getCurrentMonitorNo())
                {
                    case 1:
                        CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor1 = CCommonData.m_offScreenBuffer.m_scale;
                        break;
                    case 2:
                        CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor2 = CCommonData.m_offScreenBuffer.m_scale;
                        break;
                    case 3:
                        CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor3 = CCommonData.m_offScreenBuffer.m_scale;
                        break;
                    case 4:
                        CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor4 = CCommonData.m_offScreenBuffer.m_scale;
                        break;
                }
                CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
                Log.d("MM", "OlqCanvas:onScale()-- Mon1: scaling = " + CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor1);
                Log.d("MM", "OlqCanvas:onScale()-- Mon2: scaling = " + CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor2);

                if (CCommonData.m_CInterface != null)
                {
                    CCommonData.m_CInterface.sendOnCanvasScaleChangeEvent();
                }

                setScale(CanvasScale.SCALE_OTHER);
            }

            // Runs whether or not the manager is connected, so the offsets are re-clamped to the
            // new scale and the view redraws. The save inside Scroll still needs a connection.
            Scroll(0, 0, true);

            if (!displayOnlyMode && CCommonData.m_CInterface != null)
            {
                // Sends a mouse tap after every scale step unless the view is display-only.
                CCommonData.m_CInterface.SendMouseTap();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            if (CCommonData.m_CInterface == null)
            {
                return;
            }
            // In fine-move mode the end of a pinch sends a tap event with no motion event
            // attached.
            if (m_FineMoveMode && CCommonData.m_CInterface != null)
            {
                CCommonData.m_CInterface.SendMouseTapEvent(null);
            }
        }
    }

    public void setFineMoveMode(boolean FineMoveMode)
    {
        m_FineMoveMode = FineMoveMode;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            Log.d("CANVAS", "onSingleTapConfirmed");

            if (CCommonData.m_CInterface == null)
            {
                return true;
            }

            // In meeting mode, every confirmed tap toggles the option menu before the tap is
            // forwarded.
            if (CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_MEETING)
            {
                CCommonData.m_offScreenBuffer.m_IsMenuVisible = !CCommonData.m_offScreenBuffer.m_IsMenuVisible;
                CCommonData.m_CInterface.RedrawOptionMenusHandler();
            }

            if (displayOnlyMode)
            {
                if (CCommonData.m_CInterface != null)
                {
                    CCommonData.m_CInterface.SendMouseTapEvent(e);
                }
            }
            else
            {
                // Maps the tap into host window coordinates. The strict bounds exclude row and
                // column 0 and anything past the window, so a tap in a left centring bar gives a
                // negative x and sends nothing.
                int x = (int) ((e.getX() - (float) CCommonData.m_offScreenBuffer.m_left) / CCommonData.m_offScreenBuffer.m_scale);
                int y = (int) ((e.getY() - (float) CCommonData.m_offScreenBuffer.m_top) / CCommonData.m_offScreenBuffer.m_scale);

                if (x > 0 && x < CCommonData.m_offScreenBuffer.m_WinWidth && y > 0 && y < CCommonData.m_offScreenBuffer.m_WinHeight)
                {
                    if (CCommonData.m_CInterface != null)
                    {
                        CCommonData.m_CInterface.SendMouseTapEvent(e);
                    }
                    // Sends a single absolute event with code 0 at the mapped point.
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(0, 0, x, y);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            Log.d("CANVAS", "onDoubleTap");

            // Double taps are ignored in display-only mode but reported as handled.
            if (displayOnlyMode)
            {
                return true;
            }

            int x = (int) e.getX();
            int y = (int) e.getY();

            // A double tap inside the 123 by 30 strip acts at the last cursor position, not at the
            // tap. The strip is split at 61 pixels: the right part sends codes 4 and 8 twice, the
            // left part sends 1 and 2 twice. Afterwards the cursor and strip are hidden.
            if (m_showMouseButtons && x > m_mouseButtonX && x < m_mouseButtonX + 123 && y > m_mouseButtonY && y < m_mouseButtonY + 30)
            {

                int real_pos_x = (int) (((float) m_mouseCursorX - (float) CCommonData.m_offScreenBuffer.m_left) / CCommonData.m_offScreenBuffer.m_scale);
                int real_pos_y = (int) (((float) m_mouseCursorY - (float) CCommonData.m_offScreenBuffer.m_top) / CCommonData.m_offScreenBuffer.m_scale);

                if (x - m_mouseButtonX > 61)
                {
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(4, 0, real_pos_x, real_pos_y);
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(8, 0, real_pos_x, real_pos_y);
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(4, 0, real_pos_x, real_pos_y);
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(8, 0, real_pos_x, real_pos_y);
                }
                else
                {
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(1, 0, real_pos_x, real_pos_y);
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(2, 0, real_pos_x, real_pos_y);
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(1, 0, real_pos_x, real_pos_y);
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(2, 0, real_pos_x, real_pos_y);
                }
                m_showMouseCursor = false;
                m_showMouseButtons = false;
                invalidate();
                return true;
            }
            else
            {
                // Outside the strip, a double tap inside the host window shows the local cursor at
                // the tap and sends codes 1 and 2 twice at the mapped point.
                int real_pos_x = (int) ((e.getX() - (float) CCommonData.m_offScreenBuffer.m_left) / CCommonData.m_offScreenBuffer.m_scale);
                int real_pos_y = (int) ((e.getY() - (float) CCommonData.m_offScreenBuffer.m_top) / CCommonData.m_offScreenBuffer.m_scale);

                if (real_pos_x > 0 && real_pos_x < CCommonData.m_offScreenBuffer.m_WinWidth && real_pos_y > 0 && real_pos_y < CCommonData.m_offScreenBuffer.m_WinHeight)
                {
                    m_showMouseCursor = true;
                    m_mouseCursorX = (int) e.getX();
                    m_mouseCursorY = (int) e.getY();
                    m_showMouseButtons = false;

                    invalidate();
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(1, 0, real_pos_x, real_pos_y);
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(2, 0, real_pos_x, real_pos_y);
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(1, 0, real_pos_x, real_pos_y);
                    CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(2, 0, real_pos_x, real_pos_y);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            Log.d("CANVAS", "onLongPress");
            if (displayOnlyMode)
            {
                return;
            }

            if (m_showMouseCursor)
            {
                // The cursor is already shown
                return;
            }

            // The long press is mapped into window coordinates with the same strict bounds. Inside
            // them, the local cursor is shown at the touch point and codes 4 and 8 are sent twice.
            int real_pos_x = (int) ((e.getX() - (float) CCommonData.m_offScreenBuffer.m_left) / CCommonData.m_offScreenBuffer.m_scale);
            int real_pos_y = (int) ((e.getY() - (float) CCommonData.m_offScreenBuffer.m_top) / CCommonData.m_offScreenBuffer.m_scale);

            if (real_pos_x > 0 && real_pos_x < CCommonData.m_offScreenBuffer.m_WinWidth && real_pos_y > 0 && real_pos_y < CCommonData.m_offScreenBuffer.m_WinHeight)
            {
                m_showMouseCursor = true;
                m_mouseCursorX = (int) e.getX();
                m_mouseCursorY = (int) e.getY();
                m_showMouseButtons = false;

                invalidate();
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(4, 0, real_pos_x, real_pos_y);
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(8, 0, real_pos_x, real_pos_y);
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(4, 0, real_pos_x, real_pos_y);
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEventForAbsolute(8, 0, real_pos_x, real_pos_y);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            Log.d("CANVAS", "onScroll");
            // While a pinch with two or more pointers is in progress, scroll callbacks return
            // false, so two-finger movement zooms without also panning.
            if (mScaleDetector.isInProgress())
            {
                if (e1.getPointerCount() >= 2 || e2.getPointerCount() >= 2)
                {
                    return false;
                }
            }

            if (displayOnlyMode)
            {
                // GestureDetector reports distance as the previous position minus the current one,
                // so it is negated to follow the finger. A drag of 15 pixels to the right arrives
                // as -15 and adds 15 to m_left.
                Scroll(-(int) distanceX, -(int) distanceY, true);
                return false;
            }

            if (CCommonData.m_CInterface == null)
            {
                return true;
            }

            // One finger in fine-move mode nudges the host pointer. One finger otherwise, or any
            // two-finger drag, pans the view and sends a tap.
            if (m_FineMoveMode && e2.getPointerCount() == 1)
            {
                CCommonData.m_CInterface.SendFineMoveEvent(-(int) distanceX, -(int) distanceY);
            }
            else if (!m_FineMoveMode && e2.getPointerCount() == 1)
            {
                Scroll(-(int) distanceX, -(int) distanceY, true);
                CCommonData.m_CInterface.SendMouseTap();
            }
            else if (e2.getPointerCount() == 2)
            {
                Scroll(-(int) distanceX, -(int) distanceY, true);
                CCommonData.m_CInterface.SendMouseTap();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            Log.d("CANVAS", "onFling Called");

            // Flings are ignored while fine-move mode is on.
            if (m_FineMoveMode)
            {
                return true;
            }

            // The old fling is stopped before the new one is started, so only one worker writes
            // the offsets.
            stopFling();
            startFling(e1, e2, velocityX, velocityY);

            return true;
        }
    }

    void stopFling()
    {
        try
        {
            // forceFinished makes isFinished true so the run loop exits, and interrupt cuts short
            // its 50 ms sleep. join blocks the calling thread until the worker ends. Exceptions,
            // such as an interrupt of the waiting thread, are swallowed.
            if (m_scroller != null)
            {
                if (!m_scroller.isFinished())
                {
                    m_scroller.forceFinished(true);
                    if (m_scroller_thread != null)
                    {
                        m_scroller_thread.interrupt();
                        m_scroller_thread.join();
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    void startFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        Log.d("CANVAS", "startFling");
        int availableWidth = 0;
        int availableHeight = 0;
        try
        {
            availableWidth = getScreenWidth();
            availableHeight = getScreenHeight();

            int scaledWidth = (int) (CCommonData.m_offScreenBuffer.m_WinWidth * CCommonData.m_offScreenBuffer.m_scale);
            int scaledHieght = (int) (CCommonData.m_offScreenBuffer.m_WinHeight * CCommonData.m_offScreenBuffer.m_scale);

            int minX = 0;
            int maxX = 0;
            int minY = 0;
            int maxY = 0;

            // Fling bounds ignore the drag margin that AdjustCanvasScaleAndScroll allows. For a
            // 1080-pixel screen and 2000 scaled, minX is -920 and maxX is 0. Content narrower than
            // the screen pins both bounds to the centred value, so that axis cannot move.
            if (availableWidth >= scaledWidth)
            {
                minX = maxX = (int) (((float) availableWidth - (float) scaledWidth) / 2);
            }
            else
            {
                minX = availableWidth - scaledWidth;
                maxX = 0;
            }

            if (availableHeight >= scaledHieght)
            {
                minY = maxY = (int) (((float) availableHeight - (float) scaledHieght) / 2);

            }
            else
            {
                minY = availableHeight - scaledHieght;
                maxY = 0;
            }

            // The fling starts from the current offsets, with the velocities truncated to int
            // pixels per second.
            m_scroller.fling(CCommonData.m_offScreenBuffer.m_left, CCommonData.m_offScreenBuffer.m_top, (int) velocityX, (int) velocityY, minX, maxX, minY, maxY);

            m_scroller_thread = new Thread(this);
            m_scroller_thread.start();
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void run()
    {
        Log.d("CANVAS", "run()");
        Thread.currentThread().setName("OlqCanvas");
        try
        {
            // Polls the scroller every 50 ms until it finishes, and copies each new position into
            // the shared offsets. postInvalidate is used because this code runs off the UI thread.
            while (!m_scroller.isFinished())
            {
                if (m_scroller.computeScrollOffset())
                {
                    int x = m_scroller.getCurrX();
                    int y = m_scroller.getCurrY();

                    if (x != m_lastX || y != m_lastY)
                    {
                        CCommonData.m_offScreenBuffer.m_top = y;
                        m_lastY = y;

                        CCommonData.m_offScreenBuffer.m_left = x;
                        m_lastX = x;

                        postInvalidate();
                    }
                }
                // An interrupt from stopFling ends this sleep, and the catch below ends the
                // worker.
                Thread.sleep(50);
            }
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * Keeps the connection most recently returned by onCreateInputConnection.
     */
    private InputConnection mic = null;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        InputConnection conn = null;
        outAttrs.actionLabel = null;

        // With auto-correct on, the IME sees a plain text field and may offer suggestions.
        // Otherwise TYPE_NULL asks it to send raw key events. Each branch adds its own fixed
        // option flag to IME_FLAG_NO_EXTRACT_UI.
        if (CCommonData.m_showAutoCorrect)
        {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
            outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | 0x00008000;
        }
        else
        {
            outAttrs.inputType = InputType.TYPE_NULL;
            outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | 0x00000080;
        }

        conn = new OlqInputConnection(this);
        mic = conn;
        // Reports a collapsed selection at offset 1 to the IME.
        outAttrs.initialSelStart = 1;
        outAttrs.initialSelEnd = 1;

        return conn;
    }

    public void resetImm()
    {
        Method m;
        InputMethodManager imm = null;
        try
        {
            // peekInstance is static, so it is invoked with a null receiver. If it cannot be found
            // or called, imm stays null and no restart happens.
            m = InputMethodManager.class.getMethod("peekInstance");
            imm = (InputMethodManager) m.invoke(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (imm != null)
        {
            // restartInput makes the IME ask for a new connection. onCreateInputConnection then
            // runs again and picks up a changed m_showAutoCorrect.
            imm.restartInput(this);
        }
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        // Declaring the view a text editor lets the soft keyboard attach to it.
        return true;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Runs before the IME sees the key, and returning true keeps it from the IME. The method
        // is called for both down and up events, so each handled key is forwarded twice.
        if (CCommonData.m_CInterface == null)
        {
            return super.onKeyPreIme(keyCode, event);
        }

        switch (keyCode)
        {
            // Back-style keys fall through to the default handling, which leaves them to the IME
            // and the normal key dispatch.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_ESCAPE:
            {
                break;
            }
            case KeyEvent.KEYCODE_MENU:
            {
                CCommonData.m_CInterface.sendMenuKeyEvent(event);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            {
                CCommonData.m_CInterface.sendSelectionKeyEvent(event);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            {
                CCommonData.m_CInterface.sendNavigationKeyEvent(event);
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d("CANVAS", "onKeyDown: " + event.toString());
        // Without the interface, keys get default handling only.
        if (CCommonData.m_CInterface == null)
        {
            return super.onKeyDown(keyCode, event);
        }

        // In display-only mode every key is swallowed. Back-style keys also notify the interface.
        if (displayOnlyMode)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_ESCAPE)
            {
                CCommonData.m_CInterface.backButtonTappedInDisplayApp();
            }
            return true;
        }

        // Delete is sent as a host backspace down instead of being forwarded with its Android key
        // code.
        if (keyCode == KeyEvent.KEYCODE_DEL)
        {
            sendKeyBackSpace(DOWN);
        }
        else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT || keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
        {

            // Both branches forward the key the same way. The setting only adds an updateSBar call
            // first. onKeyUp passes false where this passes true.
            if (CAppSettings.m_autoResetKeyboardSettingEnabled)
            {
                CCommonData.m_CInterface.updateSBar();

                CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendHostKeyboardEventNative(keyCode, true, false, event);
            }
            else
            {
                CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendHostKeyboardEventNative(keyCode, true, false, event);
            }
        }
        else
        {
            CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendHostKeyboardEventNative(keyCode, true, false, event);
        }

        // Returns the default result after forwarding, so the framework's normal key handling
        // still runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Display-only mode swallows key releases to match onKeyDown.
        if (displayOnlyMode)
        {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DEL)
        {
            // Pairs with the backspace down sent by onKeyDown for delete.
            sendKeyBackSpace(UP);
        }
        else
        {
            CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendHostKeyboardEventNative(keyCode, false, false, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    public void onReceiveText(CharSequence inputStr)
    {
        Log.d("CANVAS", "onReceiveText Send: " + inputStr);

        if (displayOnlyMode)
        {
            return;
        }

        // "mod" is trimmed and compared case-insensitively. It only flips the mode and sends
        // nothing to the host.
        if (inputStr.toString().trim().equalsIgnoreCase("mod")) // "mod" toggles the voice command mode
        {
            if (m_modeVoiceCommand)
            {
                m_modeVoiceCommand = false;
                Log.d("CANVAS", "m_modeVoiceCommand: " + m_modeVoiceCommand);
            }
            else
            {
                m_modeVoiceCommand = true;
                Log.d("CANVAS", "m_modeVoiceCommand: " + m_modeVoiceCommand);
            }
            return;
        }

        // The voice words must match the whole input, ignoring case but not surrounding spaces.
        // "Enter" sends a key, while "enter now" is sent as text. Each matched word sends a fixed
        // key code or an edit command, and any other input is sent as text.
        if (m_modeVoiceCommand)
        {
            if (inputStr.toString().equalsIgnoreCase("delete"))
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostKeyboardEventEx(46);
            }
            else if (inputStr.toString().equalsIgnoreCase("back"))
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostKeyboardEventEx(8);
            }
            else if (inputStr.toString().equalsIgnoreCase("enter"))
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostKeyboardEventEx(13);
            }
            else if (inputStr.toString().equalsIgnoreCase("undo"))
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setUndoKey();
            }
            else if (inputStr.toString().equalsIgnoreCase("cut"))
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCutKey();
            }
            else if (inputStr.toString().equalsIgnoreCase("copy"))
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCopyKey();
            }
            else if (inputStr.toString().equalsIgnoreCase("paste"))
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setPasteKey();
            }
            else if (inputStr.toString().equalsIgnoreCase("space"))
            {
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostKeyboardEventEx(32);
            }
            else
            {
                CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendText(inputStr);
            }
        }
        else
        {
            CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendText(inputStr);
        }
    }

    public void sendDiff(String source, String destination)
    {
        // Turns the edit from source to destination into backspaces plus typed text, based on the
        // common prefix. For "hello" to "help", the prefix stops at index 3, so 5 - 3 = 2
        // backspaces are sent, then "p".
        int oldStrLength = source.length();
        int newStrLength = destination.length();
        boolean isDiffFound = false;
        int i = 0;
        for (int j = newStrLength > oldStrLength ? oldStrLength : newStrLength;
             i < j; i++)
        {
            if (source.charAt(i) != destination.charAt(i))
            {
                isDiffFound = true;
                break;
            }
        }
        if (isDiffFound)
        {
            // When the first character already differs, the whole old text is erased and the full
            // new text is sent.
            if (i == 0)
            {
                for (int k = 0; k < oldStrLength; k++)
                {
                    sendKeyBackSpace(UP_AND_DOWN);
                }
                CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendText(destination);
                return;
            }
            int backSpaceCount = oldStrLength - i;
            if (i <= newStrLength)
            {
                String remainingString = destination.substring(i, newStrLength);
                for (int k = 0; k < backSpaceCount; k++)
                {
                    sendKeyBackSpace(UP_AND_DOWN);
                }
                CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendText(remainingString);
            }
        }
        else
        {
            // When one string is a prefix of the other, only the tail changes. "hello" to "he"
            // sends 3 backspaces, "hel" to "hello" sends "lo", and equal strings send nothing.
            if (oldStrLength > newStrLength)
            {
                for (int k = 0; k < oldStrLength - newStrLength; k++)
                {
                    sendKeyBackSpace(UP_AND_DOWN);
                }
            }
            else if (oldStrLength < newStrLength)
            {
                String remainingString = destination.substring(oldStrLength, newStrLength);
                CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendText(remainingString);
            }
        }
    }

    private void sendKeyBackSpace(int state)
    {
        // 8 is the host backspace key code
        switch (state)
        {
            // Each state sends key 8 with one or both of two fixed values, down before up for
            // UP_AND_DOWN. Any other state sends nothing.
            case DOWN:
                CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendKB(8, -268435456);
                break;
            case UP:
                CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendKB(8, 251658240);
                break;
            case UP_AND_DOWN:
                CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendKB(8, -268435456);
                CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendKB(8, 251658240);
                break;
        }

    }

    public boolean isDisplayOnlyMode()
    {
        // Reports the flag that every touch, key and text handler checks.
        return displayOnlyMode;
    }

    public void setDisplayOnlyMode(boolean displayOnlyMode)
    {
        // Takes effect on the next event, because the handlers read the field each time. This
        // overrides any value read from the layout attributes.
        this.displayOnlyMode = displayOnlyMode;
    }
}
