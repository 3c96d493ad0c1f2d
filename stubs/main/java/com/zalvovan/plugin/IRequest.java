/*
 * Stand-in for the maker SDK's request plug-in contract: a plug-in that acts on the session hooks
 * (the IAP plug-in reads its SKU list once the session is signed in).
 */
package com.zalvovan.plugin;

public interface IRequest extends IPlugin {
}
