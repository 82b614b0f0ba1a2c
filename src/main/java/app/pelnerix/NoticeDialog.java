/*
 * Builds a notice dialog in code and exposes it through DialogHost: a dark panel with an optional
 * icon-and-title bar, a divider, a message text and a bar of up to three buttons. The panel is
 * centered on a full-screen layout that is drawn through a RotatedLayout with the given rotation.
 * The constructor calls the create helpers, which also fill the titleView and button fields, so
 * those fields are set only once construction finishes. Title bar, divider, buttons and button bar
 * start hidden (GONE) and each show method reveals its part, so a dialog shows only what was set.
 * Button clicks go through ButtonListener, which passes the dialog and a Dialog.BUTTON_* code to
 * the caller's listener.
 */
package app.pelnerix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.AssetImageLoader;
import app.net.StringUtils;

public class NoticeDialog implements DialogHost {
    
    public Dialog dialog;

    public LinearLayout contentLayout;

    public LinearLayout titleBar;

    public LinearLayout divider;

    public TextView titleView;

    public TextView messageView;

    public LinearLayout buttonBar;

    public Button positiveButton;

    public Button neutralButton;

    public Button negativeButton;

    /**
     * Creates an instance of {@link NoticeDialog}.
     */
    public NoticeDialog(Context context, int rotation) {
        // createTitleBar is what assigns titleView, and createButtonBar assigns the three button
        // fields, so these calls must run before anything reads those fields.
        titleBar = createTitleBar(context);
        divider = createDivider(context);

        messageView = createMessageView(context);
        buttonBar = createButtonBar(context);

        // Children are added top to bottom in this order because the container is a vertical
        // LinearLayout.
        LinearLayout contentContainer = createContainer(context);
        contentContainer.addView(titleBar);
        contentContainer.addView(divider);
        contentContainer.addView(messageView);
        contentContainer.addView(buttonBar);

        contentContainer.setLayoutParams(
                new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));

        // The full-screen outer layout with CENTER gravity keeps the wrap-content panel in the
        // middle of the screen.
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setLayoutParams(
                new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT));
        contentLayout.addView(contentContainer);

        // rotation goes straight to RotatedLayout, which acts on its ROTATION_90/180/270 constants
        // and leaves any other value unrotated.
        RotatedLayout rotatedLayout = new RotatedLayout(context, rotation);
        rotatedLayout.addView(contentLayout);

        dialog = new Dialog(context, android.R.style.Theme_Dialog);
        // Removes the platform title area so only the custom title bar shows; requestWindowFeature
        // has to come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rotatedLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void showAlert(String title, OnClickListener listener) {
        // Showing one button also shows the bar, since the bar starts GONE; buttons still GONE
        // inside a visible bar take no space.
        positiveButton.setText(title);
        positiveButton.setOnClickListener(new ButtonListener(Dialog.BUTTON_POSITIVE, listener));
        positiveButton.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showConfirm(String title, OnClickListener listener) {
        negativeButton.setText(title);
        negativeButton.setOnClickListener(new ButtonListener(Dialog.BUTTON_NEGATIVE, listener));
        negativeButton.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String title) {
        // An empty title leaves the title bar and divider hidden rather than showing an empty bar;
        // nothing here hides them again once shown.
        if (StringUtils.isEmpty(title)) {
            return;
        }
        titleView.setText(title);
        titleBar.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String message) {
        // The message view is never hidden, so an unset message leaves an empty padded text area.
        messageView.setText(message);
    }

    @Override
    public void showOptionDialog(String title, OnClickListener listener) {
        neutralButton.setText(title);
        neutralButton.setOnClickListener(new ButtonListener(Dialog.BUTTON_NEUTRAL, listener));
        neutralButton.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public final LinearLayout createButtonBar(Context context) {
        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setBackgroundColor(Color.parseColor("#c6c3c6"));
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER);
        buttonBar.setVisibility(View.GONE);
        // dp values become pixels by multiplying by density and adding 0.5 before truncating,
        // which rounds to the nearest pixel; at density 2.0, 4.67 dp gives (int) 9.84 = 9 px.
        float density = context.getResources().getDisplayMetrics().density;
        buttonBar.setPadding((int) (4.67 * density + 0.5), (int) (3.33 * density + 0.5), (int) (4.67 * density + 0.5), 0);

        positiveButton = createButton(context);
        neutralButton = createButton(context);
        negativeButton = createButton(context);

        buttonBar.addView(positiveButton);
        buttonBar.addView(neutralButton);
        buttonBar.addView(negativeButton);

        return buttonBar;
    }

    public final Button createButton(Context context) {
        Button button = new Button(context);
        button.setVisibility(View.GONE);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2.0 the base width is (int) 290.5 = 290 px; weight 1 on every button splits
        // any leftover width of the bar equally among the visible ones.
        int buttonWidth = (int) (145 * density + 0.5F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        button.setLayoutParams(layoutParams);
        return button;
    }

    public final LinearLayout createContainer(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.argb(255, 56, 56, 57));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    public final TextView createMessageView(Context context) {
        TextView messageView = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        messageView.setPadding(
                (int) (16 * density + 0.5F),
                (int) (14.33 * density + 0.5),
                (int) (16 * density + 0.5F),
                (int) (16.67F * density + 0.5F));
        // A bare number in setTextSize is in scaled pixels (sp), so the size follows the user's
        // font-size setting.
        messageView.setTextSize(18);
        messageView.setTextColor(Color.WHITE);
        messageView.setLayoutParams(
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        return messageView;
    }

    public final LinearLayout createDivider(Context context) {
        LinearLayout divider = new LinearLayout(context);
        divider.setBackgroundColor(Color.parseColor("#6c6c6c"));
        // The height of 2 is in raw pixels, not scaled by density like the other sizes.
        divider.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2));
        divider.setVisibility(View.GONE);
        return divider;
    }

    public final LinearLayout createTitleBar(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding((int) (13 * density + 0.5F), 0, (int) (13 * density + 0.5F), 0);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The icon is loaded from the app assets on every construction.
        Drawable icon = AssetImageLoader.load(context, "images/popup_notice_icon.png");
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        iconView.setPadding(0, (int) (10 * density + 0.5F), (int) (7 * density + 0.5F), (int) (8 * density + 0.5F));

        titleBar.addView(iconView);
        // Assigns the titleView field while adding the view; showMessage depends on that field.
        titleBar.addView(titleView = createTitleView(context));
        titleBar.setVisibility(View.GONE);

        return titleBar;
    }

    public final TextView createTitleView(Context context) {
        TextView titleView = new TextView(context);
        // Keeping the title to one line stops a long title from growing the bar's height.
        titleView.setSingleLine();
        titleView.setTextSize(22);
        titleView.setTextColor(Color.WHITE);
        titleView.setLayoutParams(
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        return titleView;
    }

    /**
     * Lets ButtonListener reach the dialog of its enclosing instance to pass on to the caller.
     */
    public static Dialog dialogOf(NoticeDialog host) {
        return host.dialog;
    }

    /**
     * Adapts a view click into the DialogInterface callback with the dialog and the
     * Dialog.BUTTON_* code of the pressed button; it does not dismiss the dialog, so closing is
     * left to the listener.
     */
    public class ButtonListener implements View.OnClickListener {

        public OnClickListener listener;

        public int code;

        /**
         * Creates an instance of {@link ButtonListener}.
         *
         * @param listener a {@link OnClickListener}
         */
        public ButtonListener(int code, OnClickListener listener) {
            this.code = code;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(dialogOf(NoticeDialog.this), code);
        }
    }
}
