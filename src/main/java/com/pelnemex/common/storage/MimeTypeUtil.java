/*
 * Looks up a MIME type for a path through MicrosdUtil and tests a MIME string's top-level type;
 * the generic binary type is turned into null so callers treat it as unknown.
 */
package com.pelnemex.common.storage;

public class MimeTypeUtil {

    public static class MimeInfo {
        public String mimeType;

        public MimeInfo(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * 根据文件后缀名获取 MIME 类型，未知类型返回 null
     */
    public static MimeInfo getMimeInfo(String path) {
        String mimeType = MicrosdUtil.getMimeType(path);
        // Only the exact string "application/octet-stream" maps to null; any other lookup result,
        // null included, is wrapped.
        return "application/octet-stream".equals(mimeType) ? null : new MimeInfo(mimeType);
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
