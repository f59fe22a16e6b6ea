/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): a shared message.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public Object mediaObject;
    public String description;
}
