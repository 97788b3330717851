/*
 * Handles a click on a more-info entry. It resets the shared ClickState position to 0, then starts
 * an AppRegisterTask built from every field of the stored DevMoreInfo item, using the adapter's
 * context.
 */
package cn.melvono.vip.feng.ui.info;

import android.view.View;

import cn.melvono.vip.feng.ui.scorewall.adapter.ClickState;
import cn.melvono.vip.feng.utils.AppRegisterTask;

class DevMoreInfoClickListener implements View.OnClickListener
{
    final DevMoreInfo.GEInfoListAdapter adapter;

    private final DevMoreInfo info;

    DevMoreInfoClickListener(DevMoreInfo.GEInfoListAdapter adapter,DevMoreInfo info)
    {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View view) {

        /**将当前的点击listener的软件位置标注为0**/
        ClickState.position = 0;
        // A new task is built and executed on each click, so repeated clicks start separate tasks;
        // the score is passed as text through String.valueOf.
        new AppRegisterTask(adapter.context,info.getSoftIcon(), info.getSoftName(), info.getSoftComment(), info.getSoftDownUrl()
                , info.getSoftPackageName(), info.getSoftID(),String.valueOf(info.getSoftScore()),info.getSignType(),
                info.getSignMark(),info.getSignId(),info.getSignMess(),info.getSignStatus()).execute();

    }
}
