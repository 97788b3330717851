/*
 * Click handler for a row's content strip, doing the same as the button listener: it stores the
 * group position in ClickState and calls handleAppAction with the row's app.
 */
package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.view.View;

import cn.melvono.vip.feng.ad.WallAppInfo;

//描述：应用内容即赠送应用事件

class ItemClickListener implements View.OnClickListener {
    private final WallAppInfo app;
    private final int position;
    final AppListAdapter adapter;

    ItemClickListener(AppListAdapter adapter, int position, WallAppInfo app) {
        this.adapter = adapter;
        this.position = position;
        this.app = app;
    }

    @Override
    public void onClick(View view) {
        ClickState.position = this.position;
        this.adapter.handleAppAction(this.app);
    }
}
