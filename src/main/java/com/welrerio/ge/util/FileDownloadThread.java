/*
 * Downloads one byte range of an HTTP resource into a file when run executes, writing from
 * writePosition through a RandomAccessFile. Progress lives in fields that other threads read
 * through the getters: curPosition, the downloadSize totals and the shared saveLoadSize counter.
 * Other threads request a cancel through setCancle. About every twenty reads the current position
 * is stored through dwonService.downPositonDB.resetThreadData, and it is stored once more when the
 * loop ends without cancellation, so a later run can resume. finished becomes true whenever run
 * exits, whether the range completed, failed or was rejected.
 */
package com.welrerio.ge.util;

import com.welrerio.ge.adapter.DwonloadAPKThreadDBAdapter;
import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.service.DownService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadThread implements Runnable {
    // 文件下载线程
    private URL url;
    private File file;
    private long startPosition = 0;
    private long curPosition = startPosition;
    private long endPosition;
    private volatile boolean finished = false;
    private long writePosition = 0;
    private long downloadSize = 0;
    /**
     * One-element array so the counter can be handed out by reference; it holds the bytes counted
     * since the last stored checkpoint and is zeroed after each resetThreadData call.
     */
    private long[] saveLoadSize = new long[1];
    private long runTimes = 0;
    /**
     * Volatile because setCancle is called from other threads while run loops; the loop checks it
     * before every read.
     */
    private volatile boolean isCancle = false;             //是否取消下载
    private int thread_id = 0;                        //保存当前为哪一个号线程
    private volatile boolean finishedWord = false;
    private static final int BUFFER_SIZE = 1024 * 20;

    private boolean isMultiThread = false;

    /**
     * Sum of saveLoadSize taken at each periodic checkpoint; the final store after the loop does
     * not add to it.
     */
    private long downloadSize_true;

    private DownService dwonService = null;                   // 创建的下载服务类
    private DownBean downBean = null;         //下载文件对象

    /**
     * writePosition is the file offset where bytes start landing, curPosition begins at
     * startPosition, and isMultiThread decides whether a Range header limits the request.
     */
    public FileDownloadThread(DownService dwonService, DownBean downBean, boolean isMultiThread, int thread_id, URL url, File file, long startPosition,
                              long endPosition, long writePosition) {
        this.dwonService = dwonService;
        this.downBean = downBean;
        this.thread_id = thread_id;
        this.url = url;
        this.file = file;
        this.startPosition = startPosition;
        this.curPosition = startPosition;
        this.endPosition = endPosition;
        this.writePosition = writePosition;
        this.isMultiThread = isMultiThread;
    }

    private void logMessage(String logMessage) {
        dwonService.L(logMessage);
    }

    private void logException(Throwable ex) {
        dwonService.L(ex);
    }


    public long getCurPosition() {
        return curPosition;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getDownloadSize_true() {
        return downloadSize_true;
    }

    public long getEndPosition() {
        return endPosition;
    }

    /**
     * Returns the live array, so a caller sees later updates made by run.
     */
    public long[] getSaveLoadSize() {
        return saveLoadSize;
    }

    public int getThread_id() {
        return thread_id;
    }

    public URL getUrl() {
        return url;
    }

    public long getWritePosition() {
        return writePosition;
    }

    public boolean isCancle() {
        return isCancle;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isFinishedWord() {
        return finishedWord;
    }


    @Override
    public void run() {
        BufferedInputStream bis = null;
        RandomAccessFile fos = null;
        byte[] buf = new byte[BUFFER_SIZE];
        URLConnection con = null;
        try {
            con = url.openConnection();
            HttpURLConnection connection = (HttpURLConnection) con;
            //创建连接
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(7 * 1000);
            connection.setReadTimeout(7 * 1000);
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Referer", url.toString());
            connection.setRequestProperty("Charset", "UTF-8");
            // HTTP ranges include both ends, so bytes=0-1000 asks for 1001 bytes; without this
            // header the whole resource is requested.
            if (isMultiThread) {
                connection.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
            }
            connection.setAllowUserInteraction(true);

            int responseCode = connection.getResponseCode();
            logMessage(thread_id + "下载地址 " + connection.getURL().toString() + "  返回的状态码: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                connection.getHeaderFields();
                String contentRange = connection.getHeaderField("Content-Range");
                logMessage(thread_id + "Content_Range " + contentRange);
                logMessage(thread_id + " startPosition " + startPosition);
                logMessage(thread_id + " endPosition " + endPosition);
                logMessage(thread_id + "数据大小 " + connection.getContentLengthLong() + "   " + (endPosition - startPosition));

                //增加对分段数据大小进行判断
                int dataDistance = (int) Math.abs((endPosition - startPosition) - connection.getContentLengthLong());
                // Example: start 0 and end 1000 with a Content-Length of 1001 give a gap of 1, so
                // the data is used; a gap above 2 returns without writing, and finally still marks
                // the thread finished.
                logMessage("数据大小差距 " + dataDistance);
                //分段的数据大小不符合标准
                if (dataDistance > 2) {
                    logMessage("数据大小差距 " + dataDistance + " 差太远了，不能使用这份数据。");
                    return;
                }

                String requestUrl = connection.getURL().toString();
                // When the service rejects this URL nothing is read or written, yet finished still
                // becomes true in finally.
                if (dwonService.downUrlFilter(requestUrl)) {
                    InputStream input = connection.getInputStream();
                    if (input != null) {
                        bis = new BufferedInputStream(input, BUFFER_SIZE);
                        fos = new RandomAccessFile(file, "rw");
                        //重新指定开始位置
                        fos.seek(writePosition);
                        // The loop condition tests !finished, so a true value left by setFinished
                        // or an earlier run would otherwise skip the download.
                        finished = false;//给设置为未完成状态。
                        logMessage(thread_id + " thread start  " + startPosition + "  ->  " + endPosition + "   " + isCancle);
                        Thread.sleep(100);
                        dwonService.downPositonDB.updateThreadState(DwonloadAPKThreadDBAdapter.NOT_FINISH, downBean.getId(), downBean.getDataType());
                        while (curPosition < endPosition && !isCancle && !finished) {
                            int len = bis.read(buf, 0, BUFFER_SIZE);
                            if (len == -1) {
                                logMessage(thread_id + " read data size " + len + "   当前读到的位置  curPosition=" + curPosition + "   endPosition=" + endPosition);
                                finished = true;
                                break;
                            }
                            fos.write(buf, 0, len);
                            curPosition += len;

                            // The last read may pass endPosition: all len bytes are already
                            // written, but the counters take only the part up to endPosition.
                            // Example: curPosition 990, endPosition 1000 and len 20 give 1010, so
                            // 20 - 10 = 10 bytes are counted and finished stops the loop.
                            if (curPosition > endPosition) {
                                downloadSize += len - (curPosition - endPosition);
                                saveLoadSize[0] += len - (curPosition - endPosition);
                                logMessage(thread_id + " 号线程，你这个时候应该退出了!! 当前读到的位置  curPosition=" + curPosition + "   endPosition="
                                        + endPosition);
                                finished = true;
                            } else {
                                downloadSize += len;
                                saveLoadSize[0] += len;
                            }
                            //执行 20 次 存本地一次，
                            if (!isCancle && runTimes == 20) {
                                // runTimes counts up from 0 and the store happens when it reaches
                                // 20, so a checkpoint follows every 21st read; a read made after
                                // cancellation skips the store.
                                downloadSize_true = saveLoadSize[0] + downloadSize_true;
                                dwonService.downPositonDB.resetThreadData(curPosition, downBean.getId(), downBean.getDataType(), thread_id,
                                        this);
                                saveLoadSize[0] = 0;
                                runTimes = 0;
                            } else {
                                runTimes++;
                            }
                        }
                        // A cancelled thread leaves its last stored position in place; otherwise
                        // the final curPosition is stored and the counter cleared.
                        if (!isCancle) {
                            dwonService.downPositonDB.resetThreadData(curPosition, downBean.getId(), downBean.getDataType(), thread_id, this);
                            saveLoadSize[0] = 0;
                        }
                        logMessage(thread_id + " 下载线程是否被主动暂停： " + isCancle);
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
            // Any failure, including a timeout from the 7-second limits, marks the thread both
            // cancelled and finished, so the getters report it stopped.
            isCancle = true;
            finished = true;
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (bis != null)
                    bis.close();
                if (con != null)
                    ((HttpURLConnection) con).disconnect();
            } catch (Exception e) {
                logException(e);
            }
            // Set on every exit path, including early returns and responses other than 200/206, so
            // finished means run has ended rather than that the range completed.
            finished = true;
        }
    }

    public void setCancle(boolean isCancle) {
        this.isCancle = isCancle;
    }

    /**
     * run adds onto this value, so setting it seeds the running total.
     */
    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setFinishedWord(boolean finishedWord) {
        this.finishedWord = finishedWord;
    }

    /**
     * Replacing the array detaches anyone still holding the old one from further updates.
     */
    public void setSaveLoadSize(long[] saveLoadSize) {
        this.saveLoadSize = saveLoadSize;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public void setWritePosition(long writePosition) {
        this.writePosition = writePosition;
    }
}
