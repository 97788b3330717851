/*
 * Loads a list of recommended apps from the server on a background thread and can show them in a
 * list dialog. One instance acts as the loader. doInBackground builds the request URL and fetches
 * the reply. analysisInfoJson turns each entry of the reply's "data" object into a new DevMoreInfo
 * that only holds fields, keeping at most dateLength entries. The filled list goes to
 * DevInstance.listenerManager. If useNormalScreen(true) was set before the task finished,
 * onPostExecute also opens a ListView dialog backed by the inner GEInfoListAdapter.
 */
package cn.melvono.vip.feng.ui.info;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.utils.ApiRequest;
import cn.melvono.vip.feng.utils.DisplayUtil;
import cn.melvono.vip.feng.utils.DrawableUtil;
import cn.melvono.vip.feng.utils.GlobalConfig;
import cn.melvono.vip.feng.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Raw AsyncTask type: the Object-typed overrides further down forward to the Boolean and Void
 * overloads, so the framework's calls reach the typed code.
 */
public class DevMoreInfo extends AsyncTask
{
    /**
     * A reply equal to this text is treated like an empty reply and makes parsing fail.
     */
    private String GEERROR = "Null";
    private int softID;
    private String softName;
    private Bitmap softIcon;
    private String softDownUrl;
    private String softComment;
    private int softScore;
    private String softPackageName;

    private int signMark;
    private String signMess;
    private String signId;
    private int signStatus;

    private int signType;
    /**
     * Read in onPostExecute: a successful load opens the list dialog only when this is true, and
     * useNormalScreen sets it.
     */
    private boolean useNormalScreen = false;
    /**
     * Guards doInBackground so a request is sent only when no load is marked as begun;
     * analysisInfoJson clears it only after adding the last kept entry.
     */
    private boolean isLoadInfoBegin = false;
    Context context;
    DisplayUtil displayUtil = DisplayUtil.getInstance();
    DrawableUtil imageUtil;
    /**
     * Points back to this instance so useNormalScreen can return it for chaining.
     */
    private DevMoreInfo geSysInfo = null;
    /**
     * Upper bound on how many entries analysisInfoJson keeps; the constructor clamps it to 0 or
     * more, but setDateLength does not.
     */
    private int dateLength;
    /**
     * Entries from the latest parse; the same list object is passed to the listener and to
     * showListScreen.
     */
    private List loadInfos;
    /**
     * Logs only while DevInstance.isDevOpenTest is true.
     */
    private void log(String log)
    {
        if (DevInstance.isDevOpenTest)
        {
            Logger.debug("GEDumutiple", log);
        }
    }

    /**
     * Used both for the loader and for each parsed entry. The DrawableUtil instance must exist
     * before setSoftIcon runs, because that method loads the bitmap through it.
     */
    public DevMoreInfo(Context context, int dateLength)
    {
        this.context = context;
        geSysInfo = this;
        softID = 0;
        softName = null;
        softIcon = null;
        softDownUrl = null;
        softComment = null;
        softScore = 0;
        softPackageName = null;

        useNormalScreen = false;
        isLoadInfoBegin = false;
        // Zero or negative becomes 0, e.g. -3 gives 0, and analysisInfoJson then keeps no entries.
        if(dateLength <= 0)
        {
            this.dateLength = 0;
        }
        else
        {
            this.dateLength = dateLength;
        }
        loadInfos = new ArrayList();

        imageUtil = DrawableUtil.getInstance();
    }

