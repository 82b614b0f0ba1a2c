/*
 * Draws a fixed error panel on an opaque light-gray background. A row, vertically centred near the
 * left edge, holds a retry icon beside a column with a bold heading above a one-line message. Both
 * constructors call buildLayout, which adds these children once.
 */
package app.pelnerix;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.image.AssetImageLoader;
import app.util.DensityUtils;

public class ErrorView extends FrameLayout {
    public Button button;

    public ErrorView(Context context) {
        super(context, null);

        buildLayout(context);
    }

    public void buildLayout(Context context) {
        // The colour is fully opaque, so the panel completely hides whatever lies beneath it in
        // the same area.
        setBackgroundColor(0xffe5e5e5);

        LinearLayout errorContainer = new LinearLayout(context);
        // With only vertical gravity set, FrameLayout places the row at its left edge, so the
        // 22.67dp left margin sets the indent.
        LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        lp.setMargins(DensityUtils.dpToPx(context, 22.67), 0, 0, 0);
        errorContainer.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(AssetImageLoader.load(context, "images/retry_icon_s.png"));
        imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        // A fixed 13.33 by 37.33dp box; FIT_CENTER scales the icon to fit it and keeps its aspect
        // ratio.
        LinearLayout.LayoutParams imageLp =
                new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 13.33),
                        DensityUtils.dpToPx(context, 37.33));

        LinearLayout textContainer = new LinearLayout(context);
        LinearLayout.LayoutParams textContainerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a 16dp gap between the icon and the text column.
        textContainerLp.setMargins(DensityUtils.dpToPx(context, 16), 0, 0, 0);
        textContainer.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setText("Sorry!");
        // TextView.setTextSize uses sp by default, so both lines scale with the user's font size
        // setting.
        textView.setTextSize(13);
        textView.setTextColor(0xff17181a);
        textView.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView textView2 = new TextView(context);
        textView2.setText("The page can not be displayed.");
        textView2.setTextSize(13);
        textView2.setTextColor(0xff17181a);
        LinearLayout.LayoutParams textLp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves 1dp between the heading and the message.
        textLp2.setMargins(0, DensityUtils.dpToPx(context, 1), 0, 0);

        textContainer.addView(textView, textLp);
        textContainer.addView(textView2, textLp2);

        errorContainer.addView(imageView, imageLp);
        errorContainer.addView(textContainer, textContainerLp);

        addView(errorContainer, lp);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        buildLayout(context);
    }
}
