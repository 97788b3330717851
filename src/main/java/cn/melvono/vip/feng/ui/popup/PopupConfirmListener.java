/*
 * Handles a click on the popup image. It closes the dialog, sets ClickState.position to 0, starts
 * an AppRegisterTask with the shown entry's logo, texts, download URL, package, id, score and sign
 * fields, and then removes that entry from the queue.
 */
package cn.melvono.vip.feng.ui.popup;

import android.content.Context;
import android.view.View;

import cn.melvono.vip.feng.ui.scorewall.adapter.ClickState;
import cn.melvono.vip.feng.utils.AppRegisterTask;

class PopupConfirmListener implements View.OnClickListener {
		final PopupLoader outer;
		public void onClick(View v) 
		{
			outer.dialog.dismiss();

			ClickState.position = 0;
			
			new AppRegisterTask(context,
								app.getLogo(),
								app.getSoftName(),
								app.getSoftComment(),
								app.getDownloadUrl(),
								app.getSoftPackageName(),
								app.getSoftId(),
								String.valueOf(app.getScore()),
								app.getSignType(),
								app.getSignMark(),
								app.getSignId(),app.getSignMess(),app.getSignStatus()).execute();
			
			outer.removeFirstPop();
		}

		private final Context context;
		/**
		 * The queue entry whose data is registered; outer is the loader that owns the dialog and
		 * the queue.
		 */
		private final PopupLoader app;

		PopupConfirmListener(PopupLoader outer, Context context,
				PopupLoader app) {
			this.outer = outer;
			this.context = context;
			this.app = app;

		}


}
