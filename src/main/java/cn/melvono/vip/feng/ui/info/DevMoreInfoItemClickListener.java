/*
 * Reacts to a tap on a list row. It clears the shared DevInstance.isDevIntegraWallOrNormalGE flag
 * to 0, then starts an AppRegisterTask from the DevMoreInfo at the tapped position, using the
 * owner's context.
 */
package cn.melvono.vip.feng.ui.info;

import android.view.View;
import android.widget.AdapterView;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.utils.AppRegisterTask;

import java.util.List;

class DevMoreInfoItemClickListener implements AdapterView.OnItemClickListener {
    final DevMoreInfo owner;

    /**
     * Raw list whose elements are cast to DevMoreInfo on every tap; an element of any other type
     * makes the cast throw ClassCastException.
     */
    private final List list;

    DevMoreInfoItemClickListener(DevMoreInfo owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        DevInstance.isDevIntegraWallOrNormalGE = 0;
        // list.get(position) is looked up and cast again for each of the twelve values taken from
        // the item. position comes from the AdapterView and must lie within the list's size, or
        // get throws IndexOutOfBoundsException.
        new AppRegisterTask(owner.context,((DevMoreInfo) list.get(position)).getSoftIcon(),
                ((DevMoreInfo) list.get(position)).getSoftName(),
                ((DevMoreInfo) list.get(position)).getSoftComment(),
                ((DevMoreInfo) list.get(position)).getSoftDownUrl(),
                ((DevMoreInfo) list.get(position)).getSoftPackageName(),
                ((DevMoreInfo) list.get(position)).getSoftID(),
                String.valueOf(((DevMoreInfo) list.get(position)).getSoftScore()),
                ((DevMoreInfo) list.get(position)).getSignType(),
                ((DevMoreInfo) list.get(position)).getSignMark(),
                ((DevMoreInfo) list.get(position)).getSignId(),
                ((DevMoreInfo) list.get(position)).getSignMess(),
                ((DevMoreInfo) list.get(position)).getSignStatus()).execute();
    }
}
