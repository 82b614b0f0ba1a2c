/*
 * Holds the file names, sample rate and duration limit for the temporary recording files. It
 * builds their paths at the root of external storage, or returns an empty string when that storage
 * is not mounted.
 */
package app.ixravio;

import android.os.Environment;

/**
 * 处理语音评测模块有关的存储工作
 */
public class IxraVioStorage
{
	 /**
     * 文件名
     */
    public static final String RAW_FILE_NAME = "IxraVioTemp.raw";
    public static final String WAV_FILE_NAME = "IxraVioTemp.wav";
    
    /**
     * 采样率
     */
    public static final int SAMPLE_RATE = 16000;
    /**
     * 限制的录音时长
     */
    public static final int MAX_DURATION_MS = 2000;
    

    /**
     * Callers must check for the empty result before using it as a file location.
     */
    public static String getRawFilePath()
    {
        if (isStorageMounted())
        {
            // stored on root of sdcard
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + RAW_FILE_NAME;
        }
        else
        {
            return "";
        }
    }

    public static String getWavFilePath()
    {
        if (isStorageMounted())
        {
            // stored on root of sdcard
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + WAV_FILE_NAME;
        }
        else
        {
            return "";
        }
    }

    public static boolean isStorageMounted()
    {
        // Only the MEDIA_MOUNTED state counts, so read-only mounted storage also gives empty
        // paths.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
