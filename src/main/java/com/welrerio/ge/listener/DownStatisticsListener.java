package com.welrerio.ge.listener;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;

public interface DownStatisticsListener {

    /**
     * 1.进入统计下载 (点击下载按钮，进入下载方法)
     *
     * @param downloaderBean
     */
    void onIntoDownloadMethod(DownLoaderBean downloaderBean);

    /**
     * 2.请求  例：(请求数 / 下载数)
     *
     * @param downloaderBean 开始请求、获取资源站.
     */
    void onRequestSourceStation(DownLoaderBean downloaderBean);

    /**
     * 2.请求  例：(请求数 / 下载数)
     *
     * @param downloaderBean 资源站请求成功.
     */
    void onRequestDownSuccess(DownLoaderBean downloaderBean);

    /**
     * 2.请求  例：(请求数 / 下载数)
     *
     * @param downloaderBean 资源站请求 超时 time out.
     */
    void onRequestDownTimeOut(DownLoaderBean downloaderBean);

    /**
     * 2.请求  例：(请求数 / 下载数)
     *
     * @param downloaderBean 下载请求开始.
     */
    void onRequestDownStart(DownLoaderBean downloaderBean);

    /**
     * 2.请求  例：(请求数 / 下载数)
     *
     * @param downBean 下载请求失败.
     */
    void onRequestDownError(DownBean downBean);

    /**
     * 2.请求  例：(请求数 / 下载数)
     *
     * @param downloaderBean 备用站-请求.
     */
    void onRequestStandbyDownStart(DownLoaderBean downloaderBean);

    /**
     * 2.请求  例：(请求数 / 下载数)
     *
     * @param downloaderBean 备用站-请求成功.
     */
    void onRequestStandbyDownSuccess(DownLoaderBean downloaderBean);

    /**
     * 2.请求  例：(请求数 / 下载数) 
     *
     * @param downBean 备用站-请求结束.
     */
    void onRequestStandbyDownError(DownBean downBean);

    /**
     * 2.请求  例：(请求数 / 下载数)
     *
     * @param downloaderBean 多线程请求.
     */
    void onRequestContinueDownStart(DownLoaderBean downloaderBean);

    /**
     * 2.请求  例：(请求数 / 下载数)
     *
     * @param downloaderBean 多线程-请求成功.
     */
    void onRequestContinueDownSuccess(DownLoaderBean downloaderBean);

    /**
     * 2.请求  例：(请求数 / 下载数)
     *
     * @param downBean 多线程-请求结束.
     */
    void onRequestContinueDownError(DownBean downBean);
    
    /**
     * 3.下载 例：(下载数 / 完成数)
     *
     * @param downloaderBean 下载完成
     */
    void onDownFinish(DownLoaderBean downloaderBean);
    
    /**
     * 4.安装 例：(下载数 / 安装数 / 启动数)
     *
     * @param downloaderBean 仅为1次
     */
    void onAppDownFirst(DownLoaderBean downloaderBean);

    /**
     * 5.下载数据验证 MD5 文件验证 (关键)
     *
     * @param downloaderBean 下载完成，并验证成功.
     */
    void onDownFinishVerifySuccess(DownLoaderBean downloaderBean);

    /**
     * 6.下载取消
     *
     * @param downloaderBean 取消下载.
     */
    void onDownCancle(DownLoaderBean downloaderBean);

    /**
     *  7.回调重置  DownBean
     *
     * @param downloaderBean   重置.
     */
    void onResetDown(DownLoaderBean downloaderBean);

}
