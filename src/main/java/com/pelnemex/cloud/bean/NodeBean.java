/*
 * Models one node of the cloud library tree, either a folder or a file, with optional image, video
 * and audio URLs that fastjson fills from snake_case keys. Two separate strings classify a node:
 * node_type says folder or file, and type names its category, such as backup root, a system folder
 * or a media kind. The is* predicates compare these strings case-insensitively against fixed
 * constants. The static parsers turn a JSON object or array into beans and return null on empty
 * input or any parse failure.
 */
package com.pelnemex.cloud.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class NodeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Category string tested by isBackupRoot, the isSystem* checks, isBackup, isCustom and the
     * media predicates. It is independent of node_type.
     */
    private String type;
    /**
     * Read only by isFolder and isFile.
     */
    private String node_type;//folder
    private String node_id;
    private long created_at;
    private long updated_at;
    private String library_id;
    private boolean is_system;
    private String url;

    private String title;

    /**
     * Fields from here down to artist describe file content. fastjson leaves any key missing from
     * the JSON at null, or at 0 for the numeric ones.
     */
    private String resource_id;
    private String filename;
    private long size;
    private String oss_resource_id;
    private String original_url;
    private String image_url;
    private String image_thumb_url;
    /**
     * Plain and lower-quality video URLs are kept side by side with their cover images. All of
     * them stay null unless the JSON supplies them.
     */
    private String video_url;
    private String video_ld_url;
    private String video_cover_url;
    private String video_cover_thumb_url;
    private long duration;
    private String audio_url;
    private String audio_cover_url;
    private String audio_cover_thumb_url;
    private String artist;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNode_type() {
        return node_type;
    }

    public void setNode_type(String node_type) {
        this.node_type = node_type;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public String getLibrary_id() {
        return library_id;
    }

    public void setLibrary_id(String library_id) {
        this.library_id = library_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * isIs_system and getIs_system both return is_system, so the same field is exposed under both
     * boolean getter names.
     */
    public boolean isIs_system() {
        return is_system;
    }

    public void setIs_system(boolean is_system) {
        this.is_system = is_system;
    }

    public boolean getIs_system() {
        return is_system;
    }

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getOss_resource_id() {
        return oss_resource_id;
    }

    public void setOss_resource_id(String oss_resource_id) {
        this.oss_resource_id = oss_resource_id;
    }

    public String getOriginal_url() {
        return original_url;
    }

    public void setOriginal_url(String original_url) {
        this.original_url = original_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_thumb_url() {
        return image_thumb_url;
    }

    public void setImage_thumb_url(String image_thumb_url) {
        this.image_thumb_url = image_thumb_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_ld_url() {
        return video_ld_url;
    }

    public void setVideo_ld_url(String video_ld_url) {
        this.video_ld_url = video_ld_url;
    }

    public String getVideo_cover_url() {
        return video_cover_url;
    }

    public void setVideo_cover_url(String video_cover_url) {
        this.video_cover_url = video_cover_url;
    }

    public String getVideo_cover_thumb_url() {
        return video_cover_thumb_url;
    }

    public void setVideo_cover_thumb_url(String video_cover_thumb_url) {
        this.video_cover_thumb_url = video_cover_thumb_url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getAudio_cover_url() {
        return audio_cover_url;
    }

    public void setAudio_cover_url(String audio_cover_url) {
        this.audio_cover_url = audio_cover_url;
    }

    public String getAudio_cover_thumb_url() {
        return audio_cover_thumb_url;
    }

    public void setAudio_cover_thumb_url(String audio_cover_thumb_url) {
        this.audio_cover_thumb_url = audio_cover_thumb_url;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The constant is the receiver, so a null node_type returns false instead of throwing. Every
     * predicate below follows the same pattern.
     */
    public boolean isFolder() {
        return "folder".equalsIgnoreCase(node_type);
    }

    public boolean isFile() {
        return "file".equalsIgnoreCase(node_type);
    }

    /**
     * From here on the predicates test type, not node_type, so one node can satisfy isFolder and
     * isBackupRoot at the same time.
     */
    public boolean isBackupRoot() {
        return "backup_root".equalsIgnoreCase(type);
    }

    /**
     * The three system predicates are separate exact matches. For example, "system_music" passes
     * only isSystemMusic, not isSystemFile.
     */
    public boolean isSystemMusic() {
        return "system_music".equalsIgnoreCase(type);
    }

    public boolean isSystemVideo() {
        return "system_video".equalsIgnoreCase(type);
    }

    public boolean isSystemDocument() {
        return "system_document".equalsIgnoreCase(type);
    }

    public boolean isSystemFile() {
        return "system_file".equalsIgnoreCase(type);
    }

    public boolean isBackup() {
        return "backup".equalsIgnoreCase(type);
    }

    public boolean isCustom() {
        return "custom".equalsIgnoreCase(type);
    }

    /**
     * The media kinds are single case-insensitive matches, e.g. "IMAGE" or "image" both pass
     * isImage, while "images" passes none.
     */
    public boolean isImage() {
        return "image".equalsIgnoreCase(type);
    }

    public boolean isVideo() {
        return "video".equalsIgnoreCase(type);
    }

    public boolean isAudio() {
        return "audio".equalsIgnoreCase(type);
    }

    public boolean isDocument() {
        return "document".equalsIgnoreCase(type);
    }

    public boolean isApplication() {
        return "application".equalsIgnoreCase(type);
    }

    /**
     * Returns null for null or empty input and for JSON that fastjson cannot bind; the exception
     * is only printed.
     */
    public static NodeBean parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        NodeBean nodeBean = null;
        try {
            nodeBean = JSON.parseObject(json, NodeBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nodeBean;
    }

    /**
     * Same contract for a JSON array, binding each element to a new NodeBean; any failure discards
     * the whole list and returns null.
     */
    public static List<NodeBean> parseArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<NodeBean> list = null;
        try {
            list = JSON.parseArray(json, NodeBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
