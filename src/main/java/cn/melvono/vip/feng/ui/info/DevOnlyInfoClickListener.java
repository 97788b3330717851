/*
 * Handles the download button of the single-app dialog. It sets
 * DevInstance.isDevIntegraWallOrNormalGE and ClickState.position to 0, then starts an
 * AppRegisterTask with the captured icon and the remaining fields of the parsed DevOnlyInfo.
 */
package cn.melvono.vip.feng.ui.info;

import android.graphics.Bitmap;
import android.view.View;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.scorewall.adapter.ClickState;
import cn.melvono.vip.feng.utils.AppRegisterTask;

class DevOnlyInfoClickListener implements View.OnClickListener
{
    final DevOnlyInfo owner;

    /**
     * This may be null when the icon failed to load, and it is passed to the task unchanged.
     */
    private final Bitmap icon;

    private final DevOnlyInfo info;

    DevOnlyInfoClickListener(DevOnlyInfo owner,Bitmap icon,DevOnlyInfo info)
    {
        this.owner = owner;
        this.icon = icon;
        this.info = info;
    }

    @Override
    public void onClick(View view) {

        DevInstance.isDevIntegraWallOrNormalGE = 0;
        /**将当前的点击listener的软件位置标注为0**/
        ClickState.position = 0;
        // The context comes from owner, the task that built the dialog, while the app fields come
        // from info, the separate instance that holds the parsed data.
        new AppRegisterTask(owner.context,icon, info.getSoftName(), info.getSoftComment(), info.getSoftDownUrl()
                , info.getSoftPackageName(), info.getSoftID(),String.valueOf(info.getSoftScore()),info.getSignType(),
                info.getSignMark(),info.getSignId(),info.getSignMess(),info.getSignStatus()).execute();

    }
}
