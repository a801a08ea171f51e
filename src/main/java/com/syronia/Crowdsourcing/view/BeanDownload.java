/*
 * Plain mutable record for one download: its url and name, bytes loaded against total size, an
 * enable flag, and an int state alongside the STATE_ constants.
 */
package com.syronia.Crowdsourcing.view;

public class BeanDownload {

    /**正在下载*/
    public final static int STATE_LOADING=0;
    /**下载成功*/
    public final static int STATE_COMPLETED=1;
    /**下载暂停*/
    public final static int STATE_INTERRUPTED=2;
    /**下载失败*/
    public final static int STATE_DOWNLOAD_FAIL=3;

    public String url;
    public long loadedSize;
    public long size;
    public boolean enable;
    public String name;
    public int state;
}
