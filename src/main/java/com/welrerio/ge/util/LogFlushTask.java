/*
 * Runnable whose run only calls MyLog.MLog.getLog() and discards the result.
 */
package com.welrerio.ge.util;

/**
 * 获取日志实例的 runnable
 */
class LogFlushTask implements Runnable {
    @Override
    public void run() {
        MyLog.MLog.getLog();
    }
}
