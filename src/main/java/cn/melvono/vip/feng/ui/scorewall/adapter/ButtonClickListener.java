/*
 * Click handler for a row's action button: it records the row's group position in ClickState, then
 * passes the app to AppListAdapter.handleAppAction.
 */
package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.view.View;

import cn.melvono.vip.feng.ad.WallAppInfo;

//描述：点击应用事件

class ButtonClickListener implements View.OnClickListener {
    private final WallAppInfo app;
    private final int position;
    final AppListAdapter adapter;

    ButtonClickListener(AppListAdapter adapter, int position, WallAppInfo app) {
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
