/*
 * Stand-in for the Tencent QQ sign-in SDK (com.tencent.tauth): how a QQ call answers.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
