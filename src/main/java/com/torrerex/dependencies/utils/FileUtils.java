/*
 * Static helpers for the local file system: existence checks, creating files and folders, several
 * kinds of delete, moving and renaming, whole-file byte, text and object reads and writes, name
 * and extension parsing from path strings, charset conversion, copying zip entries into a folder,
 * and cache folder paths. The only state is the constant video extension set, which isVideo checks
 * through getFileExtension. Most String overloads reject an empty path and then hand off to the
 * File overload, and several methods create missing parent folders first through createDir. Errors
 * are mostly caught and logged, so failures show up as false, null, -1 or 0 returns; the copy
 * methods and readFileFirstLines throw instead.
 */
package com.torrerex.dependencies.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件相关处理工具类
 */
public class FileUtils {
    /**
     * Lower-case extensions without the dot; matching is exact, so it is getFileExtension's
     * lower-casing that lets names like Clip.MP4 match.
     */
    public static final String[] VIDEO_EXTENSIONS = {"3g2", "3gp", "3gp2", "3gpp", "3gpp2",
            "avi", "avb", "asf", "asx", "avs", "box", "divx", "flv", "f4v", "m2v", "m4v", "mkv",
            "mov", "mp4", "mpg", "mpeg", "ndivx", "ra", "rm", "ram", "rmvb", "ts", "v8", "vob",
            "wmv", "xvid", "webm"};
    /**
     * Set form of VIDEO_EXTENSIONS for constant-time lookup in isVideo; being a public HashSet,
     * any entry added to it at run time also counts as video.
     */
    public static final HashSet<String> mHashVideo = new HashSet<String>(
            Arrays.asList(VIDEO_EXTENSIONS));
    private static final String TAG = "FileUtils";

    /**
     * 文件是否存在.
     *
     * @param filePath
     * @return
     */
    public static boolean existsFile(String filePath) {
        // Empty paths count as missing without touching the file system.
        if (TxtUtils.isEmpty(filePath)) {
            return false;
        }

        return existsFile(new File(filePath));
    }

    public static Uri getFileUri(Context context, String filePath) {
        // This authority string must equal the one under which the app's FileProvider is declared.
        String authorities = Utils.APPLICATION_ID + ".fileprovider";
        File file = new File(filePath);
        // A missing file gives null, so callers must check the result before sharing the URI.
        if (!file.exists()) {
            return null;
        }
        return FileProvider.getUriForFile(context, authorities, file);
    }

    /**
     * 文件是否存在.
     *
     * @param file
     * @return
     */
    public static boolean existsFile(File file) {
        // Null counts as missing, which lets other helpers pass getParentFile() results straight
        // in.
        if (file == null) {
            return false;
        }

        return file.exists();
    }

