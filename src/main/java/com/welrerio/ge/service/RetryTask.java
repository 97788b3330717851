/*
 * Timer task that checks whether a DownloadTask ever got a response. If downResponse is still
 * null, it stops that task. It then either starts a replacement DownloadTask for the same slot,
 * counting the attempt against maxRequestNum, or reports a timeout error and clears the slot once
 * the limit is reached or the slot was cancelled. After the check completes without an exception,
 * the timer is cancelled, ending this check.
 */
package com.welrerio.ge.service;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;
import com.welrerio.ge.listener.DownLoadListener;

import java.util.Timer;
import java.util.TimerTask;

class RetryTask extends TimerTask
{
    final DownloadTask task;

    RetryTask(DownloadTask task, DownLoaderBean bean, Timer timer)
    {
        this.task = task;
        this.bean = bean;
        this.timer = timer;
    }

    private final DownLoaderBean bean;

    private final Timer          timer;

    /**
     * 触发请求过时
     * @param downloaderBean 下载器信息
     */
    private void retryDownload(DownLoaderBean downloaderBean)
    {
        // A non-null response means the request got through in time, so only the timer is
        // cancelled.
        if (task.downResponse == null)
        {
            task.stopDownload(true);
            // With maxRequestNum 3 and a count starting at 0, successive timeouts raise the count
            // to 1, 2 and 3. The next timeout fails the 3 > 3 test and reports the error. A
            // cancelled slot goes straight to the error branch.
            if (task.maxRequestNum > downloaderBean.getRequestDownNum() && !downloaderBean.isCancelDown())
            {
                downloaderBean.setRequestDownNum(downloaderBean.getRequestDownNum() + 1);
                // The slot stays marked running so the dispatcher does not hand it another bean
                // while the replacement starts.
                downloaderBean.setRunning(true);
                DownBean downBean = downloaderBean.getDownBean();
                DownloadTask reDownTask = null;
                switch (task.service.downloaderMode)
                {
                // 自动验证MD5模式
                    case DownService.AOUT_MD5_VERIFY:
                        task.service.L(downloaderBean.getId() + " 号下载空间，下载为，AOUT_MD5_VERIFY  自动验证md5模式,因down 请求超时，重新开启");
                        // In MD5 mode, a bean with a non-empty absolute path and MD5 gets a
                        // replacement task built from both; otherwise it uses the same constructor
                        // as the dispatcher.
                        if (downBean != null && downBean.getAbsoluteMd5() != null && downBean.getAbsolutePath() != null
                                && downBean.getAbsoluteMd5().length() > 0 && downBean.getAbsolutePath().length() > 0)
                        {
                            reDownTask = new DownloadTask(task.service, downloaderBean, downBean.getAbsolutePath(), downBean.getAbsoluteMd5());
                        }
                        else
                        {
                            reDownTask = new DownloadTask(task.service, downloaderBean);
                        }
                        task.service.threadPoolExecutor.execute(reDownTask);
                        break;
                    case DownService.USER_DEFINED_VERIFY:
                        reDownTask = new DownloadTask(task.service, downloaderBean);
                        task.service.threadPoolExecutor.execute(reDownTask);
                        break;
                }
            }
            else
            {
                task.service.L(downloaderBean.getId()
                        + " 号下载空间，下载为，AOUT_MD5_VERIFY  自动验证md5模式,因down 请求超时，而且已经超过了最大的错误次数,提示错误吧");
                DownBean downBean = downloaderBean.getDownBean();
                if (task.service.listener != null)
                {
                    task.service.listener.onDownError(downBean, DownLoadListener.DOWN_REQUEST_ERRPR_TIME_OUT);
                }
                // Clearing the bean and running flag frees the slot for the dispatcher's next
                // pass. The cancel flag set here is cleared again when assignTask reuses the slot.
                downloaderBean.setDownBean(null);
                downloaderBean.setRequestDownNum(0);
                downloaderBean.setRunning(false);
                downloaderBean.setCancelDown(true);
            }
        }
        timer.cancel();
    }

    @Override
    public void run()
    {
        try
        {
            // Exceptions are caught and logged here because an uncaught exception in a TimerTask
            // ends the Timer's thread.
            retryDownload(bean);
        }
        catch (Exception e)
        {
            task.service.L(e);
        }
    }

}
