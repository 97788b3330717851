/*
 * Fetches one promoted app's details from the server on a background thread, parses them into a
 * new DevOnlyInfo and can show them in a dialog built entirely in code. The same class also serves
 * as the plain data holder for those details. A caller sets openImageLoader and useNormalScreen,
 * which return this instance for chaining, and then executes it. doInBackground requests the JSON,
 * and analysisInfoJson fills the new instance, stores it in loadInfo and notifies
 * DevInstance.listenerManager. onPostExecute shows the dialog only after a successful parse with
 * useNormalScreen on, and the dialog's download button passes the data to
 * DevOnlyInfoClickListener.
 */
package cn.melvono.vip.feng.ui.info;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.utils.VersionClickListener;
import cn.melvono.vip.feng.utils.ApiRequest;
import cn.melvono.vip.feng.utils.DisplayUtil;
import cn.melvono.vip.feng.utils.DrawableUtil;
import cn.melvono.vip.feng.utils.GlobalConfig;
import cn.melvono.vip.feng.utils.Logger;

import org.json.JSONObject;

/**
 * 功能：软件展示信息 信息获取
 */
public class DevOnlyInfo extends AsyncTask<Void,Void,Boolean>
{
    /**
     * 维护一个 Context 对象
     */
    Context context;
    /**
     * DevOnlyInfo 实例
     */
    private DevOnlyInfo devSysInfo;
    /**
     * Loader DevOnlyInfo 的实例 用来存储加载的DevOnlyInfo
     */
    private DevOnlyInfo loadInfo;
    /**
     * 判断是否独立商店
     */
    private boolean useNormalScreen;
    /**
     * 判断是否使用了ImageLoader 获取图片
     */
    private boolean openImageLoader;
    /**
     * 服务器返回空数据时的标记
     */
    private String GEERROR = "Null";
    /**
     * 软件套餐ID
     */
    private int softID;
    /**
     * 软件名称
     */
    private String softName;
    /**
     * 软件图标地址
     */
    private String softIconURL;
    /**
     * 软件图标位图
     */
    private Bitmap softIcon;
    /**
     * 软件图片地址
     */
    private String[] softImageUrl;
    /**
     * 软件图片
     */
    private Drawable[] softImages;
    /**
     * 软件的下载地址
     */
    private String softDownUrl;
    /**
     * 软件的推荐理由
     */
    private String softComment;
    /**
     * 软件版本
     */
    private String softVersion;
    /**
     * 软件大小
     */
    private String softSize;
    /**
     * 软件计分
     */
    private int softScore;
    /**
     * 软件的内容简介
     */
    private String softIntroduce;
    /**
     * 软件的包名
     */
    private String softPackageName;
    /**
     * 标机签名   signType (签名标机方式)   signId  签名标机id         signMess  签名运算值
     *          signMark  签名标机所用id     signStatus 签名状态     imageType 图片展示方式
     */
    private String signId,signMess,imageType;
    /**
     * These stay 0 until their setters run. analysisInfoJson fills them from the optional keys
     * signcontrol (stored as signType), signmark and signstatus, and signMark falls back to 3 when
     * its key is absent.
     */
    private int signType,signMark,signStatus;
    /**
     * 初始化所有软件信息为空
     * @param context
     */
    public DevOnlyInfo(Context context)
    {
        // devSysInfo is pointed at this instance so that openImageLoader and useNormalScreen can
        // return it for chaining. Every app field then starts empty: strings are null and numbers
        // are 0.
        this.context = context;
        /**
         * 初始化缓存对象为当前对象
         */
        devSysInfo = this;
        /**
         * 初始化软件的ID
         */
        this.softID  = 0;
        /**
         * 初始化软件名称为null
         */
        this.softName = null;
        /**
         * 初始化软件图标为null
         */
        this.softIcon = null;
        /**
         * 初始化软件图标地址为null
         */
        this.softIconURL = null;
        /**
         * 初始化软件下载地址为null
         */
        this.softDownUrl = null;
        /**
         * 初始化软件的推荐理由
         */
        this.softComment = null;
        /**
         * 初始化软件的版本号
         */
        this.softVersion = null;
        /**
         * 初始化软件的大小
         */
        this.softSize = null;
        /**
         * 初始化软件的计分标准
         */
        this.softScore = 0;
        /**
         * 初始化软件内容简介
         */
        this.softIntroduce = null;
        /**
         * 初始化软件的包名
         */
        this.softPackageName = null;
        /**
         * 初始化独立商店使用的参数
         */
        useNormalScreen = false;
        /**
         * 初始化是否使用图片加载的标志
         */
        openImageLoader = false;
        /**
         * 初始化软件图片地址为数组
         */
        this.softImageUrl = new String[2];
        // Both arrays have fixed length 2, matching the img1 and img2 keys read in
        // analysisInfoJson. With both slots null, getSoftImage on a fresh instance returns null.
        for(int i=0;i<softImageUrl.length;i++)
        {
           softImageUrl[i] = null;
        }
        /**
         * 初始化软件图片为空
         */
        this.softImages = new Drawable[2];
        for(int i=0;i<softImages.length;i++)
        {
           softImages[i] = null;
        }
        // While this is false, the first doInBackground call sends the request. It is set true
        // before the request and cleared only at the end of a successful parse.
        isLoadInfoBegin = false;

        // Image helper used by setSoftIcon and setSoftImage to fetch remote pictures by URL, and
        // by showSingleScreen to load the dialog's bundled drawables by file name.
        imageUtil = DrawableUtil.getInstance();
    }

