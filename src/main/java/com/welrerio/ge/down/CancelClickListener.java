/*
 * Button handler that asks the bound download service to cancel every task; does nothing until the
 * service is bound.
 */
package com.welrerio.ge.down;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
		CancelClickListener(MainActivity activity) {
			super();
			this.activity = activity;
		}

		private final MainActivity activity;

		@Override
		public void onClick(View v) {
			if (activity.downService != null) {
				activity.downService.cancelAll();
			}
		}
	}
