package dk.garnonor.navidocexpense.utils.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for document pictures. The screens mark it zoomable; the flag is only stored.
 */
public class PhotoView extends ImageView {

    public boolean zoomable;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }
}
