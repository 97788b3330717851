package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AppItemHolder {
    private static final int SIGNURL_RELATION_ID = 1;
    private static final int DOWN_RELATION_ID = 4;
    private static final int A_RELATION_ID = 2;
    private static final int ICON_RELATION_ID = 3;
    private static final int TITLE_RELATION_ID = 5;
    private static final int SUBTITLE_RELATION_ID = 6;
    RelativeLayout rootLayout;
    LinearLayout innerLayout;
    ImageView iconView;// 应用显示icon，图片
    Button actionButton;
    static final int LIST_ITEM_ACTION_ID = 4;
    TextView titleView;
    TextView subtitleView;
    TextView rewardView;
    final AppListAdapter adapter;

    /**
     * 应用栏目显示的元素
     */
    public AppItemHolder(AppListAdapter adapter, Context context) {
        this.adapter = adapter;
        this.rootLayout = null;
        this.innerLayout = null;

        int i = adapter.densityHelper.dip2px(context, 5);
        int j = adapter.densityHelper.dip2px(context, 4);
        int k = adapter.densityHelper.dip2px(context, 10);
        int l = adapter.densityHelper.dip2px(context, 3);
        int i1 = adapter.densityHelper.dip2px(context, 50);

		/* 根布局 */
        this.rootLayout = new RelativeLayout(context);
        this.rootLayout.setId(SIGNURL_RELATION_ID);// relationId
        this.rootLayout.setBackgroundColor(Color.rgb(214, 214, 214));
        AbsListView.LayoutParams localLayoutParams1 = new AbsListView.LayoutParams(-1, -2);
        this.rootLayout.setLayoutParams(localLayoutParams1);

        /* 内容布局 */
        this.innerLayout = new LinearLayout(context);
        this.innerLayout.setId(A_RELATION_ID);// relationId
        this.innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        Drawable localDrawable1 = adapter.resourceHelper.loadDrawable(context,
                "ge_list_bg_unpressed.9.png",
                null);
        Drawable localDrawable2 = adapter.resourceHelper.loadDrawable(context,
                "ge_list_bg_pressed.9.png",
                null);
        this.innerLayout.setBackgroundDrawable(adapter.resourceHelper.createStateDrawable(localDrawable2,
                localDrawable1));
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-1, -2);
        localLayoutParams2.setMargins(i, i, i, i);
        this.rootLayout.addView(this.innerLayout, localLayoutParams2);

        /* 应用图片ICON */
        this.iconView = new ImageView(context);
        this.iconView.setId(ICON_RELATION_ID);// relationId
        this.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.iconView.setContentDescription("示例公司");
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(i1, i1);
        localLayoutParams3.leftMargin = adapter.densityHelper.dip2px(context, 8);
        localLayoutParams3.topMargin = i;
        localLayoutParams3.bottomMargin = i;
        this.innerLayout.addView(this.iconView, localLayoutParams3);

	    /* 显示应用名和内容简介和已赠送栏 */
        LinearLayout localLinearLayout = new LinearLayout(context);
        localLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(-2, -2);
        localLayoutParams4.leftMargin = adapter.densityHelper.dip2px(context, 5);
        this.innerLayout.addView(localLinearLayout, localLayoutParams4);

        /* 显示应用名和已安装即赠送栏 */
        RelativeLayout localRelativeLayout1 = new RelativeLayout(context);
        localRelativeLayout1.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        localLinearLayout.addView(localRelativeLayout1);

        /* 赠送按钮 */
        this.actionButton = new Button(context);
        this.actionButton.setId(DOWN_RELATION_ID);// relationId
        this.actionButton.setPadding(k, k, k, k);
        this.actionButton.setTextColor(Color.rgb(84, 74, 0));
        this.actionButton.setTextSize(15.0F);
        RelativeLayout.LayoutParams localLayoutParams5 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams5.rightMargin = i;
        localLayoutParams5.addRule(11, -1);
        Drawable localDrawable3 = adapter.resourceHelper.loadDrawable(context,
                "ge_down.png",
                null);
        Drawable localDrawable4 = adapter.resourceHelper.loadDrawable(context,
                "ge_down_pressed.png",
                null);
        this.actionButton.setBackgroundDrawable(adapter.resourceHelper.createStateDrawable(localDrawable4,
                localDrawable3));
        localRelativeLayout1.addView(this.actionButton, localLayoutParams5);

        /* 显示软件名 */
        this.titleView = new TextView(context);
        this.titleView.setId(TITLE_RELATION_ID);// relationId
        this.titleView.setSingleLine(true);
        this.titleView.setMaxEms(7);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setTextColor(Color.rgb(85, 85, 85));
        this.titleView.setTextSize(17.0F);
        RelativeLayout.LayoutParams localLayoutParams6 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams6.addRule(9, -1);
        localLayoutParams6.addRule(0, LIST_ITEM_ACTION_ID);
        localLayoutParams6.topMargin = k;
        localLayoutParams6.leftMargin = i;
        localRelativeLayout1.addView(this.titleView, localLayoutParams6);

        /* 内容简介栏位 */
        this.subtitleView = new TextView(context);
        this.subtitleView.setId(SUBTITLE_RELATION_ID);// relationId
        this.subtitleView.setSingleLine(true);
        this.subtitleView.setTextColor(Color.rgb(136, 136, 136));
        RelativeLayout.LayoutParams localLayoutParams8 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams8.leftMargin = i;
        localLayoutParams8.topMargin = j;
        localLayoutParams8.addRule(3, TITLE_RELATION_ID);
        localRelativeLayout1.addView(this.subtitleView, localLayoutParams8);

        /* 赠送积分栏 */
        this.rewardView = new TextView(context);
        this.rewardView.setSingleLine(true);
        this.rewardView.setTextColor(Color.rgb(136, 136, 136));
        RelativeLayout.LayoutParams localLayoutParams9 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams9.leftMargin = i;
        localLayoutParams9.topMargin = j;
        localLayoutParams9.addRule(3, TITLE_RELATION_ID);
        localLayoutParams9.addRule(11, -1);
        localRelativeLayout1.addView(this.rewardView, localLayoutParams9);
    }
}