    /**
     * 解析Json是否开始标志位
     * */
    private boolean isLoadInfoBegin;
    /**
     * 打印 解析的 json 信息log
     * @param message -> 信息
     */
    private void log(String message)
    {
        // Output appears only when DevInstance.isDevOpenTest is set, and all of this class's debug
        // output goes through here under the tag "GESingleInfo".
        if(DevInstance.isDevOpenTest)
        {
            Logger.log("GESingleInfo",message);
        }
    }

    /**
     * 图片获取辅助类 DrawableUtil *
     */
    private DrawableUtil imageUtil;

    /**
     * 加载远程服务器的图片
     *
     * @param softIconUrl -> 远程服务器的图片
     * @return
     */
    public String setSoftIcon(String softIconUrl)
    {
            // The helper's return value is stored straight into softIcon, with null for the first
            // two arguments. In analysisInfoJson this runs from doInBackground, off the main
            // thread.
            softIcon = imageUtil.loadBitmap(null, null, softIconUrl);

        // Returns the URL it was given, not the bitmap; read the bitmap with getSoftIcon.
        return softIconUrl;
    }

    /**
     * 返回下载完成的图标
     * @return Bitmap ->图标
     */
    public Bitmap getSoftIcon()
    {
         // Returns softIcon as it is, which is null when loading failed or never ran.
         // showSingleScreen then shows GlobalConfig.defaultIcon in its place.
         return softIcon!=null?softIcon:null;
    }

    /**
     * 设置软件图片地址，开启图片加载时同时下载图片
     * @param softImageUrl -> 远程服务器的图片 数组
     * @return 远程服务器的图片地址
     */
    public String[] setSoftImage(String[] softImageUrl)
    {
        // The URL array is kept even when image loading is off. In that case softImages stays all
        // null, so getSoftImage returns null and no screenshot is shown.
        this.softImageUrl = softImageUrl;
        /**
         * 是否使用ImageLoader加载图片
         */
        if(openImageLoader)
        {
            // URL index i is written to softImages[i], so with loading on the array may hold at
            // most two URLs. A longer array throws ArrayIndexOutOfBoundsException.
            for(int i=0;i<softImageUrl.length;i++)
            {
                log(softImageUrl[i]);
                // Each URL is logged in test mode before its drawable is fetched, and a failed
                // fetch leaves whatever the helper returns in that slot.
                this.softImages[i] = imageUtil.loadDrawable(null, null, softImageUrl[i]);
            }
        }

        return softImageUrl;
    }

    /**
     * 返回下载完毕的软件的图片
     * @return Drawable[] -> 软件图片，两张都为空时返回null
     */
    public Drawable[] getSoftImage()
    {
        // Returns null only when both slots are empty. If just one image loaded, the array is
        // returned with one null slot, and showSingleScreen fills both screenshot views from the
        // image that is present.
        if(softImages[0]==null&&softImages[1]==null)
        {
            log("示例平台:获取自定义图片失败");
            return null;
        }
        return softImages;
    }

    /**
     * 获取当前软件的ID
     * @return 当前软件的ID
     */
    public int getSoftID()
    {
        return softID;
    }

