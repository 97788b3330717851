/* Stand-in for Umeng social's com.umeng.socialize.bean.MultiStatus: status of a call on several users. */
package com.umeng.socialize.bean;

public class MultiStatus {
}
