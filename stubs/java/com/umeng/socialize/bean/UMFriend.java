/* Stand-in for Umeng social's com.umeng.socialize.bean.UMFriend: one friend of the signed-in user. */
package com.umeng.socialize.bean;

public class UMFriend {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
