/*
 * Inflates the seu_actionbar_base layout into itself, keeps its left, title and right views, and
 * applies an ActionBarBuilder's options to them in init. A builder collects resource ids, colours,
 * texts and listeners through its option setters, and init copies only the values that were set,
 * leaving every other part as the layout gave it. The left area is shown when an icon or a
 * listener is given, the right area when a background or a listener is given, and the right icon
 * and right text each when set.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minonix.iportal.R;

/**
 * ActionBar的内容: a left button area (icon and a text such as "关闭"), a centre title and a right
 * button area (icon and/or text), set up from an ActionBarBuilder.
 */
public class SeuActionBarView extends RelativeLayout {

    private LinearLayout leftLayout;
    private ImageView leftImageView;
    private TextView titleView;
    /**
     * Held as a plain View because only its visibility, background and click listener are changed.
     */
    private View rightLayout;
    private ImageView rightImageView;
    private TextView rightTextView;

    public SeuActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the inflated views as children of this layout, which is why
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.seu_actionbar_base, this, true);
        leftLayout = findViewById(R.id.left_actionbar_base);
        leftImageView = findViewById(R.id.leftFun_actionbar_base);
        titleView = findViewById(R.id.title_actionbar_base);
        rightLayout = findViewById(R.id.right_actionbar_base);
        rightImageView = findViewById(R.id.rightFun_actionbar_base);
        rightTextView = findViewById(R.id.right_actionbar_text_base);
    }

    public void init(ActionBarBuilder builder) {
        if (builder.backgroundRes != 0) {
            setBackgroundResource(builder.backgroundRes);
        }
        // The left area opens for an icon or a listener alone; a left background by itself does
        // not open it and is only applied once the area is shown.
        if (builder.leftIconRes != 0 || builder.leftListener != null) {
            leftLayout.setVisibility(View.VISIBLE);
            if (builder.leftIconRes != 0) {
                leftImageView.setImageResource(builder.leftIconRes);
            }
            if (builder.leftBackgroundRes != 0) {
                leftImageView.setBackgroundResource(builder.leftBackgroundRes);
            }
            // The listener goes on the image, not on the whole left area; when only an icon is
            // given it is null, which leaves the image without a click handler.
            leftImageView.setOnClickListener(builder.leftListener);
        }
        if (builder.centerText != null) {
            titleView.setText(builder.centerText);
        }
        // A colour of 0 counts as unset, so fully transparent black can't be chosen as a title
        // colour.
        if (builder.centerTextColor != 0) {
            titleView.setTextColor(builder.centerTextColor);
        }
        if (builder.centerBackgroundRes != 0) {
            titleView.setBackgroundResource(builder.centerBackgroundRes);
        }
        if (builder.centerListener != null) {
            titleView.setOnClickListener(builder.centerListener);
        }
        // Unlike the left side, the right listener is put on the whole right area rather than on
        // its image.
        if (builder.rightBackgroundRes != 0 || builder.rightListener != null) {
            rightLayout.setVisibility(View.VISIBLE);
            if (builder.rightBackgroundRes != 0) {
                rightLayout.setBackgroundResource(builder.rightBackgroundRes);
            }
            rightLayout.setOnClickListener(builder.rightListener);
        }
        // The right icon and text are shown on their own conditions, so setting either without a
        // right background or listener puts it in an area that may stay hidden.
        if (builder.rightIconRes != 0) {
            rightImageView.setImageResource(builder.rightIconRes);
            rightImageView.setVisibility(View.VISIBLE);
        }
        if (builder.rightText != null) {
            rightTextView.setText(builder.rightText);
            rightTextView.setVisibility(View.VISIBLE);
            // A text colour is applied only together with a text; a colour given with a null text
            // is ignored.
            if (builder.rightTextColor != 0) {
                rightTextView.setTextColor(builder.rightTextColor);
            }
        }
    }

    /**
     * Collects the options; 0 (or null) leaves a part as the layout has it.
     */
    public static class ActionBarBuilder {
        /**
         * Each option stays 0 or null until its setter is called; a setter can be called again,
         * and the last values win.
         */
        private int backgroundRes;
        private int leftIconRes;
        private int leftBackgroundRes;
        private View.OnClickListener leftListener;
        private String centerText;
        private int centerTextColor;
        private int centerBackgroundRes;
        private View.OnClickListener centerListener;
        private int rightBackgroundRes;
        private View.OnClickListener rightListener;
        private int rightIconRes;
        private String rightText;
        private int rightTextColor;

        /**
         * The options are resources and listeners, so the context is not kept.
         */
        public ActionBarBuilder(Context context) {
        }

        public void actionBarBackgroundOptions(int backgroundRes) {
            this.backgroundRes = backgroundRes;
        }

        /**
         * Text and colour are set together, so calling this again replaces both.
         */
        public void centerTextViewOptions(String text, int textColor) {
            this.centerText = text;
            this.centerTextColor = textColor;
        }

        public void centerViewOptions(int backgroundRes, View.OnClickListener listener) {
            this.centerBackgroundRes = backgroundRes;
            this.centerListener = listener;
        }

        /**
         * Passing 0 for iconRes with a listener still opens the left area, with only the listener
         * set on the image.
         */
        public void leftViewOptions(int iconRes, int backgroundRes, View.OnClickListener listener) {
            this.leftIconRes = iconRes;
            this.leftBackgroundRes = backgroundRes;
            this.leftListener = listener;
        }

        public void rightImageViewOptions(int iconRes) {
            this.rightIconRes = iconRes;
        }

        public void rightTextViewOptions(String text, int textColor) {
            this.rightText = text;
            this.rightTextColor = textColor;
        }

        public void rightViewOptions(int backgroundRes, View.OnClickListener listener) {
            this.rightBackgroundRes = backgroundRes;
            this.rightListener = listener;
        }
    }
}
