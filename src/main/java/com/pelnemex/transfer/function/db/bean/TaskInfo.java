/*
 * LitePal record for one transfer task: a group of files or contacts sent or received together,
 * with totals, progress counters, status and timestamps, and its files in downList. taskInfoParse
 * fills it from the peer's JSON and builds one DownloadInfo per FileList entry. The three to-JSON
 * methods build nested subsets: toProgressJson carries the ids and progress, toMemoryNotEnoughJson
 * adds the total size, and toJsonWithOutDownList adds name, type, count, size and creation time.
 * No JSON method carries downList, transferType, finishTime, firstPath, reconnect or the contact
 * fields.
 */
package com.pelnemex.transfer.function.db.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 传输任务：一次发送/接收的一组文件（或联系人）
 */
public class TaskInfo extends DataSupport {
    private int id;
    private String taskId;
    private String uniqueId;
    /**
     * Starts as an empty string; taskInfoParse keeps it non-null, since optString gives an empty
     * string for a missing TaskName.
     */
    private String taskName = "";
    private int fileType;
    private int fileCount;
    private long totalSize;
    private long downLoadedSize;
    private int downLoadedCount;
    private int downStatue;
    private int transferType;
    private long createTime;
    private long finishTime;
    private String firstPath;
    private int first_contact_id;
    /**
     * Starts empty like taskName; no JSON method here reads or writes it.
     */
    private String contactIds = "";
    private boolean reconnect;
    /**
     * Starts as an empty list; setDownList replaces it with whatever it is given, and
     * taskInfoParse appends without clearing, so parsing twice lists the files twice.
     */
    private List<DownloadInfo> downList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownLoadedSize() {
        return downLoadedSize;
    }

    public void setDownLoadedSize(long downLoadedSize) {
        this.downLoadedSize = downLoadedSize;
    }

    public int getDownLoadedCount() {
        return downLoadedCount;
    }

    public void setDownLoadedCount(int downLoadedCount) {
        this.downLoadedCount = downLoadedCount;
    }

    /**
     * Adds one to the count only; downLoadedSize is changed separately through its setter.
     */
    public void addDownLoadCount() {
        downLoadedCount++;
    }

    public int getDownStatue() {
        return downStatue;
    }

    public void setDownStatue(int downStatue) {
        this.downStatue = downStatue;
    }

    public int getTransferType() {
        return transferType;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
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

    public String getFirstPath() {
        return firstPath;
    }

    public void setFirstPath(String firstPath) {
        this.firstPath = firstPath;
    }

    public int getFirst_contact_id() {
        return first_contact_id;
    }

    public void setFirst_contact_id(int first_contact_id) {
        this.first_contact_id = first_contact_id;
    }

    public String getContactIds() {
        return contactIds;
    }

    public void setContactIds(String contactIds) {
        this.contactIds = contactIds;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    public List<DownloadInfo> getDownList() {
        return downList;
    }

    public void setDownList(List<DownloadInfo> downList) {
        this.downList = downList;
    }

    /**
     * 解析对方发来的任务（ActionType 2/3），FileList 中的文件放入 downList
     */
    public void taskInfoParse(JSONObject json) throws JSONException {
        // TaskId is required and throws JSONException if missing; since it is read first, a
        // missing TaskId leaves the object unchanged. The other fields fall back to an empty
        // string or 0.
        taskId = json.getString("TaskId");
        uniqueId = json.optString("UniqueID");
        taskName = json.optString("TaskName");
        fileType = json.optInt("FileType");
        fileCount = json.optInt("FileCount");
        totalSize = json.optLong("TotalSize");
        downLoadedSize = json.optLong("DownLoadedSize");
        downLoadedCount = json.optInt("DownLoadedCount");
        downStatue = json.optInt("DownStatue");
        createTime = json.optLong("CreateTime");
        JSONArray files = json.optJSONArray("FileList");
        // Each FileList entry must be an object with FilePath and FileName, or parsing throws;
        // entries added before the failure stay in downList. The new DownloadInfo objects get no
        // taskInfo link here.
        for (int i = 0; files != null && i < files.length(); i++) {
            DownloadInfo info = new DownloadInfo();
            info.parse(files.getJSONObject(i));
            downList.add(info);
        }
    }

    public JSONObject toJsonWithOutDownList() throws JSONException {
        // Starts from toProgressJson, so the full form is the progress keys plus TaskName,
        // FileType, FileCount, TotalSize and CreateTime.
        JSONObject json = toProgressJson();
        json.put("TaskName", taskName);
        json.put("FileType", fileType);
        json.put("FileCount", fileCount);
        json.put("TotalSize", totalSize);
        json.put("CreateTime", createTime);
        return json;
    }

    public JSONObject toProgressJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A null taskId or uniqueId leaves its key out, since JSONObject.put with a null value
        // removes the mapping.
        json.put("TaskId", taskId);
        json.put("UniqueID", uniqueId);
        json.put("DownLoadedSize", downLoadedSize);
        json.put("DownLoadedCount", downLoadedCount);
        json.put("DownStatue", downStatue);
        return json;
    }

    public JSONObject toMemoryNotEnoughJson() throws JSONException {
        // Progress keys plus TotalSize only, without name, count, type or creation time.
        JSONObject json = toProgressJson();
        json.put("TotalSize", totalSize);
        return json;
    }

    @Override
    public String toString() {
        // downList is left out; only scalar fields appear.
        return "TaskInfo{id=" + id + ", taskId='" + taskId + "', uniqueId='" + uniqueId + "', taskName='" + taskName
                + "', fileType=" + fileType + ", fileCount=" + fileCount + ", totalSize=" + totalSize
                + ", downLoadedSize=" + downLoadedSize + ", downLoadedCount=" + downLoadedCount
                + ", downStatue=" + downStatue + ", transferType=" + transferType + "}";
    }
}