    /**
     * 设置当前对象的软件ID
     * @param id -> 软件ID 值
     * @return    -> 返回传入的软件ID 值
     */
    public int setSoftID(int id)
    {
        this.softID = id;
        return id;
    }

    /**
     * 获取当前软件的名称
     * @return
     */
    public String getSoftName()
    {
        return softName;
    }

    /**
     * 设置当前软件的名称
     * @param name -> 软件名称
     * @return    -> 返回传入的软件名称
     */
    public String setSoftName(String name)
    {
        this.softName = name;
        return name;
    }

    /**
     * 获取当前软件的版本
     * @return
     */
    public String getSoftVersion()
    {
        return softVersion;
    }

    /**
     * 设置当前软件的版本
     * @param version -> 软件版本
     * @return    -> 返回传入的软件版本
     */
    public String setSoftVersion(String version)
    {
        this.softVersion = version;
        return version;
    }

    /**
     * 获取当前软件的大小
     * @return
     */
    public String getSoftSize()
    {
        return softSize;
    }

    /**
     * 设置当前软件的大小
     * @param size -> 软件大小
     * @return    -> 返回传入的软件大小
     */
    public String setSoftSize(String size)
    {
        this.softSize = size;
        return size;
    }

    /**
     * 获取当前软件的分数
     * @return
     */
    public int getSoftScore()
    {
        return softScore;
    }

    /**
     * 设置当前软件的分数
     * @param score -> 软件分数
     * @return    -> 返回传入的软件分数
     */
    public int setSoftScore(int score)
    {
        this.softScore = score;
        return score;
    }

    /**
     * 获取当前软件的下载地址
     * @return
     */
    public String getSoftDownUrl()
    {
        return softDownUrl;
    }

    /**
     * 设置当前软件的下载地址
     * @param downUrl -> 软件下载地址
     * @return    -> 返回传入的软件下载地址
     */
    public String setSoftDownUrl(String downUrl)
    {
        this.softDownUrl = downUrl;
        return downUrl;
    }

    /**
     * 获取当前软件的图标地址
     * @return
     */
    public String getSoftIconURL()
    {
        return softIconURL;
    }

    /**
     * 设置当前软件的图标地址
     * @param iconUrl -> 软件图标地址
     */
    public void setSoftIconURL(String iconUrl)
    {
        this.softIconURL = iconUrl;
    }

    /**
     * 获取当前软件的推荐理由
     * @return
     */
    public String getSoftComment()
    {
        return softComment;
    }

    /**
     * 设置当前软件的推荐理由
     * @param comment -> 软件推荐理由
     * @return    -> 返回传入的软件推荐理由
     */
    public String setSoftComment(String comment)
    {
        this.softComment = comment;
        return comment;
    }

    /**
     * 获取当前软件的包名
     * @return
     */
    public String getSoftPackageName()
    {
        return softPackageName;
    }

    /**
     * 设置当前软件的包名
     * @param packageName -> 软件包名
     * @return    -> 返回传入的软件包名
     */
    public String setSoftPackageName(String packageName)
    {
        this.softPackageName = packageName;
        return packageName;
    }

    /**
     * 获取当前软件的介绍
     * @return
     */
    public String getSoftIntroduce()
    {
        return softIntroduce;
    }

    /**
     * 设置当前软件的介绍
     * @param introduce -> 软件介绍
     * @return    -> 返回传入的软件介绍
     */
    public String setSoftIntroduce(String introduce)
    {
        this.softIntroduce = introduce;
        return introduce;
    }

    /**
     * imageType selects the screenshot layout in showSingleScreen: "1" for the side-by-side row,
     * "2" for the stacked pair, and any other value for none.
     */
    public String getImageType() {
        return imageType;
    }

    public String getSignId() {
        return signId;
    }

