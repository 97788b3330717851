/*
 * Android bound service that keeps a first-in-first-out queue of pending download beans and a
 * fixed array of downloader slots, and hands queued beans to slots through a DownDispatcher
 * thread. down() rejects a bean already in a slot or in the queue, offers it otherwise, then
 * starts a dispatcher or wakes the one waiting. Cancels remove matching beans from the queue at
 * once but only flag the slots that hold them. onCreate builds default state and opens the
 * position database on the pool; init() can later replace the queue, slots, mode, suffixes and
 * pool. Clients reach the instance through DownServiceBinder.
 */
package com.welrerio.ge.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welrerio.ge.adapter.DwonloadAPKThreadDBAdapter;
import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;
import com.welrerio.ge.listener.DownLoadListener;
import com.welrerio.ge.listener.DownStatisticsListener;
import com.welrerio.ge.util.MMYLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownService extends Service
{

    /**
     * Maximum pool size used by onCreate.
     */
    private static final int         MAX_THREAD_SIZE        = 20;

    /**
     * Core pool size used by onCreate.
     */
    private static final int         MIN_THREAD_SIZE        = 10;

    /**
     * Number of downloader slots onCreate creates, and so the most downloads dispatched at once by
     * default.
     */
    private static final int         DOWNLOADER_SIZE        = 3;

    /**
     * 自动验证MD5模式下载
     */
    static final int                 AOUT_MD5_VERIFY        = 1;
    /**
     * 用户自定义下载
     */
    static final int                 USER_DEFINED_VERIFY    = 2;

    /**
     * 备用 apk下载地址
     */
    String                           locallApkHost[]        =
    { "http://apka.market.example", "http://apkb.market.example", "http://apkc.market.example", "http://apkd.market.example", "http://apk.market.example" };

    String                           locallEggHost[]        =
    { "http://apkegg.market.example" };

    String                           locallApkeHost[]       =
    { "http://apke.market.example" };

    String                           locallMpkHost[]        =
    { "http://mpka.market.example", "http://mpkb.market.example" };

    String                           loacallDownHost[]      =
    { "http://down.mirror.example", "http://down.market.example" };

    /**
     * 还没分配的的任务队列
     */
    Queue                            downTaskQueue          = null;

    /**
     * 下载对象数组
     */
    DownLoaderBean[]                 downloaderArray        = null;

    /**
     * 下载类型后缀数组
     */
    private String[]                 downFileSuffix         = null;

    /**
     * 线程池对象，用来统一维护下载线程数量
     */
    ThreadPoolExecutor               threadPoolExecutor     = null;

    /**
     * 下载模式
     */
    int                              downloaderMode         = AOUT_MD5_VERIFY;

    /**
     * Opaque object held only for callers through setMemory and getMemory; nothing here reads it.
     */
    private Object                   memory                 = null;

    /**
     *  分发下载任务 run状态对象
     */
    private DownDispatcher           checkRunnbale          = null;

    /**
     * 下载分发的交互对象
     */
    DownLoadListener                 listener               = null;

    /**
     * 下载完毕统计的交互对象
     */
    DownStatisticsListener           ds_listener            = null;

    /**
     * 数据库接口
     */
    public DwonloadAPKThreadDBAdapter downPositonDB          = null;

    /**
     * 下载过程遇到问题记录日志
     */
    private StringBuilder            downLog                = new StringBuilder(
                                                                    " * * * * * 蓝鲸电子市场下载日志  * * * * * \n"
                                                                            + "下载过程遇到问题，可查看下载日志, 本功能记录相关下载的信息，主要解决不能成功下载的问题。如果您的下载还有问题的话，就截个异常信息图片告诉我们吧(*^__^*) ，  世界因你精彩，蓝鲸点亮移动生活!\n"
                                                                            + "主站: http://www.market.example  \n" + "论坛 : http://bbs.market.example  \n" + "技术QQ: 100000000 \n"
                                                                            + "(注：下载日志是用来让我们帮助您解决问题的，不提倡经常查看.不然会卡死(*^__^*) 嘻嘻……)\n");

    /**
     * 检测下载 对象 是否存在
     * @param bean
     * @return 1 正在下载，2 已在队列中，3 不存在
     */
    private int checkDownIsExist(DownBean bean)
    {
        // Matching relies on DownBean.equals. Slots are checked before the queue, so a bean found
        // in both places reports as downloading.
        try
        {
            for (DownLoaderBean b : downloaderArray)
            {
                DownBean downBean = b.getDownBean();
                if (downBean != null && bean.equals(downBean))
                {
                    return DownLoadListener.DOWN_BEAN_DOWNGING;
                }
            }

            Iterator iterator = downTaskQueue.iterator();
            while (iterator.hasNext())
            {
                DownBean b = (DownBean) iterator.next();
                if (b.equals(bean))
                {
                    return DownLoadListener.DOWN_BEAN_ALREADY_AT_QUEUE;
                }
            }
            return DownLoadListener.DOWN_BEAN_CAN_OFFER;
        }
        catch (Exception e)
        {
            // Any exception during the scan is logged and the bean is treated as absent, so down()
            // will still offer it.
            this.L(e);
        }
        return DownLoadListener.DOWN_BEAN_CAN_OFFER;
    }

    /**
     * 判断下载器是否正在下载
     * @return true,下载器正在下载 false都没有下载
     */
    private boolean isDownLoaderDowning()
    {
        // Stops at the first slot whose running flag is set.
        boolean state = false;
        for (DownLoaderBean downLoaderBean : downloaderArray)
        {
            if (downLoaderBean.isRunning())
            {
                state = true;
                break;
            }
        }
        return state;
    }

    /***
     * 打开数据库
     */
    private void openDB()
    {
        // The database opens on a pool thread, so downPositonDB can still be null just after
        // onCreate returns. The pool must exist before this call.
        threadPoolExecutor.execute(new DbOpenTask(this));
    }

    /**
     * Each message goes both to the in-memory download log returned by getDownLog and to MMYLog at
     * info level.
     */
    public void L(String info)
    {
        String className = this.getClass().toString();
        downLog.append(info + "\n");
        MMYLog.i(className, info);
    }

    /***
     * 打印日志
     * @param t
     */
    public void L(Throwable t)
    {
        // Only the exception message goes into the download log; the full throwable goes to
        // MMYLog.
        downLog.append(t.getMessage() + "\n");
        MMYLog.e(this.getClass().toString(), t);
    }

    /**
     * 取消所有下载任务，不管是在队列中的还是正在下载的
     */
    public void cancelAll()
    {

        try
        {
            // Removing through the iterator keeps the scan valid while the list shrinks. Each
            // removed bean is reported in a temporary slot with id -1, since it never had a real
            // slot.
            Iterator iterator = downTaskQueue.iterator();
            while (iterator.hasNext())
            {
                DownBean bean = (DownBean) iterator.next();
                if (bean != null)
                {
                    iterator.remove();
                    if (this.listener != null)
                    {
                        DownLoaderBean b = new DownLoaderBean(-1);
                        b.setDownBean(bean);
                        listener.onDownCancel(b, DownLoadListener.DOWN_CANCEL_TYPE_AT_DOWNLOADER);
                    }
                }
            }
        }
        catch (Exception e)
        {
            this.L(e);
        }

        // Slots holding a bean are only flagged with setCancelDown(true). Nothing here clears the
        // slot or its running flag.
        for (DownLoaderBean downloaderBean : downloaderArray)
        {
            if (downloaderBean.getDownBean() != null)
            {
                downloaderBean.setCancelDown(true);
            }
        }
    }

    /**
     * 取消指定的下载
     * @param bean
     */
    public void cancelDown(DownBean bean)
    {

        try
        {
            // Every equal queued bean is removed and reported. The callback carries the argument
            // bean, not the queued instance.
            Iterator iterator = downTaskQueue.iterator();
            while (iterator.hasNext())
            {
                DownBean b = (DownBean) iterator.next();
                if (b != null && b.equals(bean))
                {
                    iterator.remove();
                    if (this.listener != null)
                    {
                        DownLoaderBean d = new DownLoaderBean(-1);
                        d.setDownBean(bean);
                        listener.onDownCancel(d, DownLoadListener.DOWN_CANCEL_TYPE_AT_QUEUE);
                    }
                }
            }
        }
        catch (Exception e)
        {
            this.L(e);
        }

        // As in cancelAll, an active slot is only flagged; the task using the slot must react to
        // the flag.
        for (DownLoaderBean downloaderBean : downloaderArray)
        {
            DownBean downBean = downloaderBean.getDownBean();
            if (downBean != null && downBean.equals(bean))
            {
                downloaderBean.setCancelDown(true);
            }
        }
    }

    /**
     * 下载任务
     * @param bean
     * @return 状态码
     */
    public int down(DownBean bean)
    {
        // The result is the refusal code when the bean is already present. Otherwise the check's
        // result is replaced by OFFER_SUCCESS or OFFER_ERROR. For example, offering the same bean
        // twice while it is still queued gives OFFER_SUCCESS and then ALREADY_AT_QUEUE, and the
        // queue keeps one copy.
        int state = this.checkDownIsExist(bean);
        switch (state)
        {
            case DownLoadListener.DOWN_BEAN_DOWNGING:
                L(bean.getId() + "  " + bean.getTitle() + "因为相同的元素正在下载！！ 加入下载队列失败！！");
                if (this.listener != null)
                {
                    listener.onDownRefused(downTaskQueue, bean, DownLoadListener.DOWN_BEAN_DOWNGING);
                }
                break;
            case DownLoadListener.DOWN_BEAN_ALREADY_AT_QUEUE:
                L(bean.getId() + "  " + bean.getTitle() + "因为相同的元素已存在队列中！！ 加入下载队列失败！！");
                if (this.listener != null)
                {
                    listener.onDownRefused(downTaskQueue, bean, DownLoadListener.DOWN_BEAN_ALREADY_AT_QUEUE);
                }
                break;
            case DownLoadListener.DOWN_BEAN_CAN_OFFER:
                boolean b = downTaskQueue.offer(bean);
                if (b)
                {
                    state = DownLoadListener.DOWN_BEAN_OFFER_SUCCESS;
                }
                else
                {
                    state = DownLoadListener.DOWN_BEAN_OFFER_ERROR;
                }
                L(bean.getId() + "  " + bean.getTitle() + "加入下载队列，结果为：" + b);
                if (b && this.listener != null)
                {
                    listener.onDownQueueChange(downTaskQueue, -1, bean, DownLoadListener.QUEUE_CHANGE_TYPE_OFFER);
                }

                if (!b)
                {
                    listener.onDownRefused(downTaskQueue, bean, DownLoadListener.DOWN_BEAN_OFFER_ERROR);
                }

                // A new dispatcher thread is started when none exists or the last one is not
                // running. Otherwise the existing dispatcher is woken, which it needs if it is
                // blocked in wait() on an empty queue.
                if (checkRunnbale == null || !checkRunnbale.running)
                {
                    checkRunnbale = new DownDispatcher(this);
                    new Thread(checkRunnbale).start();
                }
                else
                {
                    // notifyAll must hold the dispatcher's monitor, the same one it waits on.
                    synchronized (this.checkRunnbale)
                    {
                        this.checkRunnbale.notifyAll();
                    }
                    break;
                }
        }
        return state;
    }

    /**
     * 下载文件 URL过滤
     * @param url 下载URL
     * @return true 允许下载 false不允许下载
     */
    public boolean downUrlFilter(String url)
    {
        boolean stat = false;
        String fileSuffix = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();

        for (int i = 0; i < downFileSuffix.length; i++)
        {
            if (fileSuffix.equals(downFileSuffix[i]))
            {
                stat = true;
                break;
            }
        }
        return stat;
    }

    /**
     * 根据下载id 返回下载器index值
     * @param downId 下载ID
     * @return 下载器index
     */
    public int getDownLoaderIndexById(String downId)
    {
        // Returns the first slot whose bean id equals downId, or -1 when no slot holds a bean with
        // that id.
        for(int i=0; i<downloaderArray.length; i++)
        {
            DownLoaderBean downloaderBean = downloaderArray[i];
            DownBean downBean = downloaderBean.getDownBean();
            if(downBean != null)
            {
                if(downBean.getId().equals(downId))
                    return i;
            }
        }
        return -1;
    }

    /**
     * 获取下载日志
     * @return 下载日志数据
     */
    public StringBuilder getDownLog()
    {
        // Returns the live builder itself, so the caller sees later appends too.
        return this.downLog;
    }

    /**
     * 根据下载器状态得到下载数量
     * @return 下载数量
     */
    public int getDowningNumber()
    {
        // Counts running flags, which the dispatcher sets as soon as it assigns a bean, so slots
        // whose task has just been submitted are included.
        int downing = 0;
        for (DownLoaderBean downLoaderBean : downloaderArray)
        {
            if (downLoaderBean.isRunning())
            {
                downing++;
            }
        }
        return downing;
    }

    /**
     * 获取下载器对象数组
     * @return 下载器对象数组
     */
    public DownLoaderBean[] getDownloaderArray()
    {
        return downloaderArray;
    }

    /**
     * 获取memory对象
     * @return memory对象
     */
    public Object getMemory()
    {
        return memory;
    }

    /**
     * 初始化
     * @param downloaderCount 下载数量
     * @param downloaderMode 下载模式   DownService.AOUT_MD5_VERIFY  or  DownService.USER_DEFINED_VERIFY
     * @param fileSuffix 下载文件格式
     * @param threadPool 线程池
     */
    public void init(int downloaderCount, int downloaderMode, String[] fileSuffix, ThreadPoolExecutor threadPool)
    {
        L("资源开始初始化...");
        // Replaces the queue and slots outright. Beans already queued or assigned are dropped from
        // the service without cancel callbacks, though tasks holding the old slot objects keep
        // them.
        this.downTaskQueue = new LinkedList();
        this.downloaderArray = new DownLoaderBean[downloaderCount];
        for (int i = 0; i < downloaderCount; i++)
        {
            downloaderArray[i] = new DownLoaderBean(i);
        }

        this.downloaderMode = downloaderMode;
        this.downFileSuffix = fileSuffix;

        // 线程池初始化处理：关闭旧的线程池
        if (this.threadPoolExecutor != null)
        {
            // shutdown lets tasks already submitted finish but refuses new ones, so later
            // submissions must go to the new pool.
            this.threadPoolExecutor.shutdown();
            this.threadPoolExecutor = null;
        }
        // For example, init(2, USER_DEFINED_VERIFY, {"apk"}, pool) gives slots 0 and 1, and
        // downUrlFilter then rejects ".mpk" URLs.
        this.threadPoolExecutor = threadPool;

        StringBuilder sb = new StringBuilder();
        sb.append("资源开始初始化成功，并发下载任务数为：" + downloaderCount);
        sb.append("   线程池维护最小线程数：" + this.threadPoolExecutor.getCorePoolSize());
        sb.append("   最大线程数: " + this.threadPoolExecutor.getMaximumPoolSize());
        L(sb.toString());
    }

    /**
     * 从下载队列和下载对象数组中取得信息，判断下载任务是否继续，如果有在任务则继续，返回true,反之返回false
     * @return true下载任务存在 false,下载任务已结束
     */
    public boolean isDownServiceDowning()
    {
        // Returns the exact opposite of isEmpty(): true while anything is queued or any slot is
        // running.
        if (!downTaskQueue.isEmpty())
        {
            return true;
        }
        else
        {
            return isDownLoaderDowning();
        }
    }

    /**
     * 下载服务是否为空，即无下载任务
     * @return true 无下载任务 false还有下载任务
     */
    public boolean isEmpty()
    {
        // Empty only when the queue has nothing and no slot's running flag is set.
        boolean state = downTaskQueue.isEmpty();
        if (state)
        {
            for (DownLoaderBean downLoaderBean : downloaderArray)
            {
                if (downLoaderBean.isRunning())
                {
                    state = false;
                    break;
                }
            }
        }
        return state;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new binder, but every one leads to this same service instance.
        return new DownServiceBinder();
    }

    @Override
    public void onCreate()
    {
        L("创建下载服务，资源开始初始化...");

        // Defaults are three slots, MD5 mode and the "apk" and "mpk" suffixes.
        this.downTaskQueue = new LinkedList();
        this.downloaderArray = new DownLoaderBean[DOWNLOADER_SIZE];
        for (int i = 0; i < DOWNLOADER_SIZE; i++)
        {
            downloaderArray[i] = new DownLoaderBean(i);
        }

        downloaderMode = AOUT_MD5_VERIFY;
        downFileSuffix = new String[] {
               "apk", "mpk"};
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core
        // size only when the queue is full. This pool therefore runs at most 10 threads and queues
        // the rest.
        threadPoolExecutor = new ThreadPoolExecutor(MIN_THREAD_SIZE, MAX_THREAD_SIZE, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue());

        // The pool is created above because openDB submits to it.
        this.openDB();
        super.onCreate();

        StringBuilder sb = new StringBuilder();
        sb.append("资源开始初始化成功，并发下载任务数为：" + DOWNLOADER_SIZE);
        sb.append("   线程池维护最小线程数：" + MIN_THREAD_SIZE);
        sb.append("   最大线程数: " + MAX_THREAD_SIZE);
        L(sb.toString());
    }

    @Override
    public void onDestroy()
    {
        if (threadPoolExecutor != null)
        {
            // Tasks already submitted still run after shutdown; the field is cleared so it no
            // longer refers to the stopped pool.
            threadPoolExecutor.shutdown();
            threadPoolExecutor = null;
        }
        if (downPositonDB != null)
        {
            downPositonDB.close();
        }
        super.onDestroy();
    }

    /**
     * 渠道信息
     */
    String Channel = "";

    /**
     * Stores the channel string in Channel; nothing shown here reads it.
     */
    public void setChannel(String parm)
    {
        Channel = parm;
    }

    /**
     * 设置-下载之后统计-队列处理的对象
     * @param ds_listenerCollectProvider
     */
    public void setDownStatisticsListener(DownStatisticsListener ds_listenerCollectProvider)
    {
        ds_listener = ds_listenerCollectProvider;
    }

    /**
     * 设置memory对象
     * @param obj
     */
    public void setMemory(Object obj)
    {
        memory = obj;
    }

    /**
     * 设置下载回调参数
     * @param listener
     */
    public void setOnDownListener(DownLoadListener listener)
    {
        // A null listener turns off the callbacks that check for it. The dispatcher thread and
        // download tasks read this field.
        this.listener = listener;
    }

    /**
     * Binder returned by onBind. A client in the same process casts the IBinder to this type and
     * calls getDownService to use the service's methods directly.
     */
    public class DownServiceBinder extends Binder
    {
        public DownService getDownService()
        {
            return DownService.this;
        }
    }
}
