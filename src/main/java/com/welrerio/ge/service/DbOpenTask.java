/*
 * Creates the service's download-position database adapter and opens it; DownService.openDB runs
 * it on the service's thread pool.
 */
package com.welrerio.ge.service;

import com.welrerio.ge.adapter.DwonloadAPKThreadDBAdapter;

class DbOpenTask implements Runnable
{
    final DownService service;

    DbOpenTask(DownService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        service.downPositonDB = new DwonloadAPKThreadDBAdapter(service);
        service.downPositonDB.open();
    }
}
