package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.minonix.iportal.R;

/**
 * 底部导航栏: its layout children are the tab group radioGroup_footer and, over it, the tab marks
 * (the message badge footer_badge among them). Checking a tab reports its id.
 */
public class FooterView extends FrameLayout {

    private FooterOnSelectedListerner listener;
    private TextView badgeView;

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        badgeView = findViewById(R.id.footer_badge);
        RadioGroup radioGroup = findViewById(R.id.radioGroup_footer);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null && checkedId != View.NO_ID) {
                    listener.onNavSelected(checkedId);
                }
            }
        });
    }

    public void setFooterOnSelectedListerner(FooterOnSelectedListerner listener) {
        this.listener = listener;
    }

    /**
     * 消息数: 0 hides the badge, more than 99 shows "99+".
     */
    public void setBadgeViewText(long count) {
        if (count > 0) {
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    public interface FooterOnSelectedListerner {
        void onNavSelected(int itemId);
    }
}
