/*
 * Callback that reports an integer status code together with an id.
 */
package com.tortetec.module.erroe;

public interface ErrorsCallback {
    int DEFAULT_ID = 0;
    void getErrors(int status, int id);
}
