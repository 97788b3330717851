package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 分组标题展示类
 */
class GroupHeaderHolder {
    RelativeLayout rootLayout;
    TextView titleView;
    ImageView arrowView;
    final AppListAdapter adapter;

    public GroupHeaderHolder(AppListAdapter adapter, Context context) {
        this.adapter = adapter;
        this.rootLayout = null;
        int i = this.adapter.densityHelper.dip2px(this.adapter.context, 45);
        int j = this.adapter.densityHelper.dip2px(this.adapter.context, 20);

		/* 标题布局 */
        this.rootLayout = new RelativeLayout(context);
        this.rootLayout.setBackgroundColor(Color.rgb(214, 214, 214));
        AbsListView.LayoutParams localLayoutParams1 = new AbsListView.LayoutParams(-1, i);
        this.rootLayout.setLayoutParams(localLayoutParams1);

		/* 分组文本 */
        this.titleView = new TextView(context);
        this.titleView.setTextSize(17.0F);
        this.titleView.setTextColor(Color.rgb(108, 108, 108));
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams2.leftMargin = 15;
        localLayoutParams2.addRule(15, -1);
        this.rootLayout.addView(this.titleView, localLayoutParams2);

		/* 下拉/上拉 */
        this.arrowView = new ImageView(context);
        this.arrowView.setImageBitmap(this.adapter.resourceHelper.loadBitmap(context,
                "ge_group_down.png", null));
        RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams3.addRule(11, -1);
        localLayoutParams3.addRule(15, -1);
        localLayoutParams3.rightMargin = j;
        this.rootLayout.addView(this.arrowView, localLayoutParams3);
    }
}
