/* Stand-in for Umeng social's com.umeng.socialize.bean.SocializeEntity: the shared item (nothing kept here). */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
