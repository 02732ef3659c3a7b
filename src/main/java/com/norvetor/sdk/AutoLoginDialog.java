/*
 * Shows a centered, dimmed dialog whose layout and behavior depend on mode, looking up every
 * layout, view and drawable by resource name at run time. Button and checkbox listeners are wired
 * only in onCreate, so the set...Listener methods must be called before the dialog is first shown.
 * setContent and the text setters need the views, so they only work afterwards. Mode 3 runs a
 * three-second countdown in which the dialog, CountdownHandler, DismissClickListener and
 * DialogCancelListener share countdown, callback and handler. The countdown ending reports true,
 * while a button press or cancel reports false.
 */
package com.norvetor.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetor.veldezo.utils.OnAutoLoginCallBackListener;
import com.norvetor.veldezo.utils.WMLogger;

public final class AutoLoginDialog extends Dialog {
    /**
     * Used for every resource lookup by name.
     */
    private Context context;

    /**
     * Package-visible so CountdownHandler can rewrite the remaining seconds.
     */
    TextView contentText;
    private CheckBox autoLoginCheckBox;

    /**
     * Wired to positiveButton in modes 1, 2 and 4.
     */
    private View.OnClickListener leftClickListener;
    /**
     * Wired to negativeButton in modes 2 and 4.
     */
    private View.OnClickListener rightClickListener;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private Button positiveButton;
    private Button negativeButton;
    private TextView dividerLine;
    private LinearLayout actionLayout;

    /**
     * 0 is the progress layout with text only, 1 has one button, 2 has two buttons, 3 is the
     * countdown, and 4 has two buttons plus a checkbox and an animation. Any other value sets no
     * content view and leaves every view field null.
     */
    private int mode;

    /**
     * Marks countdown tick messages, so they can all be dropped together with removeMessages.
     */
    static final int DISMISS_MSG_WHAT = 492352;

    /**
     * Gets true when the countdown runs out and false when the user presses the button or cancels;
     * may be null.
     */
    OnAutoLoginCallBackListener callback;
    int countdown = 3;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the dialog must be
     * built on a thread that has one, normally the main thread.
     */
    Handler handler = new CountdownHandler(this);

    public AutoLoginDialog(Context context, int mode, OnAutoLoginCallBackListener callback) {
        // A missing "dialog" style resolves to 0, which makes Dialog use its default theme.
        super(context, context.getResources().getIdentifier("dialog", "style", context.getPackageName()));
        this.context = context;

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // 控制背景变暗
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.gravity = Gravity.CENTER;
        // 0.5 darkens what lies behind by half; the edited attributes only take effect once passed
        // back to setAttributes.
        lp.dimAmount = 0.5f;

        getWindow().setAttributes(lp);

        this.mode = mode;
        this.callback = callback;
    }

    private int getResourceId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Returns this for chaining; has no effect on the button once onCreate has run.
     */
    public final AutoLoginDialog setLeftClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
        return this;
    }

    public final AutoLoginDialog setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
        return this;
    }

    /**
     * contentText is null before onCreate, so calling this earlier throws NullPointerException.
     */
    public final void setContent(String content) {
        contentText.setText(content);
    }

    public final AutoLoginDialog setRightClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
        return this;
    }

    public final void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    /**
     * negativeButton exists only in modes 2 and 4.
     */
    public final void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WMLogger.e("WMDialog  onCreate" + mode);

        if (mode == 0) {
            setContentView(getResourceId("wm_dialog_pb", "layout"));

            // Mode 0 has no buttons, so the button text setters fail on it.
            contentText = (TextView) findViewById(getResourceId("wm_dialog_content", "id"));
        } else if (mode == 1) {
            setContentView(getResourceId("wm_dialog_btn_single", "layout"));

            contentText = (TextView) findViewById(getResourceId("wm_dialog_content", "id"));
            positiveButton = (Button) findViewById(getResourceId("wm_dialog_btn0", "id"));
            positiveButton.setOnClickListener(this.leftClickListener);
            dividerLine = (TextView) findViewById(getResourceId("wm_dialog_line", "id"));
            actionLayout = (LinearLayout) findViewById(getResourceId("wm_dialog_llaction", "id"));

        } else if (mode == 2) {
            setContentView(getResourceId("wm_dialog_btn_double", "layout"));
            contentText = (TextView) findViewById(getResourceId("wm_dialog_content", "id"));
            positiveButton = (Button) findViewById(getResourceId("wm_dialog_btn0", "id"));
            negativeButton = (Button) findViewById(getResourceId("wm_dialog_btn1", "id"));
            positiveButton.setOnClickListener(this.leftClickListener);
            negativeButton.setOnClickListener(this.rightClickListener);
        } else if (mode == 3) {
            setContentView(getResourceId("wm_dialog_btn_single", "layout"));
            // Back or outside-touch cancel reports false and stops the countdown.
            setOnCancelListener(new DialogCancelListener(this));
            contentText = (TextView) findViewById(getResourceId("wm_dialog_content", "id"));
            positiveButton = (Button) findViewById(getResourceId("wm_dialog_btn0", "id"));
            // The single button ignores leftClickListener here and always cancels auto login.
            positiveButton.setOnClickListener(new DismissClickListener(this));
            countdown = 3;
            // Shows the seconds left: 3 now, 2 after one second, 1 after two, and at three seconds
            // the handler reports true and dismisses.
            contentText.setText(countdown + "秒后自动登录");
            Message msg = handler.obtainMessage();
            msg.what = DISMISS_MSG_WHAT;
            handler.sendMessageDelayed(msg, 1000);
        } else if (mode == 4) {
            setContentView(getResourceId("wm_dialog_flaotwin_btn_double", "layout"));

            contentText = (TextView) findViewById(getResourceId("wm_dialog_content", "id"));
            autoLoginCheckBox = (CheckBox) findViewById(getResourceId("wm_checkbox", "id"));

            ImageView imageView = (ImageView) findViewById(this.getResourceId("anmi", "id"));
            imageView.setImageResource(this.getResourceId("wm_flaotwindow_tips", "drawable"));

            // The cast holds only when the drawable is an animation-list resource; any other
            // drawable throws ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();

            positiveButton = (Button) findViewById(getResourceId("wm_dialog_btn0", "id"));
            negativeButton = (Button) findViewById(getResourceId("wm_dialog_btn1", "id"));
            autoLoginCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
            positiveButton.setOnClickListener(this.leftClickListener);
            negativeButton.setOnClickListener(this.rightClickListener);
        }
    }

}
