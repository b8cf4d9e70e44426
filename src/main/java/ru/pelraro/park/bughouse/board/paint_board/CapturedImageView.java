package ru.pelraro.park.bughouse.board.paint_board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A pool slot: the image of a captured piece with the number held in the pool drawn in its top
 * right corner. Nothing is drawn over the image while the number is 0.
 */
public class CapturedImageView extends ImageView {
    private final Paint amountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int amount;

    public CapturedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        amountPaint.setColor(Color.BLACK);
        amountPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (amount > 0) {
            amountPaint.setTextSize(getHeight() / 3f);
            canvas.drawText(String.valueOf(amount), getWidth(), amountPaint.getTextSize(), amountPaint);
        }
    }
}
