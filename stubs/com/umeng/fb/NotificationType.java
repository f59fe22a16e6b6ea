/*
 * Stand-in for Umeng's feedback service (com.umeng.fb): how a reply would be notified.
 */
package com.umeng.fb;

public enum NotificationType {
    AlertDialog
}
