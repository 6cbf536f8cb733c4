/*
 * Download callback: a start notice, then a result code with payload, payload type and tag.
 */
package com.alvatix.listener;

public interface DataDownloadListener
{
    void onDownloadStart(Object tag);

    void onDownloadCompleted(int result, Object returnObject, int returnType, Object tag);
}