    /**
     * 新建文件
     *
     * @param filePath
     * @param isNew
     * @return
     */
    public static File touchFile(String filePath, boolean isNew) {
        if (TxtUtils.isEmpty(filePath)) {
            return null;
        }

        // The File is returned even when creation failed, since IO errors are only printed; check
        // exists() on the result.
        File file = null;
        try {
            file = new File(filePath);
            if (existsFile(file)) {
                // With isNew true an existing file is replaced by an empty one; with false it is
                // left as is, contents kept.
                if (isNew) {
                    file.delete();
                    file.createNewFile();
                }
            } else {
                // Parent folders are made first, because createNewFile throws when the folder is
                // missing.
                createDir(file.getParentFile());
                file.createNewFile();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 新建文件夹.
     *
     * @param filePath
     * @return
     */
    public static File createDir(String filePath) {
        if (TxtUtils.isEmpty(filePath)) {
            return null;
        }

        return createDir(new File(filePath));
    }

    /**
     * 新建文件夹.
     *
     * @param file
     * @return
     */
    public static File createDir(File file) {
        // Null passes through as null, for example for a root path whose getParentFile() is null.
        if (file == null) {
            return null;
        }

        // mkdirs creates every missing ancestor; its result is not checked, so the returned File
        // may still not exist.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 删除文件.
     *
     * @param filePath
     * @return
     */
    public static boolean deleteFile(String filePath) {
        if (TxtUtils.isEmpty(filePath)) {
            return false;
        }

        return deleteFile(new File(filePath));
    }

    /**
     * 删除文件.
     *
     * @param file
     * @return
     */
    public static boolean deleteFile(File file) {
        // Short-circuits so directories and missing paths return false without trying delete;
        // deleteDirOrFile handles folders.
        return existsFile(file) && !file.isDirectory() && file.delete();

    }

    /**
     * 删除该目录文件.
     *
     * @param fileDir 该目录文件.
     * @return
     */
    public static boolean deleteDirFile(String fileDir) {
        if (TxtUtils.isEmpty(fileDir)) {
            return false;
        }

        File file = new File(fileDir);
        // Only plain files directly inside the folder are deleted; subfolders, their contents and
        // the folder itself stay.
        if (existsFile(file) && file.isDirectory()) {
            File[] tmpFiles = file.listFiles();

            if (tmpFiles != null) {
                for (File tmpFile : tmpFiles) {
                    if (!tmpFile.isDirectory()) {
                        tmpFile.delete();
                    }
                }
            }
        }
        // True for any non-empty path, even a missing folder or files that failed to delete.
        return true;
    }

    /**
     * 删除文件或目录以及目录内的文件.
     *
     * @param filePath
     * @return
     */
    public static boolean deleteDirOrFile(String filePath) {
        if (TxtUtils.isEmpty(filePath)) {
            return false;
        }

        return deleteDirOrFile(new File(filePath));
    }

    /**
     * 删除文件或目录以及目录内的文件.
     *
     * @param file
     * @return
     */
    public static boolean deleteDirOrFile(File file) {
        // Depth-first: children go before their folder, because File.delete removes only empty
        // folders.
        if (existsFile(file)) {

            if (file.isDirectory()) {
                File[] files = file.listFiles();

                if (files != null) {
                    for (File tmp : files) {
                        deleteDirOrFile(tmp);
                    }
                }
            }

            // Only the top-level delete decides the result; if a child could not be removed the
            // folder is not empty, so this returns false.
            return file.delete();
        }

        return false;
    }

    /**
     * 删除文件所在目录下除该文件外的所有文件.
     *
     * @param filePath
     * @return
     */
    public static boolean deleteDirWithoutFile(String filePath) {
        if (TxtUtils.isEmpty(filePath)) {
            return false;
        }
        return deleteDirWithoutFile(new File(filePath));
    }

    /**
     * 删除文件所在目录下除该文件外的所有文件.
     *
     * @param file
     * @return
     */
    public static boolean deleteDirWithoutFile(File file) {
        // Only an existing non-folder qualifies; passing a directory returns false.
        if (existsFile(file) && !file.isDirectory()) {
            File tp = file.getParentFile();

            if (existsFile(tp)) {

                File[] files = tp.listFiles();

                if (files != null) {
                    for (File tmp : files) {
                        // Siblings are matched by name only; every other entry in the parent,
                        // folders included, is removed recursively.
                        if (!file.getName().equals(tmp.getName())) {
                            deleteDirOrFile(tmp);
                        }
                    }
                }
            }

            // True means the file qualified, not that every sibling was deleted.
            return true;
        }

        return false;
    }

    /**
     * 获取目录File中文件的个数.
     *
     * @param filePath
     * @return
     */
    public static int getFileCountInDir(String filePath) {
        if (TxtUtils.isEmpty(filePath)) {
            return -1;
        }
        return getFileCountInDir(new File(filePath));
    }

    /**
     * 获取目录File中文件的个数.
     *
     * @param file
     * @return
     */
    public static int getFileCountInDir(File file) {
        // Counts direct entries, files and subfolders alike, without recursing; -1 marks a missing
        // path or a non-folder, so 0 means an empty folder.
        if (existsFile(file) && file.isDirectory()) {
            File[] files = file.listFiles();
            return files.length;
        }

        return -1;
    }

    /**
     * 移动文件.
     *
     * @param srcFilePath
     * @param newFilePath
     * @return
     */
    public static boolean moveFile(String srcFilePath, String newFilePath) {
        if (TxtUtils.isEmpty(srcFilePath)) {
            return false;
        }

        return moveFile(new File(srcFilePath), newFilePath);
    }

    /**
     * 移动文件.
     *
     * @param srcFile
     * @param newFilePath
     * @return
     */
    public static boolean moveFile(File srcFile, String newFilePath) {
        // Only the source path is checked for emptiness in the String overload; newFilePath is
        // used as given.
        return moveFile(srcFile, new File(newFilePath));
    }

    /**
     * 移动文件.
     *
     * @param srcFile
     * @param newFile
     * @return
     */
    public static boolean moveFile(File srcFile, File newFile) {
        if (existsFile(srcFile) && newFile != null) {
            // The target's parent folders are created so renameTo does not fail on a missing
            // folder; renameTo may still return false, for example across mount points.
            createDir(newFile.getParentFile());
            return srcFile.renameTo(newFile);
        }
        return false;
    }

    /**
     * 将byte[]类型的数据保存到文件中
     *
     * @param data
     * @param strFile
     * @return 保存成功返回true，失败返回false
     */
    public static boolean saveFile(byte[] data, String strFile) {
        // A zero-length array passes this check and yields an empty file.
        if (data == null || TextUtils.isEmpty(strFile)) {
            return false;
        }
        FileOutputStream fos = null;
        File file = new File(strFile);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Deleting first means the append-mode stream opened below starts from an empty file, so
        // the write replaces the old contents rather than extending them.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            fos = new FileOutputStream(file, true);
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            // Any exception, including one from createNewFile, is logged and reported as false;
            // the finally block still closes the stream.
            LogUtils.catchException(TAG, e);
            return false;
        } finally {
            closeSafely(fos);
        }
        return true;
    }

    /**
     * 从文件中读取数据byte[]返回
     *
     * @param strFile
     * @return
     */
    public static byte[] loadFile(String strFile) {
        if (TextUtils.isEmpty(strFile)) {
            return null;
        }

        File file = new File(strFile);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        byte[] data = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from available() and filled by one read call; an empty file
            // yields a zero-length array, not null.
            data = new byte[fis.available()];
            fis.read(data);
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
            return null;
        } finally {
            closeSafely(fis);
        }
        return data;
    }

    /**
     * 关闭流
     *
     * @param closeable
     */
    public static void closeSafely(Closeable closeable) {
        // Null is ignored and close errors are only printed, so it can be called in finally blocks
        // on streams that were never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 将文件拷贝到目录中.保持短文件名.
     *
     * @param file
     * @param entry
     * @param toDir
     * @throws IOException
     */
    public static void copy2(ZipFile file, ZipEntry entry, File toDir) throws IOException {
        // The entry's folder path inside the zip is dropped, so an entry named "lib/x/a.so" is
        // written as toDir/a.so.
        copy2(file, entry, toDir, toShortName(entry.getName()));
    }

    /**
     * 将文件拷贝到目录中
     *
     * @param file
     * @param entry
     * @param toDir
     * @param targetName
     * @throws IOException
     */
    private static void copy2(ZipFile file, ZipEntry entry, File toDir, String targetName)
            throws IOException {
        File targetSoFile = new File(toDir, targetName);

        // If a regular file of that name exists and its CipherUtils.MD5 string equals the entry's,
        // case ignored, the copy is skipped.
        if (targetSoFile.exists() && targetSoFile.isFile()) {
            String fileMd5 = CipherUtils.MD5(targetSoFile);
            String apkEntryMd5 = CipherUtils.MD5(file.getInputStream(entry));
            if (fileMd5.equalsIgnoreCase(apkEntryMd5)) {
                return;
            }
        }

        // Otherwise any existing target is removed and rewritten in full.
        targetSoFile.delete();

        FileOutputStream fo = null;
        InputStream fi = null;

        try {
            fo = new FileOutputStream(targetSoFile);
            fi = file.getInputStream(entry);
            long len = copy(fi, fo);

            // The copied byte count must equal the entry's declared uncompressed size; a mismatch,
            // including an unknown size reported as -1, throws IOException.
            if (len != entry.getSize()) {
                throw new IOException("copy error.");
            }
        } finally {
            // Both streams are closed in finally, so the copy-error exception still releases them.
            if (fo != null) {
                fo.close();
            }
            if (fi != null) {
                fi.close();
            }
        }

    }

    /**
     * 源文件名(短文件名)
     *
     * @param name zip文件
     * @return
     */
    public static String toShortName(String name) {
        // lastIndexOf gives -1 when there is no slash, so the whole name comes back; "a/b/c.so"
        // gives "c.so" and a trailing slash gives an empty string.
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * Copies to end of stream through an 8 KB buffer and returns the byte count; neither stream is
     * flushed or closed, which is left to the caller.
     */
    public static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            // A long total keeps counts above 2 GB correct.
            total += r;
        }
        return total;
    }

    /**
     * Uses plain stream reads in 1 KB chunks, not a FileChannel; neither stream is closed, and the
     * return value is always 0 rather than the byte count.
     */
    public static long copyByFileChannel(FileInputStream input, FileOutputStream output) throws IOException {

        int length;
        byte[] buffer = new byte[1024];
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
        return 0;
    }

    /**
     * 删除指定文件夹及其下所有文件
     *
     * @param path 文件夹完整绝对路径
     */
    public static void delDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        delDir(new File(path));
    }

    /**
     * Empties the folder through delAllFiles, then removes it; any exception is logged as a
     * warning rather than thrown.
     */
    private static void delDir(File dir) {
        if (dir == null) {
            return;
        }
        if (dir != null) {
            try {
                FileUtils.delAllFiles(dir.getAbsolutePath());
                dir.delete();
            } catch (Exception e) {
                Log.w(TAG, "Downloads delDir error: " + e.getMessage());
            }
        }
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹完整绝对路径
     */
    public static void delAllFiles(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        // A missing path or a plain file is ignored.
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        String dirFullName = dir.getAbsolutePath();
        String[] tempList = dir.list();
        File tempFile = null;
        for (int i = 0; i < tempList.length; i++) {
            // The separator is added only when the absolute path does not already end with one,
            // avoiding a doubled separator.
            if (dirFullName.endsWith(File.separator)) {
                tempFile = new File(dirFullName + tempList[i]);
            } else {
                tempFile = new File(dirFullName + File.separator + tempList[i]);
            }
            // Files are deleted directly; a subfolder goes through delAllFiles and then delDir,
            // which calls delAllFiles once more before deleting the now-empty folder.
            if (tempFile.isFile()) {
                tempFile.delete();
            }
            if (tempFile.isDirectory()) {
                // Here "/" is written out instead of File.separator; the two are the same on
                // Android.
                delAllFiles(dirFullName + "/" + tempList[i]);
                delDir(dirFullName + "/" + tempList[i]);
            }
        }
    }

    public static long getFileLength(String filePath) {
        if (TxtUtils.isEmpty(filePath)) {
            return 0;
        }
        return getFileLength(new File(filePath));
    }

    /**
     * Null and missing files both give 0, so 0 cannot tell an empty file from an absent one.
     */
    public static long getFileLength(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        return file.length();
    }

    /**
     * 文件编码转换
     *
     * @param inFileFullName  输入文件完整路径名
     * @param inCharsetName   输入文件编码
     * @param outFileFullName 输出文件完整路径名
     * @param outCharsetName  输出文件编码
     */
    public static void convertFileCharset(String inFileFullName, String inCharsetName,
                                          String outFileFullName, String outCharsetName) {
        BufferedReader in = null;
        BufferedWriter out = null;
        try {
            // Any old output file is removed before conversion.
            File outFile = new File(outFileFullName);
            if (outFile.exists()) {
                outFile.delete();
            }
            in = new BufferedReader(new InputStreamReader(new FileInputStream(inFileFullName),
                    inCharsetName));
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFileFullName),
                    outCharsetName));
            String str;
            // Lines are written back with newLine(), so line endings become the platform separator
            // and the last line always ends with one.
            while ((str = in.readLine()) != null) {
                out.write(str);
                out.newLine();
            }
        } catch (IOException e) {
            // Errors, including an unknown charset name, which surfaces as
            // UnsupportedEncodingException, a subclass of IOException, are only printed.
            e.printStackTrace();
        } finally {
            if (in != null) {
                // 关闭流
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the writer flushes its buffer; without it the converted text would not reach
            // the file.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param fileFullName 文件完整路径名
     * @return 当前目录 当路径中不含分隔符时，返回null
     */
    public static String getCurrentDirectory(String fileFullName) {
        if (fileFullName == null) {
            return null;
        }
        String ret = "";
        // The returned prefix keeps the trailing separator: "/a/b/c.txt" gives "/a/b/"; a path
        // with no separator gives null.
        int pos = fileFullName.lastIndexOf(File.separator);
        if (pos < 0 || pos > fileFullName.length()) {
            return null;
        }
        ret = fileFullName.substring(0, pos + 1);

        return ret;
    }

    /**
     * 获取无后缀的纯文件名
     *
     * @param fullName 含路径全名
     * @return
     */
    public static String getPureFileName(String fullName) {
        if (fullName == null) {
            return null;
        }
        String ret = "";
        int len = fullName.length();
        int start = fullName.lastIndexOf(File.separator);
        int end = fullName.lastIndexOf(".");
        // With no dot at all, the part after the last separator is returned, or the whole input if
        // there is none: "/a/b" gives "b".
        if (end < 0) {
            ret = fullName.substring(start + 1);
            return ret;
        }

        // Null when the dot sits in a folder name or there is no separator: "/a.b/c" and "c.txt"
        // both give null, while "/a/b/c.txt" gives "c".
        if (start >= end || start < 0 || start > len || end <= 0 || end >= len) {
            return null;
        }

        ret = fullName.substring(start + 1, end);

        return ret;
    }

    /**
     * 获取文件全名
     *
     * @param path 含路径全名
     * @return 文件全名
     */
    public static String getFileName(String path) {
        if (path == null) {
            return path;
        }
        int pos = path.lastIndexOf(File.separator);
        // No separator returns the path itself; "/a/b.txt" gives "b.txt".
        if (pos < 0 || pos >= path.length()) {
            return path;
        }
        if (pos + 1 < path.length()) {
            return path.substring(pos + 1, path.length());
        }
        // A path ending in a separator, such as "/a/", gives null.
        return null;
    }

    /**
     * 纯父目录名
     *
     * @param path 含路径全名
     * @return 目录本身或所在父目录的名称
     */
    public static String getPureParentDir(String path) {
        // Works only on existing paths: a folder yields its own name, a file the name of the
        // folder holding it, so an existing "/data/logs/x.txt" gives "logs".
        if (path == null || (new File(path)).exists() == false) {
            return null;
        }
        File f = new File(path);
        if (f.isDirectory()) {
            return f.getName();
        }
        String parentDir = f.getParent();
        if (parentDir != null) {
            File parentFile = new File(parentDir);
            return parentFile.getName();
        }
        return null;
    }

    /**
     * 判断文件是否为视频文件
     *
     * @param f
     * @return
     */
    public static boolean isVideo(File f) {
        String ext = getFileExtension(f);
        // getFileExtension may return null; HashSet.contains(null) returns false, so files without
        // an extension are not video.
        return mHashVideo.contains(ext);
    }

    /**
     * 判断文件是否为视频文件
     *
     * @param fPath
     * @return
     */
    public static boolean isVideo(String fPath) {
        // The last dot in the whole path is used, so "/v.mp4/clip" yields "mp4/clip", which is not
        // in the set.
        String ext = getFileExtension(fPath);
        return mHashVideo.contains(ext);
    }

    /**
     * Get the file extension of a file.
     *
     * @param f The file to check.
     * @return The lower-case extension of the file, or null if it doesn't have one.
     */
    public static String getFileExtension(File f) {
        if (f != null) {
            String filename = f.getName();
            int lastDot = filename.lastIndexOf('.');
            // lastDot > 0 skips names that only start with a dot, like ".mkv", and the upper bound
            // rejects a trailing dot; "Clip.MKV" gives "mkv".
            if ((lastDot > 0) && (lastDot < (filename.length() - 1))) {
                return filename.substring(lastDot + 1).toLowerCase();
            }
        }
        return null;
    }

    /**
     * Get the file extension of a file.
     *
     * @param filePath The name of the file to check.
     * @return The lower-case extension of the file, or null if it doesn't have one.
     */
    public static String getFileExtension(String filePath) {
        // Unlike the File overload, this searches the whole path string, so dots in folder names
        // also count.
        if (!TxtUtils.isEmpty(filePath)) {
            int lastDot = filePath.lastIndexOf('.');
            if ((lastDot > 0) && (lastDot < (filePath.length() - 1))) {
                return filePath.substring(lastDot + 1).toLowerCase();
            }
        }
        return null;
    }

    public static String getVideoFileName(String vodId) {
        if (vodId.startsWith("http://") || vodId.startsWith("https://")) {
            return Uri.parse(vodId).getLastPathSegment();
        }
        // Other ids are cut after the last separator, or returned whole if there is none.
        int last_prefix = vodId.lastIndexOf(File.separator);
        if (last_prefix >= 0) {
            return vodId.substring(last_prefix + 1);
        }
        return vodId;
    }

    /**
     * 缩略图缓存路径
     *
     * @param context
     * @return
     */
    public static String getThumbCachePath(Context context) {
        // The result ends in "/thumb/" and mkdirs also creates missing parents; the path string is
        // returned even if creation failed.
        String thumbDirs = StorageUtils.getExternalCacheDir(context) + "/thumb/";
        try {
            if (!(new File(thumbDirs)).exists()) {
                (new File(thumbDirs)).mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbDirs;
    }

    /**
     * 图片缓存路径
     *
     * @return
     */
    public static String getImageCachePath(Context context) {
        String imagePath = StorageUtils.getExternalCacheDir(context) + "/images/";
        File mkDir = new File(imagePath);
        if (!mkDir.exists()) {
            // Unlike getThumbCachePath this uses mkdir, which creates only the last level; on
            // failure it just logs and still returns the path.
            if (mkDir.mkdir()) {
            } else {
                LogUtils.d("创建图片缓存文件夹失败! ! !");
            }
        }
        return imagePath;
    }

    /**
     * 将图片以JPEG格式保存到文件
     *
     * @param filepath 文件名
     * @param bitmap   图片
     */
    public static void saveToFileImp(String filepath, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(filepath)) {
            return;
        }

        File cacheFile = new File(filepath);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(cacheFile);
            // Quality 90 of 100, and the data is JPEG whatever the file's extension; no parent
            // folder is created, and errors are only printed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 取得目录总大小
     *
     * @param file
     * @return
     */
    public static long getDirectoryTotalSize(File file) {
        // Recursive sum of file lengths; folders add nothing themselves, and a folder that cannot
        // be listed counts as 0.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children == null) {
                    return 0;
                } else {
                    long size = 0;
                    for (File f : children) {
                        if (f == null) continue;
                        size += getDirectoryTotalSize(f);
                    }
                    return size;
                }
            } else {
                return file.length();
            }
        } else {
            // A missing path prints a message to standard output and counts as 0.
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
            return 0;
        }
    }

    public static long getDirectoryTotalSize(String path) {
        // new File(null) throws NullPointerException, so path must not be null.
        return getDirectoryTotalSize((new File(path)));
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExist(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            return file.exists();
        }
        return false;
    }

    /**
     * 重命名文件
     */
    public static boolean renameFile(String oldpath, String filepath) {
        // Equal paths return false without touching the disk.
        if (!oldpath.equals(filepath)) {//新的文件名和以前文件名不同时,才有必要进行重命名
            File oldfile = new File(oldpath);
            File newfile = new File(filepath);
            if (!oldfile.exists()) {
                return false;//重命名文件不存在
            }
            // Returns true once the source exists, whatever renameTo reports, and unlike moveFile
            // no target folder is created.
            oldfile.renameTo(newfile);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 序列化写入文件
     *
     * @param fileName
     * @param obj
     */
    public static void serializeToFile(String fileName, Serializable obj) {
        FileOutputStream out = null;
        ObjectOutputStream oos = null;
        try {
            // FileOutputStream truncates an existing file; obj and everything it references must
            // be Serializable or writeObject throws, and that is only printed.
            out = new FileOutputStream(fileName);
            oos = new ObjectOutputStream(out);
            oos.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing oos first flushes its buffered bytes into out; closing out again afterwards
            // does nothing more.
            closeSafely(oos);
            closeSafely(out);
        }
    }

    /**
     * 从文件读取对象
     *
     * @param fileName
     * @return
     */
    public static Object deSerializeFromFile(String fileName) {
        FileInputStream in = null;
        ObjectInputStream ois = null;
        Object ret = null;
        try {
            in = new FileInputStream(new File(fileName));
            ois = new ObjectInputStream(in);
            // Null comes back on a missing file, bad data or an unknown class; the caller casts
            // the result and cannot tell a failure from a stored null.
            ret = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeSafely(ois);
            closeSafely(in);
        }
        return ret;
    }

    /**
     * 清空文件数据
     *
     * @param path
     */
    public static void cleanFile(String path) {
        FileWriter fwOb = null;
        PrintWriter pwOb = null;

        try {
            // Opening with append false truncates the file to zero length, creating it if absent;
            // the PrintWriter writes nothing.
            fwOb = new FileWriter(path, false);
            pwOb = new PrintWriter(fwOb, false);
            pwOb.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (pwOb != null) {
                    pwOb.close();
                }
                if (fwOb != null) {
                    fwOb.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取文件第一行
     *
     * @param path
     * @return
     * @throws FileNotFoundException
     */
    public static String readFileFirstLines(String path)
            throws FileNotFoundException {
        if (TxtUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);

        // A missing file throws while an empty path returns null, so callers must handle both.
        if (!file.exists()) {
            throw new FileNotFoundException("File Not Found");
        }

        BufferedReader reader = null;
        String ret = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // Reads one line only; an empty file gives null, and read errors are logged and also
            // give null.
            ret = reader.readLine();
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
            ret = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    LogUtils.catchException(TAG, e);
                }
            }
        }

        return ret;

    }

    /**
     * 写入文件数据
     *
     * @param path
     * @param data
     */
    public static void writeData2File(String path, String data) {
        if (TxtUtils.isEmpty(path)) {
            return;
        }

        FileWriter fileWriter = null;
        try {
            File file = new File(path);
            // FileWriter overwrites existing content using the platform default charset, and the
            // parent folder must already exist.
            fileWriter = new FileWriter(file);
            fileWriter.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
