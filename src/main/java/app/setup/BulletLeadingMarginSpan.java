package app.setup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;

public final class BulletLeadingMarginSpan implements LeadingMarginSpan {
    private final String text;
    private final int indent;
    private final int bulletWidth;

    public BulletLeadingMarginSpan(Context context, String text) {
        this.text = text;
        // Unit 2 is scaled pixels, so both sizes follow the user's font scale: a 10sp indent and a
        // 5sp gap.
        this.indent = (int) TypedValue.applyDimension(2, 10, context.getResources().getDisplayMetrics());
        this.bulletWidth = (int) TypedValue.applyDimension(2, 5, context.getResources().getDisplayMetrics());
    }

    @Override
    public final void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // The text is drawn only on a paragraph's first line; wrapped lines get just the margin.
        if (first) {
            String str = this.text;
            float measureText = paint.measureText(str);
            // Aligns the text against the indent on the side of the paragraph text, e.g. x 0,
            // indent 30, text width 12 draws at 18; right-to-left, x is the right edge and it
            // draws at x - 30.
            float x2 = dir > 0 ? (x + indent) - measureText : x - indent;

            canvas.drawText(str, x2, bottom - paint.descent(), paint);
        }
    }

    @Override
    public final int getLeadingMargin(boolean first) {
        // Every line gets the same margin, so wrapped lines line up with the first line's text.
        return this.indent + this.bulletWidth;
    }
}
