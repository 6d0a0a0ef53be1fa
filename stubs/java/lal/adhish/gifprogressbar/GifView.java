/*
 * Stand-in for GifView of lal.adhish.gifprogressbar, which no registry here serves: it inflates from
 * XML and shows the image given to setImageResource, still, without the GIF's animation.
 */
package lal.adhish.gifprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
