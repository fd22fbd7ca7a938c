/*
 * Maps the integer file-type codes produced by FileTypeDetector to mipmap icon resource ids, with
 * one icon for each code from 1 to 11.
 */
package com.pelnemex.airmorenew.file;

import com.airmore.R;

// 根据文件类型返回对应的图标资源
public class FileIconResolver {

    /**
     * Any code outside 1–11 gets the generic unknown icon, including the 0 that FileTypeDetector
     * returns for an unrecognised extension. These codes must match the numbers registered in
     * FileTypeDetector: a .pdf is 8 there and ic_pdf here.
     */
    public static int getIconResource(int type) {
        int resource;
        switch (type) {
            case 1: // 文件夹
                resource = R.mipmap.ic_folder;
                break;
            case 2: // 图片
                resource = R.mipmap.ic_photo;
                break;
            case 3: // 音频
                resource = R.mipmap.ic_music;
                break;
            case 4: // 视频
                resource = R.mipmap.ic_video;
                break;
            case 5: // Word 文档
                resource = R.mipmap.ic_word;
                break;
            case 6: // PPT
                resource = R.mipmap.ic_ppt;
                break;
            case 7: // Excel
                resource = R.mipmap.ic_excel;
                break;
            case 8: // PDF
                resource = R.mipmap.ic_pdf;
                break;
            case 9: // 文本
                resource = R.mipmap.ic_txt;
                break;
            case 10: // APK
                resource = R.mipmap.ic_apk;
                break;
            case 11: // 压缩包
                resource = R.mipmap.ic_zip;
                break;
            default:
                resource = R.mipmap.ic_unknown;
                break;
        }
        return resource;
    }
}
