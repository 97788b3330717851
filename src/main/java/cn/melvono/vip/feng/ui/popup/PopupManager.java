/*
 * Process-wide holder of one PopupLoader, created and started on the first getInstance call with
 * the application context. showNext shows the queued head when there is one. Once the loader has
 * finished and its queue is empty, showNext calls show on it, which does nothing, and then starts
 * a fresh loader for later calls.
 */
package cn.melvono.vip.feng.ui.popup;

import android.content.Context;
import android.os.AsyncTask;

public class PopupManager
{
    private Context context;
    private PopupLoader loader = null;
    private static PopupManager instance = null;
    private PopupManager(Context context)
    {
        // The loader keeps the application context, while the context passed to showNext is used
        // to build the dialog.
        this.context = context.getApplicationContext();
        loader = new PopupLoader(this.context);
        loader.execute();
    }
   
    /**
     * The context argument matters only on the first call, which creates and starts the loader.
     */
    public static PopupManager getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new PopupManager(context);
        }
        return instance;
    }
   
    public void dismiss()
    {
        if(loader.getDialog() != null)
        {
            loader.getDialog().dismiss();
        }
    }
   
    public void showNext(Context context)
    {
        if(loader.getQueueSize() >= 1)
        {
            loader.show(context);
        }
        else if(loader.getStatus() == AsyncTask.Status.FINISHED)
        {
            loader.show(context);
            loader = new PopupLoader(this.context);
            loader.execute();
        }
    }
}
