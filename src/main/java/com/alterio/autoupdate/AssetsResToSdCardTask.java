/*
 * Extracts a zip archive bundled in the app's assets onto external storage as a Task, on a worker
 * thread that start spawns. copyAssetsResToSdCard derives the target folders from
 * AutoUpdate.config.dirbase, picks baseall.zip or all.zip, and hands the path to unZip. unZip
 * checks free space, writes each entry to disk and reports progress through update, which turns
 * unzipSize/fileSize into a percentage and posts it to mHandler. On success the package type and
 * resource version are stored and completedCallBack runs; failures set errorText and call
 * errorCallBack. retry zeroes the counters before starting again.
 */
package com.alterio.autoupdate;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsResToSdCardTask extends Task
{
    /**
     * zip压缩包解析的输入流
     */
    private ZipInputStream zipInputStream;

    /**
     * Archive length from the asset descriptor, set by unZip; it is zero before that and after
     * retry, which keeps update from posting.
     */
    private long fileSize;
    /**
     * Running sum of the compressed sizes of extracted entries, capped at fileSize, and set to
     * fileSize on success so the bar ends at 100.
     */
    private long unzipSize;

    public AssetsResToSdCardTask(int taskId) {
        super(taskId);
        this.taskType = 2;
    }

    /**
     * The start event is counted on the caller's thread, then extraction runs on a new thread so
     * the caller is not blocked by disk work.
     */
    public void start(){
        super.start();
        AutoUpdate.eventCount("ajyks");
        Map<String, String> map = new HashMap<String, String>();
        map.put("ajyks","Assets解压开始");
        TalkingDataGA.onEvent("ajyks", map);

        Thread thread = new Thread(new Runnable(){
            public void run(){
                doing();
            }
        });
        thread.start();
    }

    public void doing(){
        copyAssetsResToSdCard();
    }

    /**
     * The fileSize guard avoids dividing by zero; e.g. 30 MB of 120 MB gives 25, and with a total
     * process of 80 the overall value is 25/100*80 = 20.
     */
    public void update(){
        if(fileSize > 0){
            setCurrentProcess((int) ((double)unzipSize / fileSize * 100));
            setCurrenttotalProcess((int)(getCurrentProcess() / 100f * getTotalProcess()));
            mHandler.sendEmptyMessage(10000024);
        }
    }

    public void copyAssetsResToSdCard(){
        // The split needs dirbase to start with a slash and have at least two more parts:
        // "/game/res/" yields ["", "game", "res"], so "game" names the data folder under the SD
        // path and "res" the assets folder holding the zip.
        AutoUpdate._iMkDirs = AutoUpdate.config.dirbase.split("/");
        AutoUpdate.DATA_PATH = AutoUpdate.getSDPath() + "/" + AutoUpdate._iMkDirs[1] + "/";
        AutoUpdate.MKDIR = AutoUpdate._iMkDirs[2];
        String assetspath = AutoUpdate.MKDIR + File.separator;

        boolean hasAllRes = true;
        // When the asset named by XMLConfig.ASSETSALLRES_BASE opens, the smaller base archive is
        // used and the package is later tagged BASE; otherwise all.zip is used and tagged LARGE.
        if(isBaseAllExists(AutoUpdate.activity)){
            assetspath += "baseall.zip";
            hasAllRes = false;
        }else {
            assetspath += "all.zip";
            hasAllRes = true;
        }

        String output_path = AutoUpdate.DATA_PATH + XMLConfig.RES_DIR + File.separator;
        AutoUpdate.Version_Path = AutoUpdate.getSDPath() + AutoUpdate.config.dirbase  + "config/";
        AutoUpdate.versionFileName = "version8.txt";
        mHandler.sendEmptyMessage(10000026);

        try {
            // False means unZip has already set errorText and raised errorCallBack (too little
            // space, or no config/version.txt in the archive), so only the event is counted here.
            boolean checkunzipsuccess = unZip(AutoUpdate.activity, assetspath, output_path);
            if(checkunzipsuccess){
                // Unsaved state is dropped (read again from its file) before the package type is
                // written and saved.
                AppStateSaved.reset();
                AutoUpdate.save_isFirst();
                // A result of -1 leaves the stored resource version unchanged.
                int resver = AutoUpdate.getResAllVersion();
                if(hasAllRes){
                    AppStateSaved.put("RES_PACKAGE_TYPE", "LARGE");
                }else{
                    AppStateSaved.put("RES_PACKAGE_TYPE", "BASE");
                }

                if(resver != -1){
                    AutoUpdate.config.curresver = resver;
                    AutoUpdate.SaveLocalVer();
                }

                AppStateSaved.refresh();
                // Forces the final update to report exactly 100 before completion.
                unzipSize = fileSize;
                update();
                completedCallBack();
            }else{
                AutoUpdate.eventCount("ajysb");
                Map<String, String> map = new HashMap<String, String>();
                map.put("ajysb","Assets解压失败");
                TalkingDataGA.onEvent("ajysb", map);
            }

        } catch (FileNotFoundException e) {
            // openFd or open throws this when the archive asset cannot be opened, which is
            // reported as a missing zip.
            Log.e("AssetsResToSdCardTask", "AssetsResToSdCardTask:" + e.getMessage());

            AutoUpdate.eventCount("ajysb");
            Map<String, String> map = new HashMap<String, String>();
            map.put("ajysb","Assets解压失败");
            TalkingDataGA.onEvent("ajysb", map);

            errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "l5_zip_notfound_failed"));
            errorCallBack(10000021);
        }catch (Exception e){
            // Any other failure, including an IOException while writing entries, is reported as a
            // failed extraction.
            Log.e("AssetsResToSdCardTask", "AssetsResToSdCardTask:" + e.getMessage());

            AutoUpdate.eventCount("ajysb");
            Map<String, String> map = new HashMap<String, String>();
            map.put("ajysb","Assets解压失败");
            TalkingDataGA.onEvent("ajysb", map);

            errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "l5_extract_failed"));
            errorCallBack(10000021);
        }
    }

    /**
     * 解压文件，若不存在先创建输出文件夹
     *
     * @param zipFileString  要解压的压缩包
     * @param outPathString  解压缩的目的文件夹
     * @return 空间不足或缺少config/version.txt时返回false，否则返回true
     * @throws IOException
     */
    public boolean unZip(Context context, String zipFileString, String outPathString) throws IOException
    {
        // The output folder is made before anything else, so even a failed space check leaves it
        // in place.
        File dir = new File(outPathString);
        SafeMkdirs(dir);

        AssetManager fromAssets = context.getAssets();
        // AssetManager.openFd works only for assets stored uncompressed in the package, so the
        // archive must be stored that way or a FileNotFoundException reaches the caller.
        AssetFileDescriptor fd = fromAssets.openFd(zipFileString);
        long zipLength = fd.getLength();
        fileSize = zipLength;
        // Extraction is assumed to need 2.5 times the archive size: a 40 MB zip needs 100 MB, and
        // the message shows that figure in whole MB.
        long needMemorySize = (long)(zipLength * 2.5);
        long currentMemorySize = AutoUpdate.getCurrentAvailableMemorySize();
        if(needMemorySize > currentMemorySize){
            errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "l5_extract_sd_failed"), needMemorySize / (1024 * 1024));
            AutoUpdate.eventCount("ajysbkjbz");
            Map<String, String> map = new HashMap<String, String>();
            map.put("ajysbkjbz","Assets解压失败空间不足");
            TalkingDataGA.onEvent("ajysbkjbz", map);
            errorCallBack(10000021);
            return false;
        }

        InputStream inputStream = fromAssets.open(zipFileString);
        zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // One 1 MB buffer is reused for every entry.
        byte[] buffer = new byte[1024 * 1024];
        boolean hasversiontxt = false;
        long compressedSum = 0;
        while (zipEntry != null)
        {
            // Entry names are joined onto the output folder as they stand.
            File file = new File(outPathString + File.separator + zipEntry.getName());
            if("config/version.txt".equals(zipEntry.getName()))
            {
                hasversiontxt = true;
            }

            if (!zipEntry.isDirectory())
            {
                // The parent folder must already exist, from the output folder or an earlier
                // directory entry; otherwise this throws IOException and the caller reports a
                // failed extraction.
                file.createNewFile();

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                int len;
                // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                // copies only one entry.
                while ((len = zipInputStream.read(buffer)) > 0)
                {
                    fileOutputStream.write(buffer, 0, len);
                }

                // Compressed sizes are summed because they are measured in the same unit as the
                // archive length; the cap keeps the percentage from passing 100.
                compressedSum += zipEntry.getCompressedSize();
                unzipSize = compressedSum;
                if(unzipSize >= fileSize){
                    unzipSize = fileSize;
                }
                update();
                fileOutputStream.close();
            }
            else
            {
                SafeMkdirs(file);
            }

            zipEntry = zipInputStream.getNextEntry();
        }
        // Closing the zip stream also closes the asset stream it wraps.
        zipInputStream.close();

        // A missing config/version.txt raises an error callback and returns false, so the caller
        // skips its success path.
        if(!hasversiontxt)
        {
            errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "l5_allzip_no_versiontxt_failed"));
            errorCallBack(10000021);
            return false;
        }
        return true;
    }

    /**
     * 检验assets中base_all文件是否存在
     *
     * @param context 上下文
     * @return 文件是否存在(存在返回true，否则返回false)
     */
    public boolean isBaseAllExists(Context context)
    {
        try
        {
            // The asset is only opened and closed to test that it exists; any IOException counts
            // as absent.
            AssetManager assetMg = context.getAssets();
            InputStream inputStream = assetMg.open(XMLConfig.ASSETSALLRES_BASE);
            inputStream.close();
            return true;
        }
        catch(IOException e)
        {
            return false;
        }
    }

    /**
     * An existing folder is left alone, and the result of mkdirs is not checked, so a failure
     * shows up only when a file is later written there.
     */
    static void SafeMkdirs(File dir){
        if (!dir.exists())
        {
            dir.mkdirs();
        }
    }

    /**
     * The base completion runs first, then the completion event is counted.
     */
    public void completedCallBack(){
        super.completedCallBack();
        AutoUpdate.eventCount("ajywc");
        Map<String, String> map = new HashMap<String, String>();
        map.put("ajywc","Assets解压完成");
        TalkingDataGA.onEvent("ajywc", map);
    }

    /**
     * Counters and progress are zeroed so the new run does not post stale percentages; start then
     * counts its start event again and spawns a fresh thread.
     */
    public void retry(){
        super.retry();
        fileSize = 0;
        unzipSize = 0;
        setCurrentProcess(0);
        setCurrenttotalProcess(0);

        start();
    }
}
