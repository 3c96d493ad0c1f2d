/*
 * Stand-in for the maker SDK's PC sign-in channel facade: only its deprecated listener type.
 */
package com.zalvovan;

public class ZalvovanPC {
    @Deprecated
    public interface AuthenticateListener {
    }
}
