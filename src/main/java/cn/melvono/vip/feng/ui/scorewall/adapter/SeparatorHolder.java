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

        container = null;
        contentLayout = null;
        titleView = null;

        int i = adapter.densityHelper.dip2px(context, 5);
        int j = adapter.densityHelper.dip2px(context, 60);

        Drawable localDrawable1 = adapter.resourceHelper.loadDrawable(context,
                "ge_list_bg_unpressed.9.png",
                null);
        Drawable localDrawable2 = adapter.resourceHelper.loadDrawable(context,
                "ge_list_bg_pressed.9.png",
                null);

	    /* 根布局 */
        this.container = new RelativeLayout(context);
        this.container.setBackgroundColor(Color.rgb(214, 214, 214));
        AbsListView.LayoutParams localLayoutParams1 = new AbsListView.LayoutParams(-1, j);
        this.container.setLayoutParams(localLayoutParams1);
	    
	    /* 分割栏布局 */
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setGravity(Gravity.CENTER);
        this.contentLayout.setBackgroundDrawable(adapter.resourceHelper.createStateDrawable(localDrawable2,
                localDrawable1));
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-1, -1);
        localLayoutParams2.setMargins(i, i, i, 0);
        this.container.addView(this.contentLayout, localLayoutParams2);

        /* 文字 */
        this.titleView = new TextView(context);
        this.titleView.setSingleLine(true);
        this.titleView.setTextColor(Color.rgb(136, 136, 136));
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-2, -2);
        this.contentLayout.addView(this.titleView, localLayoutParams3);
    }
}
