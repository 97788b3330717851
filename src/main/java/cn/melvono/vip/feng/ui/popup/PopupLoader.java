/*
 * Fetches popup ad entries in the background and shows them one at a time in a dialog. One
 * instance is the loader. doInBackground calls fetchPopData, and parseAppList appends one new
 * PopupLoader per server entry to the synchronized popQueue; those entries only hold data.
 * showPopup displays the head of the queue. The image click goes to PopupConfirmListener and the
 * close button to PopupCloseListener, and both dismiss the dialog and call removeFirstPop.
 * onPostExecute passes the result to onLoaded, which is empty here and can be overridden.
 */
package cn.melvono.vip.feng.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.utils.ApiRequest;
import cn.melvono.vip.feng.utils.DisplayUtil;
import cn.melvono.vip.feng.utils.DrawableUtil;
import cn.melvono.vip.feng.utils.GlobalConfig;
import cn.melvono.vip.feng.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PopupLoader extends AsyncTask<Void, Void, Boolean>
{
    /**
     * Package-visible so both listeners can dismiss it; showPopup replaces it with each dialog it
     * shows.
     */
    Dialog dialog;
     
    private Context context;
    private int     softId;
    private String  softName;
    private String  downloadUrl;
    private String  softExtra;
    /**
     * Bitmaps added by addImage and addLogo; getImage and getLogo read only the first element.
     */
    private List    imageList;      
    private List    logoList;

    private String  softPackageName;
    private int     score;
    private String  softComment;

    private int     signMark;
    private String  signMess;
    private String  signId;
    /**
     * -1 means unset; entries from parseAppList always get a value, defaulting to 0.
     */
    private int     signStatus = -1;
    public int getSignStatus()
    {
        return signStatus;
    }
 
    private int signType  = -1;
     
    /**
     * Wrapped with Collections.synchronizedList because parseAppList fills it on the worker thread
     * while show and removeFirstPop are called from the caller's thread.
     */
    private List popQueue;

    /**
     * A reply equal to this text counts as empty and fails parsing.
     */
    private String nullMarker = "Null";

    public PopupLoader(Context context)
    {
        this.context = context;
        softId=0;
        score=0;
        softName = null;
        downloadUrl = null;
        softExtra = null;
        imageList = new ArrayList();
        logoList = new ArrayList();
     
        softPackageName = null;
        softComment = null;
       
        signId = null;
        signMess = null;
        signMark = -1;
        signType = -1;
        signStatus = -1;

        popQueue = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Shows only the head entry and does nothing on an empty queue. The head stays queued until a
     * listener removes it, or until the no-image branch below drops it.
     */
    private void showPopup(final Context context)
    {
        DrawableUtil imageUtil = DrawableUtil.getInstance();
        DisplayUtil displayUtil = DisplayUtil.getInstance();
			
        if (popQueue.size()>0)
        {
            final PopupLoader app = (PopupLoader)popQueue.get(0);
				
            Bitmap image = app.getImage();
  
            RelativeLayout contentview = new RelativeLayout(context);
            // Dialog width is the popup bitmap's pixel width, so a 600px image gives a 600px-wide
            // content area; height wraps the content.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(image == null ? 0 : image.getWidth(),
                                                                                 RelativeLayout.LayoutParams.WRAP_CONTENT);
           
            ImageView popImage  = new ImageView(context);
            popImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            popImage.setImageBitmap(image);

            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                                                                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentview.addView(popImage,btnParams);

       
            ImageView closeImage = new ImageView(context);
            closeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            closeImage.setImageBitmap (imageUtil.loadBitmap(this.context, "ge_close_pop.png",null));
            closeImage.setPadding(displayUtil.dip2px(context,10), 0, 0, displayUtil.dip2px(context,10));
           
            RelativeLayout.LayoutParams closeImageParams = new RelativeLayout.LayoutParams(
                                                                                           RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                           RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The close button is pinned to the right edge over the image, with 10dp of padding on
            // its left and bottom.
            closeImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentview.addView(closeImage,closeImageParams);

        
            // An entry whose image is null is removed rather than shown, and no dialog is created
            // for it on this call.
            if(image!=null)
            {
                // The dialog theme is looked up by the name "dialogstyle" among the app's style
                // resources.
                dialog = new Dialog(context, ApiRequest.getResourceId(context, "style", "dialogstyle"));
                dialog.addContentView(contentview, params);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            else
            {
                removeFirstPop();
            }
               

            // Both listeners get this loader for its dialog and queue; the confirm listener also
            // gets the head entry whose data it registers.
            popImage.setOnClickListener(new PopupConfirmListener(this, context,app));
            closeImage.setOnClickListener(new PopupCloseListener(this));
        }
    }

    /**
     * Runs on the worker thread. The URL is the base URL, the popup path and the shared query
     * string joined with no separator.
     */
    protected Boolean fetchPopData(Void... params)
    {
        StringBuilder url = new StringBuilder()
            .append(new ApiRequest().getBaseUrl(DevInstance.DEVUID))
            .append(new ApiRequest().getPopupPath())
            .append(GlobalConfig.queryParams);
        String requestUrl = url.toString();
        String content = new ApiRequest().request(this.context, requestUrl, null, null);
        return parseAppList(content);
    }
 
    /**
     * Returns true only when status is 1 and every entry parses; otherwise it logs the exception
     * and returns false. Entries added before a failure stay queued, and the queue is not cleared
     * before appending.
     */
    private boolean parseAppList(String content)
    {
        JSONObject json;
        boolean isSuc = false;
        int status;
        try
        {
            if (content.equals(this.nullMarker) || content == null ||
                content.trim().length() <= 0)
            {
                throw new Exception("服务器返回的字符串为空 >content:" + content);
            }
            json = new JSONObject(content);

            status = json.getInt("status");
            if (status != 1)
            {    
                throw new Exception("status:" + status + ",请检查网络或者插屏广告已被安装完。");
            }
            else
            {
                JSONObject data = new JSONObject(json.getString("data"));
                int length = data.length();
                // "data" is an object keyed "1" to "n". For example, keys "1", "2" and "4" give
                // length 3, getString("3") throws, and the parse returns false with two entries
                // queued.
                for(int i = 1; i <= length; i++)
                {
                    JSONObject jo = new JSONObject(data.getString(String.valueOf(i)));
                    PopupLoader popupLoader = new PopupLoader(context);

                    popupLoader.setSoftId(jo.getInt("appid"));
                    popupLoader.setSoftName(jo.getString("title"));
                    popupLoader.setDownloadUrl(jo.getString("download"));
                    popupLoader.setSoftPackageName(jo.getString("packagename"));
                    // The image and logo bitmaps are loaded here on the worker thread, one of each
                    // per entry.
                    popupLoader.addImage(jo.getString("appimage"));
     
                    popupLoader.addLogo(jo.getString("logo"));
     
                    popupLoader.setSoftComment(jo.getString("recommend"));
         
                    // Optional sign fields default to signcontrol 0, signmark 3, empty id and
                    // message, and signstatus 0.
                    int signcontrol = jo.has("signcontrol") ? jo.getInt("signcontrol"):0;
                    int signmark = jo.has("signmark") ? jo.getInt("signmark"):3;
                    String signid = jo.has("signid") ? jo.getString("signid"):"";
                    String signmsg = jo.has("signmsg") ? jo.getString("signmsg"):"";
                    int signstatus = jo.has("signstatus") ? jo.getInt("signstatus"):0;

                    popupLoader.setSignId(signid);
                    popupLoader.setSignMess(signmsg);
                    popupLoader.setSignMark(signmark);
                    popupLoader.setSignType(signcontrol);
                    popupLoader.setSignStatus(signstatus);
         
                    popQueue.add(popupLoader);
                }// end for
                isSuc = true;
            }// end else
        } catch (Exception e)
        {
            Logger.error("DevPop",e.toString());
        }
        return isSuc;
    }
 
    /**
     * Does nothing when the queue is null or empty; otherwise drops the head, which is the entry
     * showPopup displays.
     */
    final void removeFirstPop()
    {
        if(popQueue != null && popQueue.size() > 0)
        {
            popQueue.remove(0);
        }
    }
 
    public int getQueueSize()
    {
        return popQueue.size();
    }
 
    /**
     * The dialog is built with the context given here, while the close-button bitmap loads with
     * the constructor's context.
     */
    public void show(Context context)
    {
        showPopup(context);
    }

    public void setSoftId(int aId)
    {
        softId = aId;
    }
     
    public void setSoftName(String aName)
    {
        softName = aName;
    }

    public void addImage(String aPath)
    {
        imageList.add(DrawableUtil.getInstance().loadBitmap(null, null, aPath));
    }
     
   
     
    public void addLogo(String aPath)
    {
        logoList.add(DrawableUtil.getInstance().loadBitmap(null, null, aPath));
    }
   
    public void setSoftPackageName(String aPackage)
    {
        softPackageName = aPackage;
    }
   
    public void setSoftComment(String aComment)
    {
        softComment = aComment;
    }
     
    public int getSoftId()
    {
        return softId;
    }

    public String getSoftName()
    {
        return softName;
    }
   
    public String getDownloadUrl()
    {
        return downloadUrl;
    }
    public void setDownloadUrl(String aUrl)
    {
        downloadUrl = aUrl;
    }

    public int getScore()
    {
        return score;
    }
     
    /**
     * Entries built by parseAppList always have one element here, because addImage runs before the
     * entry is queued.
     */
    public Bitmap getImage()
    {
        return (Bitmap)imageList.get(0);
    }  
   
    public Bitmap getLogo()
    {
        return (Bitmap)logoList.get(0);
    }

    public String getSoftPackageName()
    {
        return softPackageName;
    }
   
    public String getSoftComment()
    {
        return softComment;
    }
    public void setSignId(String sign)
    {
        signId = sign;
    }
    public void setSignMess(String signm)  
    {
        signMess = signm;
    }
    public void setSignMark(int signm)
    {
        signMark = signm;
    }
    public void setSignType(int signt)
    {
        signType = signt;
    }
    public void setSignStatus(int signs)
    {
        signStatus = signs;
    }
   
    public int getSignType()
    {
        return signType;
    }

    public int getSignMark()
    {
        return signMark;
    }  

    public String getSignMess()
    {
        return signMess;
    }
       
    public String getSignId()
    {
        return signId;
    }
    public Dialog getDialog()
    {
        return dialog;
    }
    /**
     * Called from onPostExecute on the UI thread with the parse result.
     */
    protected void onLoaded(Boolean result){}
     
    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        this.onLoaded(result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    protected void reportProgress(Void... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
        reportProgress(values);
    }

    /**
     * Worker-thread body; its result becomes onPostExecute's argument.
     */
    @Override
    protected Boolean doInBackground(Void... params)
    {
        return fetchPopData(params);
    }
}
