/*
 * Runs the download for one URL, either resuming from the saved descriptor AutoUpdate.downloadxml
 * or starting fresh with THREADS pieces into the folder from getSavePath. Byte counters set
 * through synchronized setters feed update, which converts them to a percentage and posts it to
 * mHandler. stop and retry manage the Downloader created in doing, and retry also resets the
 * counters and asks for the total size again before restarting.
 */
package com.alterio.autoupdate;

import android.util.Log;

import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

/**
 * Task that downloads one URL on a background thread through Downloader, resuming a previous
 * download when AutoUpdate allows it.
 */
public class DownloadTask extends Task
{
    private static final int THREADS = 3; // pieces downloaded at once
    private String url ;
    /**
     * Assigned on the worker thread in doing and read on the stop thread; null until doing gets
     * past the network check.
     */
    private volatile Downloader downloader;
    /**
     * Written by Downloader and read by update from other threads, hence volatile plus
     * synchronized accessors.
     */
    private volatile long totalBytes;
    private volatile long downloadedBytes;

    public DownloadTask(int taskId, String url) {
        super(taskId);
        this.url = url;
        this.taskType = 1;
    }

    public void doing(){
        try{
            // With no network the error fires without creating downloader, so a later stop has
            // nothing to stop.
            if (!ResourceLoader.isNetworkAvailable(AutoUpdate.activity))
            {
                errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "l5_network_error"));
                errorCallBack(10000023);
            }
            else
            {
                // The URL must have a dot after its last slash; otherwise substring throws and the
                // catch reports a download error.
                String fileNa = url.substring(url.lastIndexOf("/") + 1,
                        url.lastIndexOf("."));
                // When AutoUpdate allows resuming, Downloader is rebuilt from the saved
                // descriptor; otherwise a new one is created with the server apk version, name,
                // URL, save path and piece count.
                if(AutoUpdate.IsContinueDownLoad(url))
                {
                    downloader = new Downloader(mHandler, AutoUpdate.config, AutoUpdate.downloadxml, this);
                }else {
                    downloader = new Downloader(mHandler, AutoUpdate.config, Integer.toString(AutoUpdate.config.svrapkver), fileNa, url, getSavePath(url), THREADS, this);
                }
                downloader.toStart();
            }
        }catch (Exception e){
            errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "l5_down_error"));
            errorCallBack(10000017);
        }
    }

    /**
     * For a URL ending in ".../files/game.apk", the name is "game" and the extension "apk", giving
     * the SD path plus dirbase plus "config/game.apk".
     */
    public static String getSavePath(String url){
        String fileNa = url.substring(url.lastIndexOf("/") + 1,url.lastIndexOf("."));
        String fileEx = url.substring(url.lastIndexOf(".") + 1,url.length());

        return AutoUpdate.getSDPath() + AutoUpdate.config.dirbase + "config/" + fileNa + "." + fileEx;
    }

    /**
     * Nothing is posted until the total is known; e.g. 5 MB of 20 MB gives 25.
     */
    public synchronized void update(){
        if(getTotalBytes() > 0)
        {
            setCurrentProcess((int) ((double)getDownloadedBytes() / getTotalBytes() * 100));
            setCurrenttotalProcess((int)(getCurrentProcess() / 100f * getTotalProcess()));
            mHandler.sendEmptyMessage(10000024);
        }
    }

    public void start(){
        super.start();
        Log.d("Unity", "====Event KSXZ");
        AutoUpdate.eventCount("ksxz");
        Map<String, String> map = new HashMap<String, String>();
        map.put("ksxz", "开始下载");
        TalkingDataGA.onEvent("ksxz", map);
        Thread thread = new Thread(new Runnable(){
            public void run(){
                doing();
            }
        });
        thread.start();
    }

    public void stop(){
        // A finished download has no Downloader work to stop, so the base stop runs directly on
        // the caller's thread.
        if(completed)
        {
            super.stop();
        }
        else
        {
            // Stopping runs off the caller's thread since downloader.toStop may block; the base stop
            // runs also when downloader was never created.
            Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    if (downloader != null)
                    {
                        downloader.toStop();
                    }
                    // Qualified super call so the anonymous Runnable reaches Task.stop on this
                    // task.
                    DownloadTask.super.stop();
                }
            });
            thread.start();
        }
    }

    public void completedCallBack(){
        super.completedCallBack();
        AutoUpdate.eventCount("wcxz");
        Map<String, String> map = new HashMap<String, String>();
        map.put("wcxz","完成下载");
        TalkingDataGA.onEvent("wcxz", map);
    }

    /**
     * Counters are cleared so update stays silent until computeTotalSize supplies a new total, and
     * then the download is started again.
     */
    public void retry(){
        super.retry();
        setTotalBytes(0);
        setDownloadedBytes(0);
        setCurrentProcess(0);
        setCurrenttotalProcess(0);
        computeTotalSize();
        start();
    }

    public void computeTotalSize(){
        Downloader.computeTotalSize(url, mHandler, this);
    }

    /**
     * Only a resumable download has bytes already on disk to count; otherwise downloadedBytes
     * keeps its value.
     */
    public void computeDownloadedSize(){
        if(AutoUpdate.IsContinueDownLoad(url)){
            Downloader.computeDownloadedSize(AutoUpdate.downloadxml, this);
        }
    }

    public synchronized void setDownloadedBytes(long downloadedBytes){
        this.downloadedBytes = downloadedBytes;
    }

    public synchronized void setTotalBytes(long totalBytes){
        this.totalBytes = totalBytes;
    }

    public synchronized long getTotalBytes(){
        return totalBytes;
    }

    public synchronized long getDownloadedBytes(){
        return downloadedBytes;
    }
}
