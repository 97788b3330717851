/*
 * One DownloadTask drives one download slot (DownLoaderBean) through two stages. First, run
 * resolves the link to its final URL, size and server MD5, with a RetryTask timer armed in case no
 * response comes, and then queues a StartTask on the service pool. Second, handleResponse, given
 * the bean and save name, preallocates the file and splits it into three ranges that resume from
 * positions saved in the service database. It runs one FileDownloadThread per range, polls them
 * every 500 ms to report progress and restart threads that ended early, and finally checks the
 * MD5. Every ending, whether finish, cancel or error, clears the slot through freeDownloader.
 */
package com.welrerio.ge.service;

import com.welrerio.ge.adapter.DwonloadAPKThreadDBAdapter;
import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoadWrokManager;
import com.welrerio.ge.bean.DownLoaderBean;
import com.welrerio.ge.listener.DownLoadListener;
import com.welrerio.ge.util.ComputationalUtil;
import com.welrerio.ge.util.Constants;
import com.welrerio.ge.util.FileDownloadThread;
import com.welrerio.ge.util.HTTPTools;
import com.welrerio.ge.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 下载任务：为一个下载器(DownLoaderBean)下载它的 DownBean
 * 请求下载地址 -> 取得真实地址、文件大小和服务器MD5 -> 多线程分段下载(断点续传) -> MD5校验
 */
class DownloadTask implements Runnable
{
    /** 每个文件的下载线程数 */
    private static final int THREAD_NUM       = 3;

    /** 单个下载线程出错后最多重新开启的次数 */
    private static final int MAX_THREAD_ERROR = 3;

    /** 下载进度刷新间隔（毫秒） */
    private static final int REFRESH_TIME     = 500;

    /** 下载请求超时时间（毫秒），到时还没有响应，由 RetryTask 重新请求 */
    static long              requestTimeOut   = Constants.TIME_OUT;

    /**
     * The service supplies the listeners, thread pool, position database and URL filter used
     * throughout.
     */
    final DownService        service;

    /**
     * The slot whose bean is downloaded; freeDownloader sets that bean to null when the task ends.
     */
    private final DownLoaderBean downloaderBean;

    /** 下载文件的真实地址 */
    private String           absolutePath     = null;

    /** 服务器上文件的MD5 */
    private String           absoluteMd5      = null;

    /** 下载请求最多重试次数 */
    int                      maxRequestNum    = 3;

    /** 下载请求的响应，请求还没有响应时为 null */
    volatile HttpURLConnection downResponse   = null;

    /** 正在进行的下载请求 */
    private volatile HttpURLConnection downConnection = null;

    /** 本任务已停止 */
    private volatile boolean isStop           = false;

    /**
     * Created on each run and cancelled when a response arrives or the task stops, so the
     * RetryTask fires only for a request still waiting.
     */
    private Timer            timer            = null;

    /** 各下载线程的管理 */
    private final List<DownLoadWrokManager> workManagers = new ArrayList<DownLoadWrokManager>();

    DownloadTask(DownService service, DownLoaderBean downloaderBean)
    {
        this.service = service;
        this.downloaderBean = downloaderBean;
    }

    /**
     * Used when the final address and MD5 are already known; run then requests that address
     * directly and skips the MD5 query.
     */
    DownloadTask(DownService service, DownLoaderBean downloaderBean, String absolutePath, String absoluteMd5)
    {
        this(service, downloaderBean);
        this.absolutePath = absolutePath;
        this.absoluteMd5 = absoluteMd5;
    }

