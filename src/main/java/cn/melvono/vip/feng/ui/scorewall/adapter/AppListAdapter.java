/*
 * Feeds an ExpandableListView from a list of group names and a parallel list of per-group
 * WallAppInfo lists. Both lists are kept by reference, so changes their owner makes appear after
 * notifyDataSetChanged. Each child is drawn either as a separator row, for app id -1, or as an app
 * row whose button and text depend on download state, sign type, sign mark and reward flag. Clicks
 * on a row or its button go through the listener classes to handleAppAction, which launches an
 * installed app or starts one of two registration tasks for one that is not installed.
 */
package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.melvono.vip.feng.ad.WallAppInfo;
import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.utils.AppRegisterTask;
import cn.melvono.vip.feng.utils.AppRegistrationTask;
import cn.melvono.vip.feng.utils.DisplayUtil;
import cn.melvono.vip.feng.utils.DrawableUtil;
import cn.melvono.vip.feng.utils.Logger;
import cn.melvono.vip.feng.utils.ScoreConfig;

import java.util.List;

public class AppListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Package-visible so the holder and runnable classes can read these directly.
	 */
	Context context = null;
	DrawableUtil resourceHelper = null;
	DisplayUtil densityHelper = null;
	private List<String> groups = null;
	/**
	 * children.get(g) must exist for each g below groups.size(), because group and child counts
	 * are read from the two lists separately.
	 */
	private List<List<WallAppInfo>> children = null;

	public AppListAdapter(Context context, List<String> appGroups, List<List<WallAppInfo>> appChildren)
	{
		this.context = context;
		this.resourceHelper = DrawableUtil.getInstance();
		this.groups = appGroups;
		this.children = appChildren;
		this.densityHelper = DisplayUtil.getInstance();
	}

	/**
	 * 处理应用动作
	 * 此处判断了签到标识的值，依此不同的标识值进入不同的继续代码区间
	 * @param app   应用对象
	 */
	void handleAppAction(WallAppInfo app) {
		// An installed app is launched in every case; the sign state only decides whether the
		// toast and the installed-list update happen first.
		if (isInstalled(app)) {
			Logger.log("此软件已安装，直接进入");
			try {
				// Sign type 1 with mark 1, or any type with mark 4, posts the delayed-reward toast
				// to DevInstance.uiHandler and records the app on a background thread. Sign type 0
				// with mark 1 only launches the app.
				if (((app.getSignType() == 1) && (app.getSignMark() == 1))
						|| (app.getSignMark() == 4)) {
					DevInstance.uiHandler.post(new DelayToastRunnable(this, app));
					new Thread(new AddInstalledAppRunnable(this, app)).start();
				} else {
					Logger.log("此软件还不到签到时间，不去服务器请求");
				}
				Intent launchIntent = this.context.getPackageManager()
						.getLaunchIntentForPackage(app.getPackageName());
				// Any exception from looking up or starting the launch intent is printed and
				// dropped, not rethrown.
				this.context.startActivity(launchIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Set before the sign checks, so it is set even when neither task starts.
			DevInstance.isDevIntegraWallOrNormalGE = 1;
			// Sign type 1 with any mark except 2 goes to AppRegistrationTask, and mark 2 with any
			// type goes to AppRegisterTask. Any other pair, such as type 0 with mark 3, starts no
			// task.
			if ((app.getSignType() == 1) && (app.getSignMark() != 2)) {
				Logger.logWithTag("DevWallExpand", "signId:" + app.getSignMark());
				new AppRegistrationTask(this.context,
						app.getAppName(), app
								.getDescription(), app.getDownloadUrl(),
						app.getIcon(),
						app.getPackageName(), app.getAppId(), app.getScore(),
						app.getSignType(), app.getSignMark(),
						app.getSignAppFlag(), app.getSignMess(), app.getRewardFlag()).register();
			} else if (app.getSignMark() == 2) {
				new AppRegisterTask(this.context,
						app.getIcon(), app.getAppName(),
						app.getDescription(), app.getDownloadUrl(), app.getPackageName(), app
								.getAppId(), app.getScore(), app
								.getSignType(), app.getSignMark(), app
								.getSignAppFlag(), app.getSignMess(), app
								.getRewardFlag())
						.execute();
			}
		}
	}
	
	/**
	 * 判断应用是否已经安装
	 * @param app   应用对象
	 * @return  true--安装完成，false--未安装
	 */
	private boolean isInstalled(WallAppInfo app) {
        // Lists every installed package and compares names ignoring case. The loop does not stop
        // at a match, and a null package name on the app never matches, so such an app reads as
        // not installed.
        boolean installed = false;
        //获取所有已安装包信息
        List<PackageInfo> packages = this.context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        //应用包遍历，看看指定应用的包是否在已经安装列表中
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase(app.getPackageName())) {
                installed = true;
            }
        }
        return installed;
    }
	
	/**
	 * 获取指定分组中指定应用的具体对象
	 * @param groupPosition     分组位置号
	 * @param childPosition     应用组中应用对象的位置号
	 * @return  应用对象
	 */
	public WallAppInfo getChildApp(int groupPosition, int childPosition)
	{
		return this.children.get(groupPosition).get(childPosition);
	}

	/**
	 * 获取组名
	 * @param groupPosition     位置号
	 * @return  组名
	 */
	public String getGroupName(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return getChildApp(groupPosition, childPosition);
	}
    
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		SeparatorHolder separatorHolder = null;
		WallAppInfo app = this.children.get(groupPosition).get(childPosition);
		// id为-1的项是分割栏目
		if (app.getAppId() == -1) {
			// 分割栏目总是新建，显示其提示文字
			separatorHolder = new SeparatorHolder(this, this.context);
			// The separator view is tagged with its holder so that a recycled convertView can be
			// recognised as a separator in the branch below.
			view = separatorHolder.container;
			view.setTag(separatorHolder);
			separatorHolder.titleView.setText(app.getDescription());
		} else {
			AppItemHolder holder = null;
            /*
                没有可重用的View时新建应用栏目
             */
			if (convertView == null) {
				holder = new AppItemHolder(this,this.context);
				view = holder.rootLayout;
				view.setTag(holder);
			}
            /*
                可重用的View是分割栏目时不能用，同样新建应用栏目
             */
            else if (convertView.getTag() instanceof SeparatorHolder) {
				holder = new AppItemHolder(this,this.context);
				view = holder.rootLayout;
				view.setTag(holder);
			} else {
                /*
                    重用时走这里
                 */
				view = convertView;
				// Any tag that is not a SeparatorHolder is taken to be an AppItemHolder.
				holder = (AppItemHolder) view.getTag();
			}
			
			/*
			    设置图标
			 */
			holder.iconView.setBackgroundDrawable(this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
			// The default app icon sits behind as background. The image is cleared when there is
			// no bitmap, so a recycled row does not keep the previous app's icon.
			if (app.getIcon() != null) {
				holder.iconView.setImageBitmap(app
						.getIcon());
			} else {
				holder.iconView.setImageDrawable(null);
			}
			
			/*
			    显示应用名称
			 */
			holder.titleView.setText(app.getAppName());
			holder.rewardView.setVisibility(View.GONE);
			// The score shown is the app's score times the configured rate, truncated by the int
			// cast; for example, rate 1.5 and score 3 give 4.
			int score = (int) (ScoreConfig.getInstance(this.context)
					.getScoreRate(this.context) *
					Integer.valueOf(app.getScore()).intValue());

			String scoreName = ScoreConfig.getInstance(this.context)
					.getScoreName(this.context);
            // 根据签到类型和标识设置按钮文字和内容简介
			holder.actionButton.setText("");
			holder.subtitleView.setText("");
			// This test is separate from the else-if chain below. A downloaded type-0 mark-3 app
			// matches none of the chain's cases, so this block alone sets its row.
			if ((app.isDownloaded()) && (app.getSignType() == 0) && (app.getSignMark() == 3)) {
				holder.actionButton.setText("已安装");
				holder.subtitleView.setText(app
						.getDescription());
				holder.subtitleView.setMaxEms(14);
				holder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
			}
			if ((app.isDownloaded()) && (app.getSignType() == 0) && (app.getSignMark() == 4)) {
				holder.actionButton.setText("已安装");
				String content = "<font color=#F12222>重新运行可赠送"
						+ score + "</font>个" + scoreName;
				holder.subtitleView.setText(Html
						.fromHtml(content));
				holder.subtitleView.setMaxEms(14);
				holder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
			} else if ((!app.isDownloaded()) && (app.getSignType() == 0)
					&& (app.getSignMark() == 3)) {
				holder.actionButton.setText("已安装");
				holder.subtitleView.setText(app
						.getDescription());
				holder.subtitleView.setMaxEms(14);
				holder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
			} else if ((!app.isDownloaded()) && (app.getSignType() == 0) && (app.getSignMark() == 4)) {
				holder.actionButton.setText("已安装");
				String content = "<font color=#F12222>重新运行可赠送"
						+ score + "</font>个" + scoreName;
				holder.subtitleView.setText(Html
						.fromHtml(content));
				holder.subtitleView.setMaxEms(14);
				holder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
			} else if ((!app.isDownloaded()) && ((app.getSignType() == 0) || (app.getSignType() == 1))
					&& (app.getSignMark() == 2)) {
				// The result of Html.fromHtml is joined as plain text, so markup in the action
				// text is dropped rather than styled.
				String buttonText = Html.fromHtml(app.getActionText()) + "送"
						+ score + scoreName;
				holder.actionButton.setText(buttonText);
				holder.subtitleView.setText(app
						.getDescription());
				holder.subtitleView.setMaxEms(14);
				holder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
			} else if ((app.isDownloaded()) && (app.getSignType() == 1)
					&& ((app.getSignMark() == 1) || (app.getSignMark() == 0))
					&& (app.getRewardFlag() == 1)) {
				holder.actionButton.setText("打开");
				holder.subtitleView.setText("已安装");
				holder.rewardView
						.setVisibility(View.VISIBLE);
				// Keeps signMess up to and including its first 送, then adds the coloured score.
				// With no 送, indexOf gives -1, end is 0 and the prefix is empty.
				int end = app.getSignMess().indexOf("送") + 1;
				String prefix = app.getSignMess().substring(0, end);
				String rewardText = prefix + "<font color=#F12222>"
						+ score + "</font>个" + scoreName;
				holder.rewardView.setText(Html
						.fromHtml(rewardText));
			} else if ((!app.isDownloaded()) && (app.getSignType() == 1)
					&& ((app.getSignMark() == 1) || (app.getSignMark() == 0))
					&& (app.getRewardFlag() == 1)) {
				holder.actionButton.setText("重新下载");
				holder.subtitleView.setText("");
				holder.rewardView
						.setVisibility(View.VISIBLE);

				int end = app.getSignMess().indexOf("送") + 1;
				String prefix = app.getSignMess().substring(0, end);
				String rewardText = prefix + "<font color=#F12222>"
						+ score + "</font>个" + scoreName;
				holder.rewardView.setText(Html
						.fromHtml(rewardText));
			}

			/*
			    点击“送XXX”事件
			 */
			holder.actionButton
					.setOnClickListener(new ButtonClickListener(this,
							groupPosition, app));

			// The listeners set just above are rebuilt on every bind so they carry this row's app
			// and group position, because holders and views are reused across positions.
			holder.actionButton.setFocusable(false);
			holder.innerLayout.setFocusable(false);

            /*
                每一应用对象内容的点击事件添加
             */
			holder.innerLayout
					.setOnClickListener(new ItemClickListener(this,
							groupPosition, app));
		}

		return view;
	}

	public int getChildrenCount(int groupPosition) {
		return this.children.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return getGroupName(groupPosition);
	}

	public int getGroupCount() {
		return this.groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHeaderHolder holder = null;
		View view = null;
        
		if (convertView == null) {
			holder = new GroupHeaderHolder(this, this.context);
			view = holder.rootLayout;
			view.setVisibility(View.VISIBLE);
			view.setTag(holder);
		} else {
			/*
			        重用保存在View.tag属性中的GroupHeaderHolder对象
			 */
			view = convertView;
			// Assumes every recycled group view came from this method and carries a
			// GroupHeaderHolder tag.
			holder = (GroupHeaderHolder) view.getTag();
		}
		
		/*
		    根据展开状态设置箭头图片
		 */
		if (isExpanded) {
			holder.arrowView
					.setImageBitmap(this.resourceHelper.loadBitmap(this.context,
							"ge_group_down.png", null));
		} else {
			holder.arrowView
					.setImageBitmap(this.resourceHelper.loadBitmap(this.context,
							"ge_group_up.png", null));
		}

		holder.titleView.setText(getGroupName(groupPosition));

		return view;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
