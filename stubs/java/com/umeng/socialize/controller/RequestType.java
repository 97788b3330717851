/* Stand-in for Umeng social's com.umeng.socialize.controller.RequestType. */
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