    @Override
    public void run()
    {
        DownBean bean = downloaderBean.getDownBean();
        // A freed slot has no bean, so there is nothing to download.
        if (bean == null)
        {
            return;
        }
        if (service.ds_listener != null)
        {
            // onIntoDownloadMethod fires only on the first attempt, while the counter is 0;
            // onRequestSourceStation fires on every attempt.
            if (downloaderBean.getRequestDownNum() == 0)
            {
                service.ds_listener.onIntoDownloadMethod(downloaderBean);
            }
            service.ds_listener.onRequestSourceStation(downloaderBean);
        }
        bean.setDownState(DownBean.DOWN_ESTABLISH_CONNECTION);
        // A retry with a known final address requests that address instead of the original link.
        String link = absolutePath != null ? absolutePath : bean.getLink();
        service.L(downloaderBean.getId() + " 号下载空间，第 " + (downloaderBean.getRequestDownNum() + 1) + " 次请求下载地址：" + link);

        // 请求超时由 RetryTask 处理
        timer = new Timer();
        // The timer is armed before the request, so a connect or response that hangs past
        // requestTimeOut is left to RetryTask.
        timer.schedule(new RetryTask(this, downloaderBean, timer), requestTimeOut);

        int responseCode;
        long size;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            // Kept in a volatile field so stopDownload can disconnect it from another thread while
            // getResponseCode blocks.
            downConnection = connection;
            connection.setConnectTimeout(Constants.TIME_OUT);
            connection.setReadTimeout(Constants.TIME_OUT);
            connection.setRequestProperty("Accept", "*/*");
            responseCode = connection.getResponseCode();
            // If stopDownload ran while this request waited, for example on a timeout, the late
            // response is dropped.
            if (isStop)
            {
                connection.disconnect();
                return;
            }
            // Setting downResponse records that a response came, so stopDownload will no longer
            // disconnect; the timer is cancelled at the same point.
            downResponse = connection;
            timer.cancel();
            // The URL read after the response reflects any redirects that were followed, so
            // absolutePath becomes the final address.
            absolutePath = connection.getURL().toString();
            // The length is -1 when the server sends none; handleResponse then asks for it with a
            // range request.
            size = connection.getContentLengthLong();
            connection.disconnect();
        }
        catch (Exception e)
        {
            // 没有得到响应，等 RetryTask 重新请求
            service.L(e);
            return;
        }

        service.L(downloaderBean.getId() + " 号下载空间，下载地址：" + absolutePath + "  返回的状态码: " + responseCode + "  文件大小: " + size);
        // A cancel made while the request was running is honoured here, before any status is
        // checked.
        if (downloaderBean.isCancelDown())
        {
            downCancel(bean);
            return;
        }
        // Any status other than 200 is reported with the 404 error type.
        if (responseCode != HttpURLConnection.HTTP_OK)
        {
            if (service.ds_listener != null)
            {
                service.ds_listener.onRequestDownError(bean);
            }
            downError(bean, DownLoadListener.DOWN_ERROR_TYPE_404);
            return;
        }
        // A final address that service.downUrlFilter rejects ends the task with the suffix error
        // type.
        if (!service.downUrlFilter(absolutePath))
        {
            downError(bean, DownLoadListener.DOWN_ERROR_TYPE_SUFFIX);
            return;
        }
        // The MD5 is queried from GET_SERVER_MD5 only when the constructor did not supply it; if
        // the query fails, the task ends.
        if (absoluteMd5 == null)
        {
            try
            {
                absoluteMd5 = HTTPTools.getInstance().sendPostRegData(Constants.GET_SERVER_MD5, new String[] { "url" }, new String[] { absolutePath });
            }
            catch (IOException e)
            {
                service.L(e);
                downError(bean, DownLoadListener.DOWN_ERROR_TYPE_404);
                return;
            }
        }
        service.L(downloaderBean.getId() + " 号下载空间，服务器MD5：" + absoluteMd5);
        bean.setAbsolutePath(absolutePath);
        bean.setAbsoluteMd5(absoluteMd5);
        // The same value is stored as both the absolute MD5 and the server MD5.
        bean.setServerMd5(absoluteMd5);
        bean.setSize(size);
        if (service.ds_listener != null)
        {
            service.ds_listener.onRequestDownSuccess(downloaderBean);
        }

