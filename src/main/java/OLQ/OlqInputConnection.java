/*
 * Acts as the input connection an input method talks to for an OlqCanvas view, keeping a local
 * editable buffer through BaseInputConnection. Committed text is passed to the canvas whole.
 * Deletions and composing changes are passed on as a before-and-after pair of buffer snapshots
 * through sendDiff. When the canvas reports display-only mode, deletions, composing text and key
 * events are swallowed and reported as handled. The remaining overrides delegate to the base
 * class, most of them after a debug log.
 */
package OLQ;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

public class OlqInputConnection extends BaseInputConnection {
    /**
     * DEBUG is a compile-time constant, so with it set to false the guarded logging branches drop
     * out of the compiled code.
     */
    private final static String TAG = "AKHI";
    private final static boolean DEBUG = true;
    private int mSize = 0;
    private OlqCanvas mCanvas = null;
    private SpannableStringBuilder mEdit = new SpannableStringBuilder();

    public OlqInputConnection(View targetView) {
        // Passing true asks the base class for a full editor, so it keeps its own editable buffer
        // rather than relying on the view's.
        super(targetView, true);
        // Seeds the buffer with one space before the canvas field is assigned. The -1 cursor
        // position is what makes commitText skip the canvas call, so this early call never touches
        // the still-null canvas.
        commitText(" ", -1);
        mCanvas = (OlqCanvas)targetView;
    }

    public Editable getEditable() {
        return  super.getEditable();
    }

    public boolean beginBatchEdit() {
        return  super.beginBatchEdit();
    }

    public boolean endBatchEdit() {
        return  super.endBatchEdit();
    }

    public boolean commitCompletion(CompletionInfo text) {
        if (DEBUG) Log.v(TAG, "commitCompletion: " + text);
        return super.commitCompletion(text);
    }

    public boolean commitCorrection (CorrectionInfo correctionInfo) {
        if (DEBUG) Log.v(TAG, "commitCorrection ");
        return  super.commitCorrection(correctionInfo);
    }

    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (DEBUG) Log.v(TAG, "commitText: " + text);
        // The base class updates the buffer first, so the canvas is told only once the text is in
        // place. A cursor position of -1 makes the commit local-only, as with the constructor's
        // seed.
        boolean retval = super.commitText(text, newCursorPosition);
        if(newCursorPosition != -1){
            mCanvas.onReceiveText(text);
        }
        if (DEBUG) Log.v(TAG, "BUFFER: " + super.getEditable().toString());
        return retval;
    }

    public boolean deleteSurroundingText(int leftChars, int rightChars) {
        // Returning true without deleting leaves the buffer and the canvas unchanged while still
        // telling the input method the request was taken.
        if(mCanvas != null && mCanvas.isDisplayOnlyMode()){
            return true;
        }
        if (DEBUG) Log.v(TAG, "BUFFER BEFORE: " + super.getEditable().toString());
        // Snapshots taken on both sides of the base deletion let the canvas work out what changed.
        // For example, buffer "abc" with the cursor at the end and leftChars 1 sends "abc" and
        // "ab".
        String sBefore = super.getEditable().toString();
        boolean retval = super.deleteSurroundingText(leftChars, rightChars);
        if (DEBUG) Log.v(TAG, "BUFFER AFTER: " + super.getEditable().toString());
        String sAfter = super.getEditable().toString();
        mCanvas.sendDiff(sBefore, sAfter);
        return retval;
    }

    public boolean finishComposingText () {
        if (DEBUG) Log.v(TAG, "finishComposingText: " + super.getEditable().toString());
        return  super.finishComposingText();
    }

    public int getCursorCapsMode (int reqModes) {
        if (DEBUG) Log.v(TAG, "getCursorCapsMode ");
        return  super.getCursorCapsMode(reqModes);
    }

    public ExtractedText getExtractedText (ExtractedTextRequest request, int flags) {
        if (DEBUG) Log.v(TAG, "getExtractedText ");
        return  super.getExtractedText(request, flags);
    }

    public CharSequence getTextBeforeCursor (int length, int flags) {
        if (DEBUG) Log.v(TAG, "getTextBeforeCursor ");
        return  super.getTextBeforeCursor(length, flags);
    }

    public CharSequence getSelectedText (int flags) {
        if (DEBUG) Log.v(TAG, "getSelectedText ");
        return  super.getSelectedText(flags);
    }

    public CharSequence getTextAfterCursor (int length, int flags) {
        if (DEBUG) Log.v(TAG, "getTextAfterCursor ");
        return  super.getTextAfterCursor(length, flags);
    }

    public boolean performEditorAction (int editorAction) {
        if (DEBUG) Log.v(TAG, "performEditorAction ");
        return  super.performEditorAction(editorAction);
    }

    public boolean performContextMenuAction (int id) {
        if (DEBUG) Log.v(TAG, "performContextMenuAction ");
        return  super.performContextMenuAction(id);
    }

    public boolean performPrivateCommand (String action, Bundle data) {
        if (DEBUG) Log.v(TAG, "performPrivateCommand ");
        return  super.performPrivateCommand(action, data);
    }

    public boolean requestCursorUpdates (int cursorUpdateMode) {
        if (DEBUG) Log.v(TAG, "requestCursorUpdates ");
        return  super.requestCursorUpdates(cursorUpdateMode);
    }

    public boolean setComposingText (CharSequence text, int newCursorPosition) {
        if(mCanvas != null && mCanvas.isDisplayOnlyMode()){
            return true;
        }
        if (DEBUG) Log.v(TAG, "setComposingText: " + text);
        if (DEBUG) Log.v(TAG, "BUFFER B: " + super.getEditable().toString());
        // Same snapshot pattern as deletion. With buffer " he" and "he" composing,
        // setComposingText("hel") sends " he" and " hel", so each step of a composition reaches
        // the canvas as a diff.
        String sBefore = super.getEditable().toString();
        boolean retval = super.setComposingText(text, newCursorPosition);
        if (DEBUG) Log.v(TAG, "BUFFER A: " + super.getEditable().toString());
        mCanvas.sendDiff (sBefore, super.getEditable().toString());
        return  retval;
    }

    public boolean setComposingRegion (int start, int end) {
        if (DEBUG) Log.v(TAG, "setComposingRegion ");
        return  super.setComposingRegion(start, end);
    }

    public boolean setSelection (int start, int end) {
        if (DEBUG) Log.v(TAG, "setSelection ");
        return  super.setSelection(start, end);
    }

    public boolean sendKeyEvent (KeyEvent event) {
        // In display-only mode key events are consumed here and never reach the base class, which
        // would otherwise dispatch them to the view.
        if(mCanvas != null && mCanvas.isDisplayOnlyMode()){
            return true;
        }
        if (DEBUG) Log.v(TAG, "sendKeyEvent ");

        return  super.sendKeyEvent(event);
    }

    public boolean clearMetaKeyStates (int states) {
        if (DEBUG) Log.v(TAG, "clearMetaKeyStates ");
        return  super.clearMetaKeyStates(states);
    }

    public boolean reportFullscreenMode (boolean enabled) {
        if (DEBUG) Log.v(TAG, "reportFullscreenMode ");

        return  super.reportFullscreenMode(enabled);
    }
}
