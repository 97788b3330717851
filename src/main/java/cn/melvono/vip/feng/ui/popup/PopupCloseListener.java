/*
 * Close-button handler: dismisses the popup dialog and drops the shown entry from the loader's
 * queue.
 */
package cn.melvono.vip.feng.ui.popup;

import android.view.View;

class PopupCloseListener implements View.OnClickListener {
		final PopupLoader outer;

		PopupCloseListener(PopupLoader outer) {
			this.outer = outer;
		}

		public void onClick(View v) {

			outer.dialog.dismiss();
			outer.removeFirstPop();

		}

}
