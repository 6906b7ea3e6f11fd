package com.samsung.android.sdk.richnotification.templates;

/**
 * Stand-in for the Samsung rich-notification SDK's SrnPrimaryTemplate (served by no registry):
 * the main block of a watch notification.
 */
public abstract class SrnPrimaryTemplate {
}
