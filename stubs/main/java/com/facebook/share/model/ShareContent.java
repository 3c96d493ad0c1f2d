/*
 * Stand-in for the Facebook SDK's base of the contents a ShareDialog shares.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
