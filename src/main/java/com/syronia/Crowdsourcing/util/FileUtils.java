/*
 * Builds and manages files under a crowd folder on external storage: the avatar and certification
 * photos, a voice folder, a cache path and downloaded APKs. The photo URI methods create the
 * folder on demand and store the absolute path in a public static field as a side effect. Code
 * that reads AdvatarDirString or certificationString therefore depends on the matching URI method
 * having run first. The check methods report problems through ToastUtil and return false rather
 * than throwing.
 */
package com.syronia.Crowdsourcing.util;

import android.net.Uri;
import android.os.Environment;

import com.syronia.Crowdsourcing.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtils {
    public static String AdvatarDirString;
    public static String certificationString;
    /**
     * Resolved once, when the class loads, from the external storage root at that time.
     */
    public static final String mDirString = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "crowd";
    private static final String voiceDirString = mDirString + File.separator
            + "voice";

    /*
     * 创建本地文件
     */
    public static Uri getOutputMediaFileUri() {
        // 生成文件之前。在SDcard中创建一个新的文件夹
        File mefile = new File(mDirString);
        if (!mefile.exists()) {
            mefile.mkdirs();
        }
        File file = new File(mefile.getPath() + File.separator + "advatar.jpg");
        AdvatarDirString = file.getAbsolutePath();
        return Uri.fromFile(file);
    }

    public static Uri getCertificationFileUri() {
        // 生成文件之前。在SDcard中创建一个新的文件夹
        File mefile = new File(mDirString);
        if (!mefile.exists()) {
            mefile.mkdirs();
        }
        File file = new File(mefile.getPath() + File.separator + "certification.jpg");
        certificationString = file.getAbsolutePath();
        return Uri.fromFile(file);
    }
    /**
     * sdcard是否可用
     */
    public static boolean checkSDCardAvailable(){
        boolean isEnable = android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        if(!isEnable){
            ToastUtil.show(R.string.sdcard_no_tip);
        }
        return isEnable;
    }

    /**
     * 判断本地文件大小
     *
     * @param filepath
     */

    public static boolean getFileSize(File filepath) {

        long filesize = 0;
        boolean result = true;
        // A missing file is reported as a recording-permission problem, while an existing file
        // that cannot be opened or has zero available bytes is reported as damaged or unrecorded.
        if (filepath.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filepath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            try {
                if (fis != null) {
                    // available() on a freshly opened stream stands in for the file length here;
                    // any value above zero passes.
                    filesize = fis.available();
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (filesize == 0) {
                ToastUtil.show("文件已经损坏或者录音权限未打开");
                result = false;
            }
        } else {
            ToastUtil.show("请打开录音权限");
            result = false;
        }

        return result;
    }

    /**
     * 清空文件
     */
    public static void deleteFile() {
        // Deletes only files: deleteDir recurses into subfolders but leaves every directory,
        // including crowd itself, in place.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(mDirString);
            if (file.exists()) {
                deleteDir(file);
            }
        }
    }

    private static void deleteDir(File dir) {

        File[] files = dir.listFiles();

        // 删除所有文件

        for (File file : files) {
            if (file.isDirectory()) {
                deleteDir(file);
            } else {
                file.delete();
            }
        }

    }

    public static File getVoiceDirFile() {
        File file = new File(voiceDirString);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            // An existing voice folder has its direct entries deleted on each call, so the caller
            // gets an empty folder for new recordings.
            File files[] = file.listFiles();
            if (null != files) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        return file;
    }

    public static File getCacheFile() {

        // Only builds the path; the folder is not created here.
        return new File(mDirString + "/cache");

    }
    public static boolean isExit(File file, int i) {
        boolean isExit = false;
        // A null file counts as absent, and i picks the message: 0 shows the first tip and any
        // other value shows the second.
        if (file == null) {
            if (i == 0) {
                ToastUtil.show(R.string.invalid_certification_emp_tip1);
            } else {
                ToastUtil.show(R.string.invalid_certification_emp_tip2);
            }
        } else {
            isExit = file.exists();
        }

        return isExit;
    }

    public static File getApkFile(String versionName) {
        // 生成文件之前。在SDcard中创建一个新的文件夹
        File mefile = new File(mDirString);
        if (!mefile.exists()) {
            mefile.mkdirs();
        }

        // For example, versionName 1.2.3 gives crowd/1.2.3.apk under the storage root.
        return new File(mefile.getPath() + File.separator + versionName+".apk");
    }
}
