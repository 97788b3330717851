/*
 * Runnable that calls handleResponse on the given DownloadTask with the stored bean and name, so
 * that call can run on whichever thread or executor runs this object.
 */
package com.welrerio.ge.service;

import com.welrerio.ge.bean.DownBean;

class StartTask implements Runnable
{

    final DownloadTask task;

    private final DownBean bean;

    private final String   name;

    StartTask(DownloadTask task, DownBean bean, String name)
    {
        this.task = task;
        this.bean = bean;
        this.name = name;
    }

    public void run()
    {
        task.handleResponse(bean, name);
    }

}
