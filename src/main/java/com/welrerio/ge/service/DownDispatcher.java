/*
 * Runs the download service's dispatch loop. While the service's pending queue holds beans, it
 * hands each one to an idle downloader slot, starts a DownloadTask for it on the service pool and
 * tells the listener. When the queue is empty, it waits on its own monitor until
 * DownService.down() calls notifyAll on it. The queue, slot array, mode and listener all belong to
 * the service and are shared with the service's other methods and tasks.
 */
package com.welrerio.ge.service;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;
import com.welrerio.ge.listener.DownLoadListener;

final class DownDispatcher implements Runnable
{
    final DownService service;

    DownDispatcher(DownService service)
    {
        this.service = service;
        // Stays false until run() starts. DownService.down() reads it to decide whether to start a
        // new dispatcher thread or wake this one.
        running = false;
    }

    boolean running;

    /**
     * 为下载器分发任务
     * @param downloaderBean
     * @return true 已分配任务 false 队列为空
     */
    private boolean assignTask(DownLoaderBean downloaderBean)
    {
        boolean stat = false;
        // poll removes the head of the queue, so beans are assigned in the order they were
        // offered; it yields null if another thread emptied the queue first.
        DownBean downBean = (DownBean) service.downTaskQueue.poll();
        if (downBean != null)
        {
            downloaderBean.setDownBean(downBean);
            // The slot is marked running and its cancel flag cleared before the task starts, so
            // the loop skips the slot on later passes and the task does not see a stale cancel.
            downloaderBean.setRunning(true);
            downloaderBean.setCancelDown(false);
            stat = true;

            DownloadTask task = null;
            switch (service.downloaderMode)
            {
                // 自动验证MD5模式
                case DownService.AOUT_MD5_VERIFY:
                    service.L(downloaderBean.getId() + " 号下载空间，下载为，AOUT_MD5_VERIFY  自动验证md5模式");
                    task = new DownloadTask(service, downloaderBean);
                    service.threadPoolExecutor.execute(task);
                    break;
                // 用户自定义验证
                case DownService.USER_DEFINED_VERIFY:
                    task = new DownloadTask(service, downloaderBean);
                    service.threadPoolExecutor.execute(task);
                    break;
            }
        }
        return stat;
    }

    public void run()
    {
        running = true;
        while (running)
        {
            if (!service.downTaskQueue.isEmpty())
            {
                for (int i = 0; i < service.downloaderArray.length; i++)
                {
                    DownLoaderBean downloaderBean = service.downloaderArray[i];
                    if (!downloaderBean.isRunning())
                    {
                        boolean stat = assignTask(downloaderBean);
                        // Both start callbacks fire only when a bean was actually taken; the
                        // slot's array index is passed as its position.
                        if (service.listener != null && stat)
                        {
                            DownBean downBean = downloaderBean.getDownBean();
                            service.L(i + " 号下载空间，开始下载，下载元素为：" + downBean.getId() + "  " + downBean.getTitle());
                            service.listener.onDownQueueChange(service.downTaskQueue, i, downBean, DownLoadListener.QUEUE_CHANGE_TYPE_POLL);
                            service.listener.onDownStart(service.downTaskQueue, downloaderBean);
                        }
                    }
                }
                try
                {
                    // The loop pauses two seconds after each pass, even when every slot is busy.
                    // With three slots and five queued beans, the first pass fills all three slots
                    // and the other two wait until a slot's running flag clears.
                    Thread.sleep(2000);
                }
                catch (InterruptedException e)
                {
                    service.L(e);
                    // After an interrupt, the loop goes straight back to checking the running flag
                    // and the queue.
                    continue;
                }
            }
            else
            {
                try
                {
                    // wait() must hold this object's monitor, the same one down() locks before
                    // notifyAll.
                    synchronized (this)
                    {
                        this.wait();
                    }
                }
                catch (Exception e)
                {
                    service.L(e);
                }
            }
        }
        running = false;
    }

}
