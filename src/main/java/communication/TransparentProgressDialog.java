/*
 * Shows one image spinning in a borderless, see-through dialog, which the tests show as the wait
 * indicator while a server request runs. The constructor builds the window and layout once, and
 * each show() starts a fresh endless turn of the image.
 */
package communication;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A dialog with a transparent window that shows one image at the given size (-1 fills) and turns
 * it while shown.
 */
public class TransparentProgressDialog extends Dialog {

    private ImageView image;

    public TransparentProgressDialog(Context context, int imageRes, int width, int height) {
        super(context);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout layout = new LinearLayout(context);
        image = new ImageView(context);
        image.setImageResource(imageRes);
        // Width and height become layout params, so -1 means MATCH_PARENT and -2 means
        // WRAP_CONTENT.
        layout.addView(image, new LinearLayout.LayoutParams(width, height));
        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
        // Pivots at half the image's own width and height, so the image turns about its centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        // A linear, endlessly repeating turn gives a steady 360 degrees per second.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        image.startAnimation(rotate);
    }
}
