/*
 * Click listener that sets the list skin to "red" on the owner and then opens the list activity
 * through DevInstance.loadFuns.
 */
package cn.melvono.vip.feng.ui;

import android.view.View;

/**
 * 启动积分墙
 *
 */
class FunsClickListener implements View.OnClickListener {

	final DevInstance owner;

	FunsClickListener(DevInstance aGeInstance) {
		super();
		this.owner = aGeInstance;
	}

	@Override
	public void onClick(View v) {

		owner.setListSkin("red");

		DevInstance.loadFuns();
	}
}