    /**
     * Runs on the worker thread, so the network request and the bitmap loading done by setSoftIcon
     * during parsing happen off the UI thread. It returns false without any request when a load is
     * already marked as begun.
     */
    protected Boolean doInBackground(Void... params)
    {
        String requestUrlParams;
        String content;
        boolean isAnalysisOk = false;
        if(!isLoadInfoBegin)
        {
            isLoadInfoBegin = true;
            // The base URL for DevInstance.DEVUID, the more-info path and the shared query string
            // are joined as they are, with no separator added here.
            requestUrlParams = new StringBuilder()
                .append(new ApiRequest().getBaseUrl(DevInstance.DEVUID))
                .append(new ApiRequest().getMoreInfoPath())
                .append(GlobalConfig.queryParams).toString();
            content = new ApiRequest().request(context, requestUrlParams, null, null);
            isAnalysisOk = analysisInfoJson(content);
        }
        return  isAnalysisOk;
    }
    /**
     * Returns true only when status is 1 and every kept entry parses. Any exception, such as a
     * missing key in one entry, makes it return false. Entries added before the failure stay in
     * loadInfos, but the listener is not called.
     */
    private boolean analysisInfoJson(String content)
    {
        JSONObject json;
        boolean isSuc = false;
        int status;
        try
        {
            log("content:" + content);
            // A null reply, the failure marker and whitespace-only text all end in the catch
            // block.
            if (content == null || content.equals(GEERROR) ||
                content.trim().length() <= 0)
            {
                throw new Exception("服务器返回数据为空 content:" + content);
            }
            json = new JSONObject(content);

            status = json.getInt("status");
            log("status:" + status);
            // Any status other than 1 ends the parse with false.
            if (status != 1)
            {
                throw new Exception("这批应用都被下载完 status:" + status);
            }
            else
            {

                    // Clearing first makes each successful-status parse replace the previous list
                    // rather than extend it.
                    loadInfos.clear();
                    // "data" is an object keyed by the strings "1", "2", and so on, not an array;
                    // keys are read in numeric order.
                    JSONObject data = new JSONObject(json.getString("data"));
                    int index = data.length();
                    // Example: with 8 keys in data and dateLength 5, index becomes 5 and keys "1"
                    // to "5" are read. With dateLength 0 the loop never runs, so the listener is
                    // not called and the flag stays set.
                    if(index > this.dateLength)
                    {
                        index = this.dateLength;
                    }
                    for(int i = 1; i <= index; i++)
                    {
                        // Keys must run without gaps from 1. For example, keys "1" and "3" give
                        // index 2, and getString("2") throws, which fails the whole parse.
                        JSONObject jo = new JSONObject(data.getString(String.valueOf(i)));

                        // Each entry is a new instance built with the same context and cap, used
                        // only to carry fields and its loaded icon.
                        DevMoreInfo info = new DevMoreInfo(context,this.dateLength);
                        info.setSoftID(jo.getInt("appid"));
                        info.setSoftName(jo.getString("title"));
                        info.setSoftDownUrl(jo.getString("download"));
                        info.setSoftComment(jo.getString("recommend"));
                        info.setSoftPackageName(jo.getString("packagename"));
                        // The icon bitmap is loaded before this call returns, here on the worker
                        // thread.
                        info.setSoftIcon(jo.getString("logo"));

                        // Optional sign fields fall back when absent: signcontrol 0, signmark 3,
                        // empty id and message, and signstatus 0.
                        int signcontrol = jo.has("signcontrol") ? jo.getInt("signcontrol"):0;
                        int signmark = jo.has("signmark") ? jo.getInt("signmark"):3;
                        String signid = jo.has("signid") ? jo.getString("signid"):"";
                        String signmsg = jo.has("signmsg") ? jo.getString("signmsg"):"";
                        int signstatus = jo.has("signstatus") ? jo.getInt("signstatus"):0;

                        info.setSignId(signid);
                        info.setSignMess(signmsg);
                        info.setSignMark(signmark);
                        info.setSignType(signcontrol);
                        info.setSignStatus(signstatus);
                        loadInfos.add(info);
                        // The listener gets the whole list once, after the last kept entry, and
                        // the begun flag is cleared at the same point so another load may start.
                        if(i == index)
                        {
                            DevInstance.listenerManager.notifyInfoLoaded(loadInfos);
                            isLoadInfoBegin = false;
                        }
                    }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log("analysisJsonException");
            isSuc = false;
            return isSuc;
        }
        return true;
    }


    /**
     * Entry point the framework calls with erased types; forwards to the typed overload.
     */
    @Override
    protected Object doInBackground(Object... params)
    {
        return doInBackground(new Void[0]);
    }

    public String getSignId()
    {
        return signId;
    }

    public int getSignMark()
    {
        return signMark;
    }

    public String getSignMess()
    {
        return signMess;
    }

    public int getSignStatus()
    {
        return signStatus;
    }

    public int getSignType()
    {
        return signType;
    }

    public String getSoftComment()
    {
        return softComment;
    }

    public String getSoftDownUrl()
    {
        return softDownUrl;
    }

    public int getSoftID()
    {
        return softID;
    }

    public Bitmap getSoftIcon()
    {
        return softIcon != null ? softIcon : null;
    }


    public String getSoftName()
    {
        return softName;
    }

    public String getSoftPackageName()
    {
        return softPackageName;
    }

    public int getSoftScore()
    {
        return softScore;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    /**
     * Runs on the UI thread; any exception while building the dialog is printed, not rethrown.
     */
    protected void onPostExecute(Boolean result)
    {
        if (result)
        {
            if (useNormalScreen)
            {
                try
                {
                    showListScreen(loadInfos);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Casts back to Boolean; the typed doInBackground always returns one, so the cast holds.
     */
    @Override
    protected void onPostExecute(Object result)
    {
        onPostExecute((Boolean)result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * Forwards erased progress values to the typed overload.
     */
    @Override
    protected void onProgressUpdate(Object... values)
    {
        onProgressUpdate((Void[])values);
    }

    protected void onProgressUpdate(Void... values)
    {
        super.onProgressUpdate(values);
    }

    /**
     * Unlike the constructor, this stores negative values unchanged. The parse still keeps nothing
     * then, because index becomes negative and the loop never reaches 1.
     */
    public void setDateLength(int dateLength)
    {
        this.dateLength = dateLength;
    }

    public void setSignId(String signId)
    {
        this.signId = signId;
    }

    public void setSignMark(int signMark)
    {
        this.signMark = signMark;
    }

    public void setSignMess(String signMess)
    {
        this.signMess = signMess;
    }

    public void setSignStatus(int sign)
    {
        this.signStatus = sign;
    }

    public void setSignType(int sign)
    {
        this.signType = sign;
    }

    public String setSoftComment(String softComment)
    {
        this.softComment = softComment;
        return softComment;
    }

    public String setSoftDownUrl(String softDownUrl)
    {
        this.softDownUrl = softDownUrl;
        return softDownUrl;
    }

    public int setSoftID(int softID)
    {
        this.softID = softID;
        return softID;
    }

    /**
     * Takes the icon address, stores the loaded Bitmap and returns the address string it was
     * given.
     */
    public String setSoftIcon(String softIcon)
    {
        this.softIcon = imageUtil.loadBitmap(null, null, softIcon);
        return softIcon;
    }

    public String setSoftName(String softName)
    {
        this.softName = softName;
        return softName;
    }

    public String setSoftPackageName(String softPackageName)
    {
        this.softPackageName = softPackageName;
        return softPackageName;
    }

    public int setSoftScore(int softScore)
    {
        this.softScore = softScore;
        return softScore;
    }

    /**
     * Nothing is shown for a null or empty list. Otherwise the list fills an AlertDialog that
     * touches outside it do not close, and item clicks go to DevMoreInfoItemClickListener.
     */
    public void showListScreen(List gInfoList)
    {
        Drawable listBgDrawable = imageUtil.loadDrawable(context, "ge_info_bg.9.png", null);
        ListView geUList = new ListView(context);
        geUList.setBackgroundDrawable(listBgDrawable);
        LinearLayout.LayoutParams uListParam =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                          LinearLayout.LayoutParams.WRAP_CONTENT);
        geUList.setLayoutParams(uListParam);
        // No divider and a transparent cache hint let the nine-patch background show through while
        // the list scrolls.
        geUList.setDividerHeight(0);
        geUList.setCacheColorHint(0);

        if (gInfoList != null && gInfoList.size() > 0)
        {
            DevMoreInfo.GEInfoListAdapter infoListAdapter = new DevMoreInfo.GEInfoListAdapter(
                context, gInfoList);
            geUList.setAdapter(infoListAdapter);
            geUList.setOnItemClickListener(new DevMoreInfoItemClickListener(this,gInfoList));
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            // Zero spacing puts the list directly against the dialog's content edges.
            alertDialog.setView(geUList, 0, 0, 0, 0);
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.show();
        }
    }

    /**
     * Returns this same instance, e.g. new DevMoreInfo(ctx, 10).useNormalScreen(true).execute().
     */
    public DevMoreInfo useNormalScreen(boolean b)
    {
        useNormalScreen = b;
        return geSysInfo;
    }

    /**
     * Inner (non-static) class so rows can use the outer instance's displayUtil and imageUtil;
     * every list item is a DevMoreInfo entry.
     */
    public class GEInfoListAdapter extends BaseAdapter
    {
        Context context = null;
        private List geInfoList = null;

        public GEInfoListAdapter(Context context, List info)
        {
            this.context = context;
            this.geInfoList = info;
        }

        public int getCount()
        {
            return geInfoList.size();
        }

        public Object getItem(int position)
        {
            return geInfoList.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Builds a new row on each call without reusing convertView. The row is a RelativeLayout
         * holding a horizontal bar with the icon, then the name above the comment.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {

            DevMoreInfo geSoftItem = (DevMoreInfo)geInfoList.get(position);
            // The 7dp margin, 5dp padding and 48dp icon size are converted to pixels for the
            // screen density.
            int margin = displayUtil.dip2px(context, 7);
            int padding = displayUtil.dip2px(context, 5);
            int iconWidth = displayUtil.dip2px(context, 48);

            RelativeLayout infoItemV = new RelativeLayout(context);
            infoItemV.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));

            LinearLayout infoLL = new LinearLayout(context);
            infoLL.setOrientation(LinearLayout.HORIZONTAL);  

            Drawable unpressedDrawable = imageUtil.loadDrawable(context, "ge_list_bg_unpressed.9.png", null);
            Drawable pressedDrawable = imageUtil.loadDrawable(context, "ge_list_bg_pressed.9.png", null);
            // The pressed and unpressed nine-patches are combined into one state drawable, so the
            // bar highlights while touched.
            StateListDrawable bgDrawableState = imageUtil.createStateDrawable(pressedDrawable, unpressedDrawable);
            infoLL.setBackgroundDrawable(bgDrawableState);

            RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            infoParams.setMargins(margin, margin, margin, margin);
            infoLL.setLayoutParams(infoParams);

            ImageView softIconImV = new ImageView(this.context);

            softIconImV.setScaleType(ImageView.ScaleType.FIT_CENTER);
            softIconImV.setContentDescription("示例公司"); 
            // The icon is set as the background rather than the image, so it fills the 48dp
            // square.
            softIconImV.setBackgroundDrawable(new BitmapDrawable(geSoftItem.getSoftIcon()));
            LinearLayout.LayoutParams softIconVParams = new LinearLayout.LayoutParams(
                iconWidth,iconWidth);
            softIconVParams.leftMargin = displayUtil.dip2px(context ,8);
            softIconVParams.gravity = Gravity.CENTER_VERTICAL;
                    
            infoLL.addView(softIconImV,softIconVParams);
 
            LinearLayout nameCommentLL = new LinearLayout(context);
            nameCommentLL.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams commentParams =
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            commentParams.setMargins(padding, padding, 0, 0);
            // The name and comment column sits right of the icon, offset 5dp left and top.
            infoLL.addView(nameCommentLL,commentParams);

            TextView softNameV = new TextView(context);
            softNameV.setSingleLine(true);
            softNameV.setText(geSoftItem.getSoftName());
            softNameV.setTextSize(17);
            softNameV.setTextColor (Color.BLACK);
            softNameV.setLayoutParams
                (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            nameCommentLL.addView(softNameV);

            TextView commentTV = new TextView(context);
            commentTV.setText(geSoftItem.getSoftComment());
            commentTV.setTextColor (Color.BLACK);
            commentTV.setSingleLine(true);
            commentTV.setPadding(0, displayUtil.dip2px(context,2), 0, 0);
            commentTV.setLayoutParams(
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            nameCommentLL.addView(commentTV);

            infoItemV.addView(infoLL);

            // Clicks are handled on the inner bar by DevMoreInfoClickListener, which gets the
            // adapter and this row's entry.
            infoLL.setFocusable(false);
            infoLL.setOnClickListener(new DevMoreInfoClickListener(this,geSoftItem));
            return infoItemV;
        }
    }

}
