package app.util;

import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.FileExtensions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZip {

    /**
     * Returns false instead of throwing, so the caller can skip writing that entry's content.
     */
    private static boolean addNextEntry(ZipOutputStream zos, final String entryName) {
        try {
            ZipEntry entry = new ZipEntry(entryName);
            zos.putNextEntry(entry);
            return true;
        } catch (IOException e) {
            Logger.exception(e,"FileZip ZipException addNextEntry Exception");
            return false;
        }
    }

    private static void closeInput(InputStream is) {
        try {
            if (is != null)
                is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void closeOutput(OutputStream os) {
        try {
            if (os != null)
                os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static FilenameFilter visibleFilter =  new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // Only children found while walking a directory are filtered; top-level paths from
            // filePaths are added even if hidden.
            return !TextUtils.isEmpty(name) && !name.startsWith(".");
        }
    };
    /**
     * 递归调用添加文件
     * @param file
     *            要添加的文件
     * @param parentPath
     *            在Zip中的路径（格式如：Test1）
     * @param zip
     *            ZipOutputStream对象
     * @throws IOException
     */
    private static void addToZip(File file, String parentPath, ZipOutputStream zip) throws IOException {
        // 判断是不是一个文件夹
        if (file.isDirectory()) {
            // 获取当前目录下的所有文件和文件夹
            File[] files = file.listFiles(visibleFilter);
            // Only directories with no visible children get their own "/" entry; one holding only
            // dot-files is stored as empty.
            if (files == null || files.length == 0) {// 如果目录为空,则单独创建之.
                // Zip流中添加目录,以'/'标识,不成功则结束递归.
                if (!addNextEntry(zip, parentPath + "/"))
                    return;
            }
            for (int j = 0; files != null && j < files.length; j++) {
                // Entry names always use "/" as the separator, whatever the platform's file
                // separator is.
                addToZip(files[j], parentPath + "/" + files[j].getName(), zip);
            }
        } else {
            byte[] buffers = new byte[2048];
            int size = 0;
            InputStream is = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is, 2048);
            // 将当前文件加入到Zip流中，不成功则不写入内容.
            if (addNextEntry(zip, parentPath))
                while ((size = bis.read(buffers, 0, buffers.length)) != -1) {
                    zip.write(buffers, 0, size);
                }
            closeInput(bis);
        }
    }

    /**
     * 压缩一个文件列表到指定的输出流里.
     * @param filePaths 要压缩的源文件列表.
     * @param out  输出流
     */
    public static boolean zipFiles(String[] filePaths, OutputStream out) {

        if (filePaths == null || filePaths.length == 0 || out == null) {
            Logger.error("FileZip", "zipFiles Parameter Illegal");
            // The caller's stream is closed even when the arguments are rejected, so zipFiles
            // always owns out.
            closeOutput(out);
            return false;
        }
        Logger.log("zipFiles filePaths:" + filePaths.length);
        ZipOutputStream zipOutputStream = null;
        try {

            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(out));
            List<String> checkList = new ArrayList<String>();
            for (int i = 0; i < filePaths.length; i++) {
                File oldfile = new File(filePaths[i]);
                // Missing or unreadable paths are skipped, but the method still returns true, so
                // true does not mean every path was added.
                if (!oldfile.exists() || !oldfile.canRead()) {
                    Logger.error("FileZip", "zipFiles Path not exit or can't read." + filePaths[i]);
                    continue;
                }
                String zipEntryName = oldfile.getName();
                // Duplicate top-level names get a numbered suffix before the extension, with n
                // restarting at 1 each time: a third "a.txt" tries "a(1).txt", finds it taken, and
                // becomes "a(2).txt".
                if (checkList.contains(zipEntryName)) {
                    String fileNoName = FileExtensions.getNameWithoutExtension(zipEntryName);
                    String fileNameExt = FileExtensions.getExtension(zipEntryName);
                    int n = 1;
                    while (checkList.contains(zipEntryName)) {
                        if (TextUtils.isEmpty(fileNameExt))
                            zipEntryName = fileNoName + "(" + n + ")";
                        else
                            zipEntryName = fileNoName + "(" + n + ")." + fileNameExt;
                        n++;
                    }
                }
                checkList.add(zipEntryName);
                addToZip(oldfile, zipEntryName, zipOutputStream);
            }
            Logger.debug("FileZip", "zipFiles finish.");
            return true;
        } catch (Exception e) {
            Logger.exception(e,"FileZip ZipException zipFiles Exception");
            return false;
        } finally {
            if (zipOutputStream != null){
                // Closing the ZipOutputStream writes the end of the archive and also closes the
                // caller's stream.
                closeOutput(zipOutputStream);
            }
        }
    }

    /**
     * 将存放在sourceFileName字符串数组中的文件拷贝到一个zip文件中,指定zip的文件名
     * @param sourceFileNames 存放源文件名称的字符数组。
     * @param zipFileName 要输出的Zip文件名。
     */
    public static void zipFilesToPath(String[] sourceFileNames, String zipFileName) {
        if (sourceFileNames == null || sourceFileNames.length == 0 || zipFileName == null) {
            Log.e("FileZip", "zipFiles Parameter Illegal");
            return;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(zipFileName);
            file.createNewFile();
            // FileOutputStream truncates an existing file, so old content is replaced.
            fos = new FileOutputStream(zipFileName);
            if (!zipFiles(sourceFileNames, fos))
                throw new IOException("zipFiles failed");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileZip", "ZipException zipFiles" + e.getMessage());
            // A failed run leaves no partial zip behind.
            File file = new File(zipFileName);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            // This covers a failure before zipFiles takes over fos.
            closeOutput(fos);
        }
    }

}