    public String getSignMess() {
        return signMess;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public int getSignMark() {
        return signMark;
    }

    public int getSignType() {
        return signType;
    }


    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public void setSignMark(int signMark) {
        this.signMark = signMark;
    }

    public void setSignMess(String signMess) {
        this.signMess = signMess;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        boolean flag = false;

        // Only the first call sends a request. If the parse fails, the flag stays true, and any
        // later call on this instance returns false without a request.
        if(isLoadInfoBegin==false)
        {
            // The request URL is the base URL for DevInstance.DEVUID, then the single-info path,
            // then GlobalConfig.queryParams. It is trimmed before sending, and both trailing
            // request arguments are null.
            isLoadInfoBegin = true;
            /**
             * 拼接请求地址
             */
            String requestUrl = new ApiRequest().buildBaseUrl(DevInstance.DEVUID) + new ApiRequest().getSingleInfoPath() + GlobalConfig.queryParams;
            /**
             * 请求服务器获取 json
             */
            String content = new ApiRequest().request(context,requestUrl.trim(),
                    null,null);
            /**
             * 解析返回的 Json
             */
            flag = analysisInfoJson(content);

        }

        // This is false when the request was skipped or parsing failed, and onPostExecute receives
        // it on the main thread.
        return flag;
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
        super.onProgressUpdate(values);
    }

    /*** 解析 Json 本地化*
     * @param content ->  一个字符串，用来存储从服务器返回的数据
     */
    private boolean analysisInfoJson(String content)
    {
        // Every failure below is caught at the end and yields false: a missing key, a body that is
        // not JSON, or a status other than 1. In those cases loadInfo keeps its previous value and
        // no listener is notified.
        boolean flag = false;
        int status = 0;
        try
        {
            log("content:"+content);
            // The text "Null", a blank string and null all count as an empty reply. A null content
            // makes the first equals call throw NullPointerException, which the catch below also
            // turns into false.
            if(content.equals(GEERROR)||content.trim().length()<=0||content == null)
            {
                throw new Exception("服务器返回数据为空 content:"+content);
            }else
            {
                /**
                 * json格式解析如下
                 */
                JSONObject systemObject = new JSONObject(content);
                /**
                 * 解析第一种 标记
                 */
                status = systemObject.getInt("status");
                log("status:"+status);
                // Only status 1 goes on to parsing; any other value throws with the status in its
                // message, so the test log shows it. flag is set true here, but a later exception
                // still resets it to false in the catch.
                if (status==1)    //如果 status == 1的话，我们的内容数据，则显示在独立商店上
                {
                       flag = true;
                }
                else {  //内容数据不予展示
                    throw new Exception("此应用已被下载过 status:"+status);
                }

                /*********************************通过 status 解析到data中*****************************/
                JSONObject dataObject = new JSONObject(systemObject.getString("data"));
                /*********************************通过 第一层data 解析到 第二层 的data*****************************/
                JSONObject dataObject1 = new JSONObject(dataObject.getString("1"));
                /*********** 通过解析软件套餐中的 softID、softName、softCommit、downUrl **************************/
                DevOnlyInfo loadDevOnlyInfo = new DevOnlyInfo(context);
                // data holds a JSON string whose key "1" holds another JSON string with the app,
                // and each level is parsed again with new JSONObject. The fields go into a new
                // instance rather than this one, and openImageLoader is copied first so that
                // setSoftImage below knows whether to download.
                loadDevOnlyInfo.openImageLoader(openImageLoader);
                loadDevOnlyInfo.setSoftID(dataObject1.getInt("appid"));
                loadDevOnlyInfo.setSoftName(dataObject1.getString("title"));
                loadDevOnlyInfo.setSoftDownUrl(dataObject1.getString("download"));
                loadDevOnlyInfo.setSoftComment(dataObject1.getString("recommend"));
                loadDevOnlyInfo.setSoftVersion(dataObject1.getString("versionname"));
                // softsize is read with get and String.valueOf, so either a number or a string is
                // accepted. showSingleScreen later appends "M", so a value of 12.5 becomes "12.5"
                // and shows as "12.5M".
                loadDevOnlyInfo.setSoftSize(String.valueOf(dataObject1.get("softsize")));
                loadDevOnlyInfo.setSoftIntroduce(dataObject1.getString("content"));
                loadDevOnlyInfo.setSoftPackageName(dataObject1.getString("packagename"));

                /**
                 * 加载 软件图标 到 loadInfo中 bitmap 图像中
                 */
                loadDevOnlyInfo.setSoftIconURL(dataObject1.getString("logo"));
                // The logo URL is stored first and then read back to download the bitmap into the
                // new instance.
                loadDevOnlyInfo.setSoftIcon(loadDevOnlyInfo.getSoftIconURL());
                /**
                 * 加载 软件图片的展示方式
                 */
                loadDevOnlyInfo.setImageType(dataObject1.getString("imgtype"));
                /**
                 * 加载 软件图片 地址到 软件数组 并且下载完成
                 */
                JSONObject appImageObject = new JSONObject(dataObject1.getString("appimage"));

                // Both img1 and img2 are required; a missing key throws JSONException and aborts
                // the whole parse.
                String imageUrls[] = {appImageObject.getString("img1"),appImageObject.getString("img2")};
                loadDevOnlyInfo.setSoftImage(imageUrls);


               /**
                 * 加载签名标机 几种方式 如下
                 */
                int signControl = 0;
                // The signing keys are optional. When absent, they keep the defaults 0, 3, an
                // empty string, an empty string and 0, in that order.
                if(dataObject1.has("signcontrol"))
                {
                signControl = dataObject1.getInt("signcontrol");
                }
                /**
                 * 签名标机方式
                 */
                int signMark = 3;
                if(dataObject1.has("signmark"))
                {
                    signMark = dataObject1.getInt("signmark");
                }
                /**
                 * 签名id
                 */
                String signId = "";
                if(dataObject1.has("signid"))
                {
                    signId = dataObject1.getString("signid");
                }
                /**
                 * 签名运算值
                 */
                String signMess = "";
                if(dataObject1.has("signmsg"))
                {
                    signMess = dataObject1.getString("signmsg");
                }
                /**
                 * 签名状态 是否打开
                 */
                int signStatus = 0;
                if(dataObject1.has("signstatus"))
                {
                    signStatus = dataObject1.getInt("signstatus");
                }

                loadDevOnlyInfo.setSignId(signId);
                loadDevOnlyInfo.setSignMess(signMess);
                loadDevOnlyInfo.setSignMark(signMark);
                loadDevOnlyInfo.setSignType(signControl);
                loadDevOnlyInfo.setSignStatus(signStatus);

                // loadInfo is assigned only here, after a complete parse. The listeners receive
                // the same instance before the flag is cleared.
                loadInfo = loadDevOnlyInfo;
                DevInstance.listenerManager.notifyInfoLoaded(loadInfo);


                /** 获取成功后修改 获取信息标志位 **/
                isLoadInfoBegin =  false;

            }

        }catch (Exception e)
        {
            // The exception text appears only in test mode; the caller sees just the false result.
            log("analysisJsonException-"+e.toString());
            flag = false;
        }
        return flag;
    }



    /**
     * This must be called before execute, because analysisInfoJson copies the value into the
     * parsed instance. It returns devSysInfo, which is this instance.
     */
    public DevOnlyInfo openImageLoader(boolean openImageLoader)
    {
        this.openImageLoader=openImageLoader;
        return devSysInfo;
    }

    /**
     * When false, onPostExecute builds no dialog, and the data reaches callers only through the
     * listener notification.
     */
    public DevOnlyInfo useNormalScreen(boolean useNormalScreen) {
        this.useNormalScreen = useNormalScreen;
        return devSysInfo;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }


    /**
     * When the 单独商店 磁贴 加载 信息结束
     * @param flag
     */
    @Override
    protected void onPostExecute(Boolean flag) {
        //这里判断是否有软件套餐列表进去  有的话创建单独商店
        if(flag && useNormalScreen)
        {
            // This runs on the main thread. Any exception while building the dialog is printed and
            // swallowed, so no dialog appears, but loadInfo keeps the parsed data.
            try{
                /**创建单独商店**/
                showSingleScreen(loadInfo);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }



    /**
     * loadInfo supplies every value shown, while this instance supplies the context and becomes
     * the owner passed to the click listener.
     */
    public void showSingleScreen(DevOnlyInfo loadInfo) {
        DisplayUtil displayUtil = DisplayUtil.getInstance();

        // 单独商店 主界面
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // The root is sized to half the screen in each direction, cast to int. For example, a
        // 1080x1920 screen gives 540x960 pixels.
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams((int) (displayUtil
                .getScreenWidth(context) * 0.5), (int) (displayUtil
                .getScreenHeight(context) * 0.5)));


        // head layout
        RelativeLayout headLayout = new RelativeLayout(context);
        headLayout.setBackgroundDrawable(DrawableUtil.getInstance().loadDrawable(
                context, "ge_info_head.9.png", null));
        headLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));



                // down button
                Button downButton = new Button(context);
                // The ids 50502 (button), 50503 (icon) and 50504 (name) are used by the RIGHT_OF,
                // LEFT_OF and BELOW rules further down, so changing one means changing those rules
                // too.
                downButton.setId(50502);
                downButton.setPadding(5, 5, 5, 5);

        Drawable down_pressed = DrawableUtil.getInstance().loadDrawable(context, "ge_info_down_pressed.png", null);
        Drawable down_default = DrawableUtil.getInstance().loadDrawable(context, "ge_info_down.png", null);
        // The state drawable uses the pressed image for the pressed state and the plain image
        // otherwise, both loaded by file name through DrawableUtil.
        downButton.setBackgroundDrawable(DrawableUtil.getInstance().createStateDrawable(down_pressed, down_default));

                downButton.setText("免费下载");
                downButton.setTextColor(Color.BLACK);
                downButton.setTextSize(17F);

                RelativeLayout.LayoutParams downButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                downButtonParams.rightMargin = displayUtil.dip2px(context, 5);
                // The button sits at the right edge of the header, vertically centred, 5 dp in
                // from the right.
                downButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                downButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                headLayout.addView(downButton, downButtonParams);



        // soft_icon image
        ImageView softImage = new ImageView(context);
        softImage.setId(50503);
        softImage.setContentDescription("示例平台");
        softImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The icon is a square of 60 dp converted to pixels. The margins set just below are raw
        // pixels, not dp.
        RelativeLayout.LayoutParams softImageParams = new RelativeLayout.LayoutParams(displayUtil.dip2px(context, 60), displayUtil.dip2px(context, 60));
        softImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        softImageParams.setMargins(5, 10, 0, 10);
        softImageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        headLayout.addView(softImage, softImageParams);


        // soft_name text
            TextView softNameText = new TextView(context);
            softNameText.setId(50504);
            // Name and version are joined, so "App" and "1.2" show as "App V1.2"; a null version
            // shows as "null".
            softNameText.setText(loadInfo.getSoftName() + " V" + loadInfo.getSoftVersion());
            //跑马灯
            softNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            softNameText.setMarqueeRepeatLimit(-1);
            softNameText.setSingleLine(true);
            softNameText.setFocusable(true);
            softNameText.setFocusableInTouchMode(true);
            softNameText.setHorizontallyScrolling(true);

            softNameText.setTextSize(20F);
            softNameText.setTextColor(Color.WHITE);

            RelativeLayout.LayoutParams softNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            softNameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The name spans the space between the icon and the button, so a long name scrolls
            // instead of running under the button.
            softNameParams.addRule(RelativeLayout.RIGHT_OF, 50503);
            softNameParams.addRule(RelativeLayout.LEFT_OF, 50502);
            softNameParams.setMargins(5, 10, 5, 0);
            headLayout.addView(softNameText, softNameParams);


        // soft_size linearLayout
        LinearLayout softSizeLayout = new LinearLayout(context);
        softSizeLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams softSizeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The size row sits below the name and to the right of the icon, inside the header.
        softSizeLayoutParams.addRule(RelativeLayout.BELOW, 50504);
        softSizeLayoutParams.addRule(RelativeLayout.RIGHT_OF, 50503);
        softSizeLayoutParams.setMargins(5, 2, 0, 5);
        headLayout.addView(softSizeLayout, softSizeLayoutParams);


        // ge_soft_info_size text
        TextView softSizeTipText = new TextView(context);
        softSizeTipText.setTextColor(Color.WHITE);
        softSizeTipText.setTextSize(15F);
        softSizeTipText.setText("大小：");
        softSizeTipText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        softSizeLayout.addView(softSizeTipText);

        // soft_size text
        TextView softSizeText = new TextView(context);
        // The stored size text is shown with "M" appended.
        softSizeText.setText(loadInfo.getSoftSize() + "M");
        softSizeText.setTextColor(Color.WHITE);
        softSizeText.setTextSize(15F);
        softSizeText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        softSizeLayout.addView(softSizeText);

        mainLayout.addView(headLayout);


        // content scroll view
        ScrollView contentScroll = new ScrollView(context);
        // The ScrollView takes a single vertical child, contentLayout, which holds the
        // recommendation, the introduction and the screenshots.
        contentScroll.setBackgroundColor(Color.WHITE);
        contentScroll.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(contentScroll);


        // content layout
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentScroll.addView(contentLayout);


        // recommend layout
        LinearLayout recommendLayout = new LinearLayout(context);
        recommendLayout.setOrientation(LinearLayout.VERTICAL);
        recommendLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(recommendLayout);

        // recommend text
        TextView recommendText = new TextView(context);
        recommendText.setTextColor(Color.BLACK);
        recommendText.setGravity(Gravity.CENTER);
        recommendText.setText(loadInfo.getSoftComment());
        //长按事件
        recommendText.setOnLongClickListener(new VersionClickListener(context));

        LinearLayout.LayoutParams recommendParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recommendParams.setMargins(10, 10, 0, 10);
        recommendLayout.addView(recommendText, recommendParams);


        // soft_introduce layout
        LinearLayout softIntroduceTipLayout = new LinearLayout(context);
        softIntroduceTipLayout.setBackgroundColor(Color.GRAY);
        softIntroduceTipLayout.setOrientation(LinearLayout.VERTICAL);
        softIntroduceTipLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(softIntroduceTipLayout);

        // soft_introduce text
        TextView softIntroduceTipText = new TextView(context);
        softIntroduceTipText.setTextSize(17F);
        softIntroduceTipText.setTextColor(Color.BLACK);
        softIntroduceTipText.setText("内容简介");
        softIntroduceTipText.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams softIntroduceTipTextParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        softIntroduceTipTextParam.setMargins(0, 5, 0, 5);
        softIntroduceTipTextParam.gravity = Gravity.CENTER_HORIZONTAL;
        softIntroduceTipLayout.addView(softIntroduceTipText, softIntroduceTipTextParam);


        // soft_introduce text
        TextView softIntroduceText = new TextView(context);
        softIntroduceText.setTextColor(Color.BLACK);
        softIntroduceText.setText(loadInfo.getSoftIntroduce());
        LinearLayout.LayoutParams softIntroduceParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        softIntroduceParams.setMargins(10, 10, 10, 10);
        contentLayout.addView(softIntroduceText, softIntroduceParams);


        // soft_screenshot layout
        LinearLayout softScreenshotTipLayout = new LinearLayout(context);
        softScreenshotTipLayout.setBackgroundColor(Color.GRAY);
        softScreenshotTipLayout.setOrientation(LinearLayout.VERTICAL);
        softScreenshotTipLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(softScreenshotTipLayout);


        // soft_screenshot text
        TextView softScreenshotTipText = new TextView(context);
        softScreenshotTipText.setGravity(Gravity.CENTER);
        softScreenshotTipText.setTextColor(Color.BLACK);
        softScreenshotTipText.setTextSize(17F);
        softScreenshotTipText.setText("截图");

        LinearLayout.LayoutParams softScreenshotTipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        softScreenshotTipParams.gravity = Gravity.CENTER_HORIZONTAL;
        softScreenshotTipParams.setMargins(0, 5, 0, 5);
        softScreenshotTipText.setLayoutParams(softScreenshotTipParams);
        softScreenshotTipLayout.addView(softScreenshotTipText);


        // soft_screenshot first line
        LinearLayout softScreenshotInLayout1 = new LinearLayout(context);
        softScreenshotInLayout1.setOrientation(LinearLayout.HORIZONTAL);
        softScreenshotInLayout1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(softScreenshotInLayout1);


        // soft_screenshot_img0 image
        ImageView softScreenshotImage0 = new ImageView(context);
        // All four screenshot views start GONE, and only the pair chosen below is made visible.
        softScreenshotImage0.setVisibility(View.GONE);
        softScreenshotImage0.setContentDescription("示例平台");

        LinearLayout.LayoutParams screenshotImage0Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        screenshotImage0Params.setMargins(10, 10, 10, 10);
        softScreenshotInLayout1.addView(softScreenshotImage0, screenshotImage0Params);


        // soft_screenshot_img1 image
        ImageView softScreenshotImage1 = new ImageView(context);
        softScreenshotImage1.setVisibility(View.GONE);
        softScreenshotImage1.setContentDescription("示例平台");
        // 用来将获取的软件展示图填充控件

        LinearLayout.LayoutParams softScreenshotImage1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        softScreenshotImage1Params.setMargins(0, 10, 10, 10);
        softScreenshotInLayout1.addView(softScreenshotImage1, softScreenshotImage1Params);


        // soft_screenshot second line
        LinearLayout softScreenshotInLayout2 = new LinearLayout(context);
        // This block is vertical, so images 2 and 3 stack one above the other instead of sitting
        // side by side as 0 and 1 do.
        softScreenshotInLayout2.setOrientation(LinearLayout.VERTICAL);
        softScreenshotInLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        softScreenshotInLayout2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(softScreenshotInLayout2);


        // soft_screenshot_img2 image
        ImageView softScreenshotImage2 = new ImageView(context);
            softScreenshotImage2.setVisibility(View.GONE);
            softScreenshotImage2.setContentDescription("示例平台");

            LinearLayout.LayoutParams softScreenshotImage2Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            softScreenshotImage2Params.setMargins(10, 10, 10, 0);
            softScreenshotInLayout2.addView(softScreenshotImage2, softScreenshotImage2Params);


        // soft_screenshot_img3 image
        ImageView softScreenshotImage3 = new ImageView(context);
            softScreenshotImage3.setVisibility(View.GONE);
            softScreenshotImage3.setContentDescription("示例平台");

            LinearLayout.LayoutParams softScreenshotImage3Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            softScreenshotImage3Params.setMargins(10, 10, 10, 10);
            softScreenshotInLayout2.addView(softScreenshotImage3, softScreenshotImage3Params);


        // set image resource

        Drawable[] images = loadInfo.getSoftImage();
        Bitmap icon = loadInfo.getSoftIcon();

        // 根据图片展示方式选择图片控件: "1" 第一行, "2" 第二行, 其他不展示
        String showType = loadInfo.getImageType();
        // Selects the pair of views that receive the images. "1" keeps views 0 and 1 in the row,
        // "2" redirects them to views 2 and 3 in the stack, and anything else nulls both, so no
        // screenshot is shown. A null imageType makes equals throw, and the catch in onPostExecute
        // ends the build.
        if(!showType.equals("1"))
        {
            if(showType.equals("2"))
            {
                softScreenshotImage1 = softScreenshotImage3;
                softScreenshotImage0 = softScreenshotImage2;
            }
            else
            {
                softScreenshotImage1 = null;
                softScreenshotImage0 = null;
            }
        }


        // if test_image isn't null, we can show custom images
        if (images != null) {

            // if first image loads successfully
            if (images[0] != null && softScreenshotImage0 != null) {
                // Each slot prefers its own image and falls back to the other. For example, if
                // only images[1] loaded, both views show images[1].
                softScreenshotImage0.setBackgroundDrawable(images[0]);
            }
            else if(images[1] != null && softScreenshotImage0 != null)// if first image loads failed but second image loads successfully
            {
                softScreenshotImage0.setBackgroundDrawable(images[1]);
            }

            // if second image load failed but first image loads successfully
            if (images[1] != null && softScreenshotImage1 != null) {
                softScreenshotImage1.setBackgroundDrawable(images[1]);
            }
            else if(images[0] != null && softScreenshotImage1 != null)
            {
                softScreenshotImage1.setBackgroundDrawable(images[0]);
            }

        }

        // Without an icon, the GlobalConfig.defaultIcon resource is set as the background;
        // otherwise the bitmap is set as the image content.
        if(icon == null)
        {
            softImage.setBackgroundDrawable(context.getResources().getDrawable(
                    GlobalConfig.defaultIcon));
        }
        else
        {
            softImage.setImageBitmap(icon);
        }
        // The chosen pair is made visible even when images is null, so empty views may show. With
        // the "no screenshot" type both are null, and the screenshots stay hidden.
        if(softScreenshotImage0 != null && softScreenshotImage1 != null)
        {
            softScreenshotImage0.setVisibility(View.VISIBLE);
            softScreenshotImage1.setVisibility(View.VISIBLE);
        }


        // The listener gets this task as owner for its context, the icon fetched in the background
        // (possibly null), and the parsed instance.
        downButton.setOnClickListener(new DevOnlyInfoClickListener(this,icon,loadInfo));

        // show alert dialog
        AlertDialog alert = new AlertDialog.Builder(context).create();
        // The view is set with zero spacing, and the dialog is not dismissed by touches outside
        // it.
        alert.setView(mainLayout, 0, 0, 0, 0);
        alert.setCanceledOnTouchOutside(false);
        alert.show();


    }
}
