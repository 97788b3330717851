/*
 * Holds one lazily created MLog, handed out by a synchronized getter so that concurrent first
 * calls still create only a single instance.
 */
package com.welrerio.ge.util;

/**
 * 日志实例的持有类，LogFlushTask 通过 MLog.getLog() 取得日志实例
 */
public class MyLog {

    public static class MLog {

        private static MLog log = null;

        private MLog() {
        }

        /**
         * 获取日志实例
         */
        public static synchronized MLog getLog() {
            if (log == null) {
                log = new MLog();
            }
            return log;
        }
    }
}
