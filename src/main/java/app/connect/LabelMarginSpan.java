/*
 * Leading-margin span that writes a text label, such as a number, in place of a bullet on a
 * paragraph's first line. Every line is indented by the label width plus the gap.
 */
package app.connect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;

/**
 * A {@link LeadingMarginSpan} for bullet points labeled with a specific string.
 */
public final class LabelMarginSpan implements LeadingMarginSpan {

    public final int bulletWidth;

    public final int bulletGap;

    public final String label;

    /**
     * @param context the activity context
     * @param label the bullet point label
     */
    public LabelMarginSpan(final Context context, String label) {
        this.label = label;
        // 10 sp and 5 sp are converted to pixels for the current display, then truncated to int.
        bulletWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics());
        bulletGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics());
    }

    @Override public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text,
            int start, int end, boolean first, Layout layout) {
        // The label is drawn only on the first line, while getLeadingMargin indents every line.
        if (first)  {
            final var label = this.label;
            final float width = p.measureText(label);
            // Aligns the label to the end of bulletWidth nearest the text. With x = 0, bulletWidth =
            // 30 and a label 12 pixels wide, the label starts at 18 and ends at 30; right-to-left,
            // x is the right edge and the label starts at x - 30. The baseline is the line bottom
            // minus the paint's descent.
            c.drawText(label, dir > 0 ? x + bulletWidth - width : x - bulletWidth, bottom - p.descent(), p);
        }
    }

    @Override public int getLeadingMargin(boolean first) {
        return bulletWidth + bulletGap;
    }
}
