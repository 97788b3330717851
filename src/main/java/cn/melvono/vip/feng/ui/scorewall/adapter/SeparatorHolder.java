/*
 * Builds the separator row that AppListAdapter uses for entries with app id -1. It is a grey
 * 60-dip container holding a centred single-line text, which the adapter fills with the entry's
 * description. The adapter creates a new one for each separator rather than recycling it.
 */
package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class SeparatorHolder {
    TextView titleView;
    RelativeLayout container;
    private LinearLayout contentLayout;
    final AppListAdapter adapter;

    /** 构造子显示元素 */
    public SeparatorHolder(AppListAdapter adapter, Context context)
    {
        this.adapter = adapter;

        int margin = adapter.densityHelper.dip2px(context, 5);
        int height = adapter.densityHelper.dip2px(context, 60);

        // Same pressed and unpressed images as the app rows, passed to createStateDrawable with
        // the pressed one first.
        Drawable listBg = adapter.resourceHelper.loadDrawable(context,
                "ge_list_bg_unpressed.9.png",
                null);
        Drawable listBgPressed = adapter.resourceHelper.loadDrawable(context,
                "ge_list_bg_pressed.9.png",
                null);

	    /* 根布局 */
        this.container = new RelativeLayout(context);
        this.container.setBackgroundColor(Color.rgb(214, 214, 214));
        this.container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
	    
	    /* 分割栏布局 */
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setGravity(Gravity.CENTER);
        this.contentLayout.setBackgroundDrawable(adapter.resourceHelper.createStateDrawable(listBgPressed,
                listBg));
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 5-dip margins on the left, top and right and none at the bottom, so the grey container
        // shows above and beside the strip only.
        contentParams.setMargins(margin, margin, margin, 0);
        this.container.addView(this.contentLayout, contentParams);

        /* 文字 */
        this.titleView = new TextView(context);
        this.titleView.setSingleLine(true);
        this.titleView.setTextColor(Color.rgb(136, 136, 136));
        this.contentLayout.addView(this.titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
