/*
 * Applies list and score-display updates that other threads send as Messages to the shared DevFuns
 * state. The what field picks the action, arg1 gives the group index, and obj carries a
 * WallAppInfo where the action needs one. The Handler is created without a Looper argument, so
 * messages are handled on the looper of the thread that created it, and view and list changes
 * happen there. Cases 3, 4 and 6 change a group's child list and start an IconLoaderThread for the
 * entry, and case 5 copies an icon onto matching entries.
 */
package cn.melvono.vip.feng.ui.scorewall;

import android.os.Message;
import android.view.View;

import cn.melvono.vip.feng.ad.WallAppInfo;

import java.util.List;

/**
 * 在异步任务中用来更新列表界面
 */
class ScoreWallHandler extends android.os.Handler
{
    ScoreWallHandler(DevFuns devFuns)
    {
        this.funs = devFuns;
    }

    @Override
    public void handleMessage(Message aMessage)
    {

        // arg1 is read for every message but used only by cases 3 to 6; there it must be a valid
        // index into childLists, or get(group) throws IndexOutOfBoundsException.
        int group = aMessage.arg1;
        // Codes outside 0 to 8 match no case and are ignored.
        switch (aMessage.what)
        {
            case 0:
                // firstLoad is cleared before the null check, so if listView or adapter was null
                // on the first message 0, a later message 0 does not attach the adapter.
                if (this.funs.firstLoad)
                {
                    this.funs.firstLoad = false;
                    if (this.funs.listView != null && this.funs.adapter != null)
                    {
                        this.funs.listView.setAdapter(this.funs.adapter);

                        if (this.funs.groupNames != null && this.funs.groupNames.size() > 0)
                        {
                            // Expands groups 0 to groupNames.size()-1; with three names, groups 0,
                            // 1 and 2 open, so groupNames should match the adapter's group count.
                            for (int i = 0; i < this.funs.groupNames.size(); i++)
                            {
                                this.funs.listView.expandGroup(i);
                            }
                        }
                    }
                }
                
                // Runs on every message 0, not only the first, so sending 0 again redraws the
                // list.
                if (this.funs.adapter != null)
                {
                    this.funs.adapter.notifyDataSetChanged();
                }
                break;

            case 1:
                if (this.funs.loadingView != null)
                {
                    this.funs.loadingView.setVisibility(View.GONE);
                }
                break;

            case 2:
                if (this.funs.loadingView != null)
                {
                    this.funs.loadingView.setVisibility(View.VISIBLE);
                }
                break;

            // Appends the entry to the end of group arg1; for example what=3 with arg1=1 adds it
            // after the last item of group 1. This case does not redraw the list; a later message
            // such as 0 or 7 does.
            case 3:
                if (this.funs.childLists != null)
                {
                    WallAppInfo wallAppInfo = (WallAppInfo) aMessage.obj;
                    this.funs.childLists.get(group).add(wallAppInfo);

                    new IconLoaderThread(this.funs, wallAppInfo, group)
                    .start();
                }
                break;

            // Same as case 3, but inserts at index 0 so the entry shows first in its group.
            case 4:
                if (this.funs.childLists != null)
                {
                    WallAppInfo wallAppInfo = (WallAppInfo) aMessage.obj;
                    this.funs.childLists.get(group).add(0, wallAppInfo);

                    new IconLoaderThread(this.funs, wallAppInfo, group)
                    .start();
                }
                break;

            // Copies the incoming icon onto every entry of group arg1 whose package name equals
            // the message's. Entries with a null or empty package name are skipped, and an empty
            // group goes straight to notifyUpdate(0).
            case 5:
                if (this.funs.childLists != null)
                {
                    WallAppInfo wallAppInfo = (WallAppInfo) aMessage.obj;
                    for (int i = 0; i < this.funs.childLists.get(group).size(); i++)
                    {
                        String packageName = this.funs.childLists.get(group).get(i)
                                .getPackageName();
                        if (this.funs.childLists.get(group).size() > 0)
                        {
                            if (packageName != null)
                            {
                                if (packageName.length() > 0)
                                {
                                    if (packageName.equals(wallAppInfo.getPackageName()))
                                    {
                                        this.funs.childLists
                                                .get(group).get(i).setIcon(wallAppInfo.getIcon());
                                    }
                                }
                            }
                        }
                    }

                    this.funs.notifyUpdate(0);
                }
                break;

            // Replaces the whole group with this single entry, then redraws.
            case 6:
                if (this.funs.childLists != null)
                {
                    WallAppInfo wallAppInfo = (WallAppInfo) aMessage.obj;
                    this.funs.childLists.get(group).clear();
                    this.funs.childLists.get(group).add(0, wallAppInfo);

                    new IconLoaderThread(this.funs, wallAppInfo, group)
                    .start();
                }
                
                if (this.funs.adapter != null)
                {
                    this.funs.adapter.notifyDataSetChanged();
                }
                break;

            case 7:
                if (this.funs.adapter != null)
                {
                    this.funs.adapter.notifyDataSetChanged();
                }
                break;
            // Skipped when no score view is set; otherwise the view shows scoreManager's current
            // score as text.
            case 8:
                if (this.funs.scoreView == null)
                    break;
                
                this.funs.scoreView.setText(String.valueOf(this.funs.scoreManager.getScore(this.funs.context)));
                break;
        }
    }

    final DevFuns funs;

}
