/*
 * Builds a full-size error screen in code: on a light gray background, a vertical column centered
 * in the frame holds an icon, a bold title, a message line and a reload button with a two-image
 * background. Both constructors run initViews, which creates reloadButton, so
 * setReloadOnClickListener can be called any time after construction to attach the reload action.
 */
package app.pelnerix;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.AssetImageLoader;
import app.util.DensityUtils;

public class RetryView extends FrameLayout {

    public Button reloadButton;

    public RetryView(Context context) {
        super(context, null);
        initViews(context);
    }

    public RetryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setReloadOnClickListener(View.OnClickListener listener) {
        reloadButton.setOnClickListener(listener);
    }

    public void initViews(Context c) {

        // Sizes are picked from the orientation when initViews runs; within this class it runs
        // only from the constructors, so a later rotation keeps the sizes of the first
        // orientation.
        final double ICON_WIDTH;
        final double ICON_HEIGHT;
        final double TITLE_TOP_MARGIN;
        final double BUTTON_TOP_MARGIN;

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ICON_WIDTH = 18.669;
            ICON_HEIGHT = 66.26899999999999;
            TITLE_TOP_MARGIN = 28;
            BUTTON_TOP_MARGIN = 12;
        } else {
            ICON_WIDTH = 26.67;
            ICON_HEIGHT = 94.67;
            TITLE_TOP_MARGIN = 33.33;
            BUTTON_TOP_MARGIN = 20;
        }

        // Colors are ARGB ints with an ff alpha, so they are fully opaque.
        setBackgroundColor(0xffe5e5e5);

        // WRAP_CONTENT with CENTER gravity centers the column in the frame, whatever the frame's
        // size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        LinearLayout linear = new LinearLayout(c);
        linear.setGravity(Gravity.CENTER);
        linear.setOrientation(LinearLayout.VERTICAL);

        ImageView v = new ImageView(c);
        v.setImageDrawable(AssetImageLoader.load(c, "images/retry_icon.png"));
        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Width and height are given in dp and converted with DensityUtils.dpToPx; FIT_CENTER
        // scales the image to fit that box while keeping its aspect ratio.
        linear.addView(v, new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(c, ICON_WIDTH),
                DensityUtils.dpToPx(c, ICON_HEIGHT)));

        TextView title = new TextView(c);
        title.setText("Sorry!");
        title.setTextSize(18);
        title.setTextColor(0xff3b3c40);
        // Style 1 is Typeface.BOLD; passing null keeps the default font family.
        title.setTypeface(null, 1);
        LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_title.setMargins(0, DensityUtils.dpToPx(c,TITLE_TOP_MARGIN), 0, 0);
        linear.addView(title, lp_title);

        TextView text = new TextView(c);
        text.setText("The page can not be displayed.");
        text.setTextSize(14);
        text.setTextColor(0xff3b3c40);
        LinearLayout.LayoutParams lp_text = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_text.setMargins(0, DensityUtils.dpToPx(c, 10.67), 0, 0);
        linear.addView(text, lp_text);

        // The field is set here, which setReloadOnClickListener depends on; the button has no
        // click listener until one is set.
        reloadButton = new Button(c);
        reloadButton.setText("Reload");
        reloadButton.setTextSize(14);
        reloadButton.setTypeface(null, 1);
        reloadButton.setTextColor(0xffffffff);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(c, 133.33), DensityUtils.dpToPx(c, 40.67));
        buttonParams.setMargins(0, DensityUtils.dpToPx(c, BUTTON_TOP_MARGIN), 0, 0);

        ButtonStateDrawable btnDrawable = new ButtonStateDrawable(c, "images/btn_retry_normal.9.png",
                "images/btn_retry_pressed.9.png");

        // setBackgroundDrawable is the older form of setBackground; the drawable is built from the
        // normal and pressed asset paths above.
        reloadButton.setBackgroundDrawable(btnDrawable);
        linear.addView(reloadButton, buttonParams);

        addView(linear, params);
    }
}
