/*
 * Static group position of the most recent row click, starting at 0.
 */
package cn.melvono.vip.feng.ui.scorewall.adapter;

/**
 * 点击应用的位置状态
 */
public class ClickState
{
    public static int position = 0;
}
