/*
 * Sorts files into integer category codes by extension and maps those codes to icon resources. The
 * codes are 0 video, 1 image, 2 audio, 3 Word, 4 PowerPoint, 5 Excel, 6 PDF, 7 APK, 8 text, 9
 * archive and 10 unknown. Each code is also the index into the icon array, so the two orders must
 * stay in step.
 */
package app.file.util;

import android.widget.ImageView;

import androidx.collection.SimpleArrayMap;

import com.airmore.R;

import java.io.File;

public class FileTypeUtil {
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".gif", ".png", ".bmp", ".wbmp"};
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".ape", ".ogg", ".midi", ".wma", ".aac", ".m4p", ".m4a", ".amr", ".flac"};
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".avi", ".rmvb", ".rm", ".asf", ".mkv", ".3gp", ".mov", ".flv", ".divx", ".navi", ".mpg", ".mpeg", ".mpe", ".wmv", ".m4v", ".3gpp", ".3g2", ".3gpp2"};
    private static final String[] WORD_EXTENSIONS = {".doc", ".docx"};
    private static final String[] PPT_EXTENSIONS = {".ppt", ".pptx"};
    private static final String[] EXCEL_EXTENSIONS = {".xls", ".xlsx"};
    private static final String[] PDF_EXTENSIONS = {".pdf"};
    private static final String[] TXT_EXTENSIONS = {".txt"};
    private static final String[] ARCHIVE_EXTENSIONS = {".zip", ".rar", ".7z", ".gz"};
    private static final String[] APK_EXTENSIONS = {".apk"};

    /**
     * Holds lowercase extensions, each with its leading dot, mapped to category codes. The static
     * block fills it once when the class loads.
     */
    private static SimpleArrayMap<String, Integer> TYPE_MAP = new SimpleArrayMap<String, Integer>();

    /**
     * If an extension is added twice, the later call overwrites the earlier code.
     */
    private static void putExtensions(String[] exts, int type) {
        if (exts != null) {
            for (String ext : exts) {
                TYPE_MAP.put(ext.toLowerCase(), Integer.valueOf(type));
            }
        }
    }

    static {
        putExtensions(WORD_EXTENSIONS, 3);
        putExtensions(PPT_EXTENSIONS, 4);
        putExtensions(EXCEL_EXTENSIONS, 5);
        putExtensions(TXT_EXTENSIONS, 8);
        putExtensions(PDF_EXTENSIONS, 6);
        putExtensions(ARCHIVE_EXTENSIONS, 9);
        putExtensions(APK_EXTENSIONS, 7);
        putExtensions(IMAGE_EXTENSIONS, 1);
        putExtensions(AUDIO_EXTENSIONS, 2);
        putExtensions(VIDEO_EXTENSIONS, 0);
    }

    public static int getFileType(File file) {
        // A directory returns 1 without looking at its name.
        if (file.isDirectory()) {
            return 1;
        } else {
            String fileName = file.getName();
            return getFileTypeByName(fileName);
        }
    }

    // 按文件类型设置默认图标
    public static void setFileTypeIcon(ImageView imageView, int fileType) {
        imageView.setImageResource(getFileTypeIcon(fileType));
    }

    // 文件类型的默认图标，99 为用户头像
    public static int getFileTypeIcon(int fileType) {
        // The array position is the category code. Code 10 and any other value outside 0 to 9 fall
        // back to ic_unknown.
        int[] icons = {R.mipmap.ic_video, R.mipmap.ic_photo, R.mipmap.ic_music, R.mipmap.ic_word, R.mipmap.ic_ppt,
                R.mipmap.ic_excel, R.mipmap.ic_pdf, R.mipmap.ic_apk, R.mipmap.ic_txt, R.mipmap.ic_zip};
        if (fileType == 99) {
            return R.mipmap.user_image_default;
        }
        return fileType >= 0 && fileType < icons.length ? icons[fileType] : R.mipmap.ic_unknown;
    }

    // 10 stands for any type not in the table
    public static int getFileTypeByName(String _fileName) {
        if (_fileName.contains(".")) {
            // "Movie.MKV" gives ".mkv" and code 0. "archive.tar" gives ".tar", which is not in the
            // map, so the code is 10.
            String ext = _fileName.substring(_fileName.lastIndexOf(".")).toLowerCase();
            Integer value = TYPE_MAP.get(ext.toLowerCase());
            if (value == null) {
                value = 10;
            }
            return value;
        } else {
            return 10;
        }
    }
}