        String name = bean.getSaveFileName();
        // Without a save name, the last path segment of the final URL is used; for example,
        // .../files/app.apk gives app.apk.
        if (name == null)
        {
            name = absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
        }
        // The transfer continues on the service pool, so run returns and the thread that called it
        // is released.
        service.threadPoolExecutor.execute(new StartTask(this, bean, name));
    }

    /**
     * 分段下载文件，断点续传，完成后校验MD5
     * @param bean 下载对象
     * @param name 保存的文件名
     */
    void handleResponse(DownBean bean, String name)
    {
        // A task stopped, for example by a timeout, between queueing and starting does nothing.
        if (isStop)
        {
            return;
        }
        if (downloaderBean.isCancelDown())
        {
            downCancel(bean);
            return;
        }
        String id = bean.getId();
        String dataType = bean.getDataType();
        DwonloadAPKThreadDBAdapter db = service.downPositonDB;
        try
        {
            // This only fills in a missing save path; AppRegistrationTask already sets one.
            if (bean.getSavePath() == null)
            {
                bean.setSavePath(Constants.FILE_DOWNLOAD_PATH);
            }
            bean.setSaveFileName(name);
            File dir = new File(bean.getSavePath());
            // If the directory cannot be created, opening the file below throws, and the catch
            // reports an error.
            dir.mkdirs();
            File file = new File(dir, name);
            bean.setSaveFile(file);
            long size = bean.getSize();
            // The header bytes=0-0 asks for a single byte; the total after the slash in a reply
            // such as bytes 0-0/1048576 becomes the size. If the header is missing, the parse
            // throws and the outer catch reports an error.
            if (size < 0)
            {
                // 服务器没有给出文件大小（如分块传输），从分段请求的 Content-Range 取得
                HttpURLConnection connection = (HttpURLConnection) new URL(absolutePath).openConnection();
                connection.setConnectTimeout(Constants.TIME_OUT);
                connection.setReadTimeout(Constants.TIME_OUT);
                connection.setRequestProperty("Range", "bytes=0-0");
                String range = connection.getHeaderField("Content-Range");
                connection.disconnect();
                size = Long.parseLong(range.substring(range.lastIndexOf("/") + 1));
                bean.setSize(size);
            }

            // 读取上次保存的下载位置，文件已不在则重新下载
            long[] positions = db.getDownloadPositionById(id, dataType);
            boolean isContinue = false;
            for (int i = 0; i < THREAD_NUM; i++)
            {
                if (positions[i] > 0)
                {
                    isContinue = true;
                }
            }
            // Saved positions with no file on disk cannot be resumed, so the database rows are
            // reset and every range starts from its beginning.
            if (isContinue && !file.exists())
            {
                service.L(downloaderBean.getId() + " 号下载空间，下载文件已不存在，重新下载：" + file);
                db.resetData(id, dataType);
                if (service.ds_listener != null)
                {
                    service.ds_listener.onResetDown(downloaderBean);
                }
                // An all-zero array makes every thread start at the beginning of its range.
                positions = new long[11];
                isContinue = false;
            }
            // A fresh download preallocates the whole file so each thread can write at its own
            // offset; a resumed one keeps the existing file and its data.
            if (!isContinue)
            {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                try
                {
                    raf.setLength(size);
                }
                finally
                {
                    raf.close();
                }
            }

            // 分段：每个线程下载 [start, end)，续传从保存的位置开始
            URL url = new URL(absolutePath);
            // For example, size 10 with 3 threads gives a block of 3 and the ranges [0,3), [3,6)
            // and [6,10); the last range takes the remainder.
            long block = size / THREAD_NUM;
            for (int i = 0; i < THREAD_NUM; i++)
            {
                long start = i * block;
                long end = (i == THREAD_NUM - 1) ? size : (i + 1) * block;
                // A saved position inside the range is where the thread resumes; a saved value
                // below start, such as 0, means it starts at start.
                long position = Math.max(start, positions[i]);
                // A range that is already complete gets no thread, so workManagers can end up
                // empty.
                if (position >= end)
                {
                    continue;
                }
                FileDownloadThread thread = new FileDownloadThread(service, bean, true, i, url, file, position, end, position);
                // Each manager keeps its thread's id, its error count and the last two polled
                // positions.
                DownLoadWrokManager manager = new DownLoadWrokManager(i, 0, thread);
                manager.setOldPosition(position);
                manager.setCurPosition(position);
                workManagers.add(manager);
            }
            service.L(downloaderBean.getId() + " 号下载空间，开始下载：" + bean.getTitle() + "  大小：" + ComputationalUtil.compuKOrM(size) + "  线程数："
                    + workManagers.size() + "  续传：" + isContinue);
            if (service.ds_listener != null)
            {
                if (isContinue)
                {
                    service.ds_listener.onRequestContinueDownStart(downloaderBean);
                }
                else
                {
                    service.ds_listener.onRequestDownStart(downloaderBean);
                }
            }
            for (DownLoadWrokManager manager : workManagers)
            {
                service.threadPoolExecutor.execute(manager.getDownThread());
            }

            // If nothing remains to download, no polling happens and the full progress is reported
            // directly below.
            boolean finished = workManagers.isEmpty();
            int speed = 0;
            while (!finished)
            {
                // An interrupt during the sleep throws into the outer catch and ends the task as
                // an error.
                Thread.sleep(REFRESH_TIME);
                if (isStop)
                {
                    return;
                }
                if (downloaderBean.isCancelDown())
                {
                    downCancel(bean);
                    return;
                }
                // Each pass assumes the download is done until a thread that has not reached its
                // end proves otherwise.
                finished = true;
                long remain = 0;
                long downed = 0;
                for (DownLoadWrokManager manager : workManagers)
                {
                    FileDownloadThread thread = manager.getDownThread();
                    long cur = thread.getCurPosition();
                    manager.setOldPosition(manager.getCurPosition());
                    manager.setCurPosition(cur);
                    // The bytes written since the previous poll, summed over all threads, give the
                    // speed.
                    downed += cur - manager.getOldPosition();
                    if (cur < thread.getEndPosition())
                    {
                        finished = false;
                        remain += thread.getEndPosition() - cur;
                        // 线程结束了却没有下完，从当前位置重新开启
                        if (thread.isFinished())
                        {
                            // A range may restart up to MAX_THREAD_ERROR times; with 3, the fourth
                            // early stop of the same range stops all threads and ends the task as
                            // an error.
                            if (manager.getErrorNumber() >= MAX_THREAD_ERROR)
                            {
                                stopDownload(false);
                                if (service.ds_listener != null)
                                {
                                    service.ds_listener.onRequestContinueDownError(bean);
                                }
                                downError(bean, DownLoadListener.DOWN_ERROR_TYPE_404);
                                return;
                            }
                            manager.setErrorNumber(manager.getErrorNumber() + 1);
                            service.L(downloaderBean.getId() + " 号下载空间，" + manager.getId() + " 号线程没有下完，第 " + manager.getErrorNumber()
                                    + " 次重新开启，位置：" + cur);
                            // The replacement thread resumes from the last polled position and
                            // runs to the same end.
                            FileDownloadThread newThread = new FileDownloadThread(service, bean, true, manager.getId(), url, file, cur,
                                    thread.getEndPosition(), cur);
                            manager.setDownThread(newThread);
                            service.threadPoolExecutor.execute(newThread);
                        }
                    }
                }
                // Bytes per 500 ms are scaled to bytes per second; for example, 51200 bytes in one
                // pass gives 102400.
                speed = (int) (downed * 1000 / REFRESH_TIME);
                // Progress is derived from what remains, so it includes data from earlier
                // sessions; for example, size 1000 with 300 remaining reports 700.
                long progress = size - remain;
                bean.setProgress(progress);
                bean.setDownloadSpeed(speed);
                service.L(downloaderBean.getId() + " 号下载空间，" + bean.getTitle() + " 下载速度：" + ComputationalUtil.getDownloadSpeed(speed) + "  进度："
                        + ComputationalUtil.compuKOrM(progress) + "/" + ComputationalUtil.compuKOrM(size));
                if (service.listener != null)
                {
                    // AppRegistrationTask's listener turns these two values into the notification
                    // percentage.
                    service.listener.onDownProgressChange(bean, speed, (int) progress, (int) size);
                }
            }
            // When there was nothing to download the loop never ran, so a single full-progress
            // report is sent here.
            if (workManagers.isEmpty() && service.listener != null)
            {
                service.listener.onDownProgressChange(bean, speed, (int) size, (int) size);
            }
            // The saved thread state is marked finished before verification; a mismatch below
            // resets it.
            db.updateThreadState(DwonloadAPKThreadDBAdapter.FINISH, id, dataType);
            if (service.ds_listener != null)
            {
                service.ds_listener.onRequestContinueDownSuccess(downloaderBean);
            }

            // MD5 校验
            String localMd5 = MD5Util.GetFileMD5(file.getAbsolutePath());
            bean.setLocalMd5(localMd5);
            service.L(downloaderBean.getId() + " 号下载空间，下载完成，本地MD5：" + localMd5 + "  服务器MD5：" + absoluteMd5);
            // The local value is compared case-insensitively with the trimmed server value, and a
            // missing value on either side counts as a mismatch.
            if (localMd5 == null || absoluteMd5 == null || !localMd5.equalsIgnoreCase(absoluteMd5.trim()))
            {
                // 数据有误，下次从头下载
                db.resetData(id, dataType);
                if (service.ds_listener != null)
                {
                    service.ds_listener.onResetDown(downloaderBean);
                }
                downError(bean, DownLoadListener.DOWN_ERROR_TYPE_MD5_NOT_MATCH);
                return;
            }
            // The state becomes verified and onVerifyMd5 fires; then the state becomes finished
            // before onDownFinish, which in AppRegistrationTask opens the installer.
            bean.setDownState(DownBean.DOWN_VERIFY_FINISH);
            if (service.listener != null)
            {
                service.listener.onVerifyMd5(bean);
            }
            if (service.ds_listener != null)
            {
                service.ds_listener.onDownFinishVerifySuccess(downloaderBean);
                service.ds_listener.onDownFinish(downloaderBean);
            }
            bean.setDownState(DownBean.DOWN_FINISH);
            service.L(downloaderBean.getId() + " 号下载空间，" + bean.getTitle() + " 下载完成：" + file);
            if (service.listener != null)
            {
                service.listener.onDownFinish(bean);
            }
            // The slot is freed last, after every callback, so listeners still find the bean on
            // the slot.
            freeDownloader();
        }
        catch (Exception e)
        {
            service.L(e);
            // Any exception during the transfer stops all threads and is reported with the 404
            // error type.
            stopDownload(false);
            downError(bean, DownLoadListener.DOWN_ERROR_TYPE_404);
        }
    }

    /**
     * 停止本任务：断开还没有响应的请求，停止下载线程
     * @param isTimeOut true 因请求超时而停止
     */
    void stopDownload(boolean isTimeOut)
    {
        // isStop is set first so run and the polling loop drop out at their next check.
        isStop = true;
        if (timer != null)
        {
            timer.cancel();
        }
        HttpURLConnection connection = downConnection;
        // Only a request still waiting for its response is disconnected; once a response has come,
        // run has already closed the connection.
        if (connection != null && downResponse == null)
        {
            connection.disconnect();
        }
        for (DownLoadWrokManager manager : workManagers)
        {
            manager.getDownThread().setCancle(true);
        }
        // A timeout stop only marks the bean and notifies listeners; unlike cancel and error, it
        // does not free the slot.
        if (isTimeOut)
        {
            service.L(downloaderBean.getId() + " 号下载空间，下载请求超时，停止本次请求");
            DownBean bean = downloaderBean.getDownBean();
            if (bean != null)
            {
                bean.setDownState(DownBean.DOWN_REQUEST_TIME_OUT);
            }
            if (service.ds_listener != null)
            {
                service.ds_listener.onRequestDownTimeOut(downloaderBean);
            }
        }
    }

    /**
     * 取消下载，通知取消后释放下载器
     */
    private void downCancel(DownBean bean)
    {
        // Threads are stopped first, so none keeps writing while listeners are told.
        stopDownload(false);
        bean.setDownState(DownBean.DOWN_CANCLE);
        service.L(downloaderBean.getId() + " 号下载空间，取消下载：" + bean.getId() + "  " + bean.getTitle());
        if (service.listener != null)
        {
            // AppRegistrationTask reads the bean from the downloader in this callback, which is
            // why the slot is freed only afterwards.
            service.listener.onDownCancel(downloaderBean, DownLoadListener.DOWN_CANCEL_TYPE_AT_DOWNLOADER);
        }
        if (service.ds_listener != null)
        {
            service.ds_listener.onDownCancle(downloaderBean);
        }
        freeDownloader();
    }

    /**
     * 下载出错，通知后释放下载器
     */
    private void downError(DownBean bean, int errorType)
    {
        // downError does not stop threads itself; every path that may still have threads running
        // calls stopDownload before it.
        bean.setDownState(DownBean.DOWN_ERROR);
        bean.setErrorType(errorType);
        service.L(downloaderBean.getId() + " 号下载空间，" + bean.getId() + "  " + bean.getTitle() + " 下载失败，错误类型：" + errorType);
        if (service.listener != null)
        {
            service.listener.onDownError(bean, errorType);
        }
        freeDownloader();
    }

    /**
     * 释放下载器，分发器会给它分配队列中的下一个任务
     */
    private void freeDownloader()
    {
        downloaderBean.setDownBean(null);
        // The request counter goes back to 0, so the first attempt for the slot's next bean fires
        // onIntoDownloadMethod again.
        downloaderBean.setRequestDownNum(0);
        downloaderBean.setRunning(false);
    }
}
