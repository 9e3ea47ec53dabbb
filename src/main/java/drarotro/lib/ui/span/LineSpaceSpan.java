/*
 * Line-height span that adds a fixed pixel count below the baseline of each line it covers, by
 * growing descent and bottom in chooseHeight.
 */
package drarotro.lib.ui.span;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class LineSpaceSpan implements LineHeightSpan {
    private final int height;

    public LineSpaceSpan(int px) {
        this.height = px;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
        fm.bottom += height;
        fm.descent += height;
    }
}
