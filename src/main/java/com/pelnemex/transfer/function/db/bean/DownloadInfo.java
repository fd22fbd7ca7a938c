/*
 * LitePal record for one file in a transfer task, linked to its TaskInfo. It holds what the sender
 * describes (path, name, size, type, creation time) together with receiver-side state: save path,
 * URL, bytes received, download state, speed and finish time. toJson and parse move only the
 * sender-side fields, under the same keys, so a record sent with toJson and read back with parse
 * keeps path, name, size, type and time but none of the progress fields.
 */
package com.pelnemex.transfer.function.db.bean;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 任务中的一个文件：发送方路径、接收方保存路径与下载进度
 */
public class DownloadInfo extends DataSupport {
    private int id;
    /**
     * parse and copyByOther leave this unset, so the link to a task must be set through
     * setTaskInfo.
     */
    private TaskInfo taskInfo;
    private String downLoadPath;
    private String downLoadUrl;
    private String savePath;
    private String fileName;
    private long fileSize;
    private long hasDownSize;
    private int fileType;
    private int downState;
    /**
     * Has a setter but no getter, and neither toJson nor copyByOther carries it.
     */
    private int downSpeed;
    private long createTime;
    private long finishTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public String getDownLoadPath() {
        return downLoadPath;
    }

    public void setDownLoadPath(String downLoadPath) {
        this.downLoadPath = downLoadPath;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getHasDownSize() {
        return hasDownSize;
    }

    public void setHasDownSize(long hasDownSize) {
        this.hasDownSize = hasDownSize;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public void setDownSpeed(int downSpeed) {
        this.downSpeed = downSpeed;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    /**
     * 复制另一条记录的文件信息（不含所属任务与数据库 id）
     */
    public void copyByOther(DownloadInfo other) {
        // downSpeed is not copied either; the target keeps its own value.
        downLoadPath = other.downLoadPath;
        downLoadUrl = other.downLoadUrl;
        savePath = other.savePath;
        fileName = other.fileName;
        fileSize = other.fileSize;
        hasDownSize = other.hasDownSize;
        fileType = other.fileType;
        downState = other.downState;
        createTime = other.createTime;
        finishTime = other.finishTime;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // downLoadPath goes out as FilePath, the key parse reads; savePath, URL, progress, state
        // and finish time are not sent.
        json.put("FilePath", downLoadPath);
        json.put("FileName", fileName);
        json.put("FileSize", fileSize);
        json.put("FileType", fileType);
        json.put("CreateTime", createTime);
        return json;
    }

    /**
     * Package-private, so only code in this package, such as TaskInfo.taskInfoParse, fills a
     * record from JSON.
     */
    void parse(JSONObject json) throws JSONException {
        // FilePath and FileName are required and throw JSONException when absent; size, type and
        // time fall back to 0, so a file with no FileSize counts 0 bytes.
        downLoadPath = json.getString("FilePath");
        fileName = json.getString("FileName");
        fileSize = json.optLong("FileSize");
        fileType = json.optInt("FileType");
        createTime = json.optLong("CreateTime");
    }

    @Override
    public String toString() {
        return "DownloadInfo{id=" + id + ", fileName='" + fileName + "', downLoadPath='" + downLoadPath
                + "', savePath='" + savePath + "', fileSize=" + fileSize + ", hasDownSize=" + hasDownSize
                + ", fileType=" + fileType + ", downState=" + downState + "}";
    }
}
