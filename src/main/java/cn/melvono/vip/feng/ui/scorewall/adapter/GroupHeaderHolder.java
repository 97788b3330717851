/*
 * Builds the header view for one group and keeps its title and arrow views for
 * AppListAdapter.getGroupView, which sets the title text and swaps the arrow image on each bind.
 */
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
        // The header is 45 dip tall, and the arrow keeps 20 dip from the right edge.
        int height = this.adapter.densityHelper.dip2px(this.adapter.context, 45);
        int arrowMargin = this.adapter.densityHelper.dip2px(this.adapter.context, 20);

		/* 标题布局 */
        this.rootLayout = new RelativeLayout(context);
        this.rootLayout.setBackgroundColor(Color.rgb(214, 214, 214));
        // Uses AbsListView params with a fixed height because this layout is returned as the
        // list's group row.
        this.rootLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

		/* 分组文本 */
        this.titleView = new TextView(context);
        this.titleView.setTextSize(17.0F);
        this.titleView.setTextColor(Color.rgb(108, 108, 108));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This 15 is raw pixels and is not passed through dip2px like the other sizes, so the gap
        // looks smaller on denser screens.
        titleParams.leftMargin = 15;
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.rootLayout.addView(this.titleView, titleParams);

		/* 下拉/上拉 */
        this.arrowView = new ImageView(context);
        // Initial image only; getGroupView replaces it to match the expanded state.
        this.arrowView.setImageBitmap(this.adapter.resourceHelper.loadBitmap(context,
                "ge_group_down.png", null));
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        arrowParams.rightMargin = arrowMargin;
        this.rootLayout.addView(this.arrowView, arrowParams);
    }
}
