// Stand-in for the camera library (outside code that can't be had here): the view a Preview shows
// the camera in; here it shows the picture camera's picture, filling the view.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

    private final ImageView picture;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return request -> picture.setImageBitmap(request.getPicture());
    }
}
