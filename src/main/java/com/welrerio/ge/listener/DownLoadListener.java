package com.welrerio.ge.listener;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;

import java.util.Queue;

/**
 * 用户监听下载
 */
public interface DownLoadListener {

    // 错误类型定义
    /**
     * 下载请求时，返回的 rspCode不是200
     */
    public static final int DOWN_ERROR_TYPE_404 = 1;
    /**
     * 文件下载后，MD5验证失败
     */
    public static final int DOWN_ERROR_TYPE_MD5_NOT_MATCH = 2;
    /**
     * 下载文件后缀和将要保存的文件的后缀不一致
     */
    public static final int DOWN_ERROR_TYPE_SUFFIX = 4;
    /**
     * 下载请求时，超时
     */
    public static final int DOWN_REQUEST_ERRPR_TIME_OUT = 5;
    /**
     * 下载队列变化类型：添加元素
     */
    public static final int QUEUE_CHANGE_TYPE_OFFER = 1;
    /**
     * 下载队列变化类型：提供元素
     */
    public static final int QUEUE_CHANGE_TYPE_POLL = 2;
    /**
     * 正在下载
     */
    public static final int DOWN_BEAN_DOWNGING = 1;
    /**
     * 已经在下载队列中。
     */
    public static final int DOWN_BEAN_ALREADY_AT_QUEUE = 2;
    /**
     * 可以加入下载队列
     */
    public static final int DOWN_BEAN_CAN_OFFER = 3;
    /**
     * 成功加入下载队列
     */
    public static final int DOWN_BEAN_OFFER_SUCCESS = 4;
    /**
     * 加入下载队列错误
     */
    public static final int DOWN_BEAN_OFFER_ERROR = 5;
    /**
     * 下载取消类型 队列取消
     */
    public static final int DOWN_CANCEL_TYPE_AT_QUEUE = 6;
    /**
     * 下载取消类型 下载中取消(下载管理器取消)
     */
    public static final int DOWN_CANCEL_TYPE_AT_DOWNLOADER = 7;

    /**
     * 下载开始
     *
     * @param queue      下载队列
     * @param downloader 开始下载的下载实体
     */
    public void onDownStart(Queue queue, DownLoaderBean downloader);

    /**
     * 下载进度改变
     *
     * @param bean       下载 DownLoader 信息
     * @param speed      下载速度
     * @param location   下载进度
     * @param fileLength 文件大小
     */
    public void onDownProgressChange(DownBean bean, int speed, int location,
                                     int fileLength);

    /**
     * 文件验证
     *
     * @param downLoader
     */
    public void onDownVerificationEggs(DownLoaderBean downLoader);

    /**
     * 下载完成，Title 需要验证 MD5
     *
     * @param bean
     */
    public void onVerifyMd5(DownBean bean);


    /**
     * 下载完成
     *
     * @param bean
     */
    public void onDownFinish(DownBean bean);

    /**
     * 下载错误
     *
     * @param errorType
     */
    public void onDownError(DownBean bean, int errorType);

    /**
     * 下载取消
     *
     * @param downLoader 下载实体
     * @param type       下载取消的位置
     */
    public void onDownCancel(DownLoaderBean downLoader, int type);


    /**
     * 下载队列变化
     *
     * @param queue       进行修改操作的队列。
     * @param downloaderIndex 队列修改引起分配的下载器
     * @param bean        改变队列的对象
     * @param queueChangeType 队列变化类型，见 QUEUE_CHANGE_TYPE_OFFER / QUEUE_CHANGE_TYPE_POLL
     */
    public void onDownQueueChange(Queue queue, int downloaderIndex,
                                  DownBean bean, int queueChangeType);

    /**
     * 下载添加拒绝
     *
     * @param queue          进行拒绝操作的队列。
     * @param bean           被拒对象
     * @param refusedType 被拒类型
     */
    public void onDownRefused(Queue queue, DownBean bean,
                              int refusedType);

}
