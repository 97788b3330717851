/*
 * Builds one app row's view tree in code and keeps references to the views that
 * AppListAdapter.getChildView fills on each bind. rootLayout is a grey RelativeLayout holding
 * innerLayout, a horizontal strip with the icon on the left and a text column on the right. In
 * that column, titleRow puts the action button at the right edge, the title to its left, and the
 * subtitle and reward text under the title. Sizes are given in dip and turned into pixels through
 * densityHelper.dip2px, and backgrounds are loaded through resourceHelper.
 */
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
    /**
     * Ids let RelativeLayout rules name sibling views; only ids 4 and 5 are named by rules in this
     * class.
     */
    private static final int ROOT_RELATION_ID = 1;
    private static final int DOWN_RELATION_ID = 4;
    private static final int CONTENT_RELATION_ID = 2;
    private static final int ICON_RELATION_ID = 3;
    private static final int TITLE_RELATION_ID = 5;
    private static final int SUBTITLE_RELATION_ID = 6;
    RelativeLayout rootLayout;
    LinearLayout innerLayout;
    ImageView iconView;// 应用显示icon，图片
    Button actionButton;
    /**
     * Equals DOWN_RELATION_ID, the action button's id, so the title's LEFT_OF rule places the
     * title left of the button; changing one without the other breaks that layout.
     */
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

        // Pixel sizes are derived once per row from dip values: 5 for margins, 4 between the title
        // and the lower lines, 10 for button padding, and 50 for the square icon.
        int margin = adapter.densityHelper.dip2px(context, 5);
        int smallMargin = adapter.densityHelper.dip2px(context, 4);
        int padding = adapter.densityHelper.dip2px(context, 10);
        int iconSize = adapter.densityHelper.dip2px(context, 50);

		/* 根布局 */
        this.rootLayout = new RelativeLayout(context);
        this.rootLayout.setId(ROOT_RELATION_ID);// relationId
        this.rootLayout.setBackgroundColor(Color.rgb(214, 214, 214));
        // Uses AbsListView params because rootLayout is the view handed to the expandable list as
        // a row.
        this.rootLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        /* 内容布局 */
        this.innerLayout = new LinearLayout(context);
        this.innerLayout.setId(CONTENT_RELATION_ID);// relationId
        this.innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Pressed and unpressed row images, passed to createStateDrawable with the pressed one
        // first.
        Drawable listBg = adapter.resourceHelper.loadDrawable(context,
                "ge_list_bg_unpressed.9.png",
                null);
        Drawable listBgPressed = adapter.resourceHelper.loadDrawable(context,
                "ge_list_bg_pressed.9.png",
                null);
        this.innerLayout.setBackgroundDrawable(adapter.resourceHelper.createStateDrawable(listBgPressed,
                listBg));
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A 5-dip margin on all sides leaves the grey root visible as a border around the strip.
        contentParams.setMargins(margin, margin, margin, margin);
        this.rootLayout.addView(this.innerLayout, contentParams);

        /* 应用图片ICON */
        this.iconView = new ImageView(context);
        this.iconView.setId(ICON_RELATION_ID);// relationId
        this.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.iconView.setContentDescription("示例公司");
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        // The icon gets 8 dip on the left and 5 dip above and below. Its size is fixed at 50 by 50
        // dip, so rows line up whatever the bitmap size, and FIT_CENTER scales the bitmap into
        // that box.
        iconParams.leftMargin = adapter.densityHelper.dip2px(context, 8);
        iconParams.topMargin = margin;
        iconParams.bottomMargin = margin;
        this.innerLayout.addView(this.iconView, iconParams);

	    /* 显示应用名和内容简介和已赠送栏 */
        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textColumnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textColumnParams.leftMargin = adapter.densityHelper.dip2px(context, 5);
        this.innerLayout.addView(textColumn, textColumnParams);

        /* 显示应用名和已安装即赠送栏 */
        RelativeLayout titleRow = new RelativeLayout(context);
        titleRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textColumn.addView(titleRow);

        /* 赠送按钮 */
        this.actionButton = new Button(context);
        this.actionButton.setId(DOWN_RELATION_ID);// relationId
        this.actionButton.setPadding(padding, padding, padding, padding);
        this.actionButton.setTextColor(Color.rgb(84, 74, 0));
        this.actionButton.setTextSize(15.0F);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.rightMargin = margin;
        // Pinned to the right edge of titleRow; its background comes from the two down images
        // through the same state-drawable helper.
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        Drawable downBg = adapter.resourceHelper.loadDrawable(context,
                "ge_down.png",
                null);
        Drawable downBgPressed = adapter.resourceHelper.loadDrawable(context,
                "ge_down_pressed.png",
                null);
        this.actionButton.setBackgroundDrawable(adapter.resourceHelper.createStateDrawable(downBgPressed,
                downBg));
        titleRow.addView(this.actionButton, buttonParams);

        /* 显示软件名 */
        this.titleView = new TextView(context);
        this.titleView.setId(TITLE_RELATION_ID);// relationId
        // One line, at most about seven ems wide, so a long app name is cut with an ellipsis at
        // the end.
        this.titleView.setSingleLine(true);
        this.titleView.setMaxEms(7);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setTextColor(Color.rgb(85, 85, 85));
        this.titleView.setTextSize(17.0F);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        titleParams.addRule(RelativeLayout.LEFT_OF, LIST_ITEM_ACTION_ID);
        titleParams.topMargin = padding;
        titleParams.leftMargin = margin;
        titleRow.addView(this.titleView, titleParams);

        /* 内容简介栏位 */
        this.subtitleView = new TextView(context);
        this.subtitleView.setId(SUBTITLE_RELATION_ID);// relationId
        this.subtitleView.setSingleLine(true);
        this.subtitleView.setTextColor(Color.rgb(136, 136, 136));
        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.leftMargin = margin;
        subtitleParams.topMargin = smallMargin;
        // Sits below the title on the left; getChildView also limits it to 14 ems with an end
        // ellipsis in most row states.
        subtitleParams.addRule(RelativeLayout.BELOW, TITLE_RELATION_ID);
        titleRow.addView(this.subtitleView, subtitleParams);

        /* 赠送积分栏 */
        this.rewardView = new TextView(context);
        this.rewardView.setSingleLine(true);
        this.rewardView.setTextColor(Color.rgb(136, 136, 136));
        RelativeLayout.LayoutParams rewardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rewardParams.leftMargin = margin;
        rewardParams.topMargin = smallMargin;
        // Also below the title but right-aligned, so it shares a line with the subtitle. It has no
        // id because no rule refers to it, and getChildView hides it except in the reward rows.
        rewardParams.addRule(RelativeLayout.BELOW, TITLE_RELATION_ID);
        rewardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        titleRow.addView(this.rewardView, rewardParams);
    }
}
