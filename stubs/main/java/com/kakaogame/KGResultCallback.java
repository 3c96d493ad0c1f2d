/*
 * Stand-in for the Kakao Game SDK's result callback.
 */
package com.kakaogame;

public interface KGResultCallback<T> {
    void onResult(KGResult<T> result);
}
