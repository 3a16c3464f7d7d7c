/*
 * Draws a radio button as a segment, replacing the default drawing because onDraw never calls
 * super. It paints a vertical gradient background chosen by checked state, then the label centred
 * both ways, then a thin black outline. onSizeChanged stores the horizontal centre that onDraw
 * uses as the text x position.
 */
package com.fenvafen.filemanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class SegmentedControlButton extends AppCompatRadioButton {
    /**
     * Horizontal centre in pixels, half the width, updated on each size change. With Align.CENTER
     * this is where the middle of the label lands.
     */
    private float mX;

    public SegmentedControlButton(Context context) {
        super(context);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        String text = this.getText().toString();

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(this.getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The offset is measured after setTextSize, from the font's ascent and descent, so it
        // scales with the button's text size and centres the text vertically.
        float offset = -(textPaint.ascent() + textPaint.descent()) / 2;

        if (this.isChecked()) {
            // Checked segments get a gradient with a dark top and white text; unchecked ones get a
            // light gradient and black text. Either gradient fills the whole view.
            GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF000000, 0xFFB0B9B0});
            gradient1.setBounds(0, 0, this.getWidth(), this.getHeight());
            gradient1.draw(canvas);

            textPaint.setColor(0xFFFFFFFF);
        } else {
            GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFA5A5A5});
            gradient1.setBounds(0, 0, this.getWidth(), this.getHeight());
            gradient1.draw(canvas);

            textPaint.setColor(0xFF000000);
        }

        // getHeight() / 2 is integer division, so a 45-pixel-high button centres on 22. With
        // ascent -30 and descent 8, offset is 11 and the baseline lands at 33, putting the middle
        // of the glyphs on row 22.
        float y = this.getHeight() / 2 + offset;
        canvas.drawText(text, mX, y, textPaint);


        Paint paint = new Paint();
        paint.setColor(0xFF000000);
        // STROKE with the default width of zero draws a one-pixel hairline along the view's
        // bounds.
        paint.setStyle(Paint.Style.STROKE);

        Rect rect = new Rect(0, 0, this.getWidth(), this.getHeight());
        canvas.drawRect(rect, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mX = 0.5f * w;
    }
}
