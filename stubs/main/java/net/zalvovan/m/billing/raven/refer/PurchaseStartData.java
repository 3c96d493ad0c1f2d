/* Stand-in for the maker's billing SDK: what a starting purchase is about (nothing here reads it). */
package net.zalvovan.m.billing.raven.refer;

public class PurchaseStartData {
}
