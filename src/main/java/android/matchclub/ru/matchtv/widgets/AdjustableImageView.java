/*
 * Measures the width as an ImageView normally would. Then, while the flag is on and the drawable
 * has a positive intrinsic width, it replaces the height so the view keeps the drawable's
 * proportions.
 */
package android.matchclub.ru.matchtv.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView whose height follows its image's aspect ratio once setUseAspectRatio(true). */
public class AdjustableImageView extends AppCompatImageView {

    private boolean useAspectRatio;

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseAspectRatio(boolean useAspectRatio) {
        this.useAspectRatio = useAspectRatio;
        // Without requestLayout, the new flag would take effect only at the next unrelated layout
        // pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (useAspectRatio && drawable != null && drawable.getIntrinsicWidth() > 0) {
            int width = getMeasuredWidth();
            // Integer arithmetic truncates: a 960-wide view with a 400x300 image gets 960*300/400
            // = 720. The width check above rules out dividing by zero.
            setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        }
    }
}
