/*
 * Wraps LitePal queries on DownloadInfo rows, which are tied to a task through the taskinfo_id
 * column, behind a lazily created singleton. Each method catches its own failure and logs it, so
 * callers get null, zero or nothing back instead of an exception.
 */
package app.transfer.data;

import android.database.Cursor;
import android.util.Log;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class DownloadBiz {

    /**
     * The JVM initialises this holder on the first getInstance call, so the one instance is
     * created lazily and only once, without locking.
     */
    private static class InstanceHolder
    {
        public static final DownloadBiz instance = new DownloadBiz();
    }
    public static DownloadBiz getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * 新增下载列表
     */
    public void saveDownloads(List<DownloadInfo> list) {
        Log.i("DownloadBiz","addDownLoadList");
        // Errors are caught as well as exceptions, so a failed batch save returns normally after
        // logging.
        try {
            DataSupport.saveAll(list);
        } catch (Exception ex) {
            Logger.error(ex,"addDownLoadList");
        }catch (Error error){
            Logger.error(error,"addDownLoadList");
        }
    }

    public List<DownloadInfo> findDownloadsByTaskId(int taskId)
    {
        try {
            // Rows come back in ascending id order, and the false argument leaves associated
            // models unloaded; if the query throws, the result is null rather than an empty list.
            return DataSupport.where("taskinfo_id = ?", taskId + "")
                    .order("id asc")
                    .find(DownloadInfo.class,false);
        }catch (Exception ex){
            Logger.error(ex,"getAllDownListByTaskId");
        }catch (Error error) {
            Logger.error(error,"getAllDownListByTaskId");
        }
        return null;
    }


    public List<DownloadInfo> findDownloadsPage(int taskId,int pageIndex)
    {
        try {
            // Pages hold 20 rows, so pageIndex 2 gives offset 40 and returns the task's 41st to
            // 60th rows in id order; true loads associations eagerly.
            return DataSupport.where("taskinfo_id = ?", taskId + "")
                    .order("id asc")
                    .limit(20).offset(pageIndex * 20)
                    .find(DownloadInfo.class, true);
        }catch (Exception e)
        {
            e.printStackTrace();
        }catch (Error e)
        {
            e.printStackTrace();
        }
        return null;
    }


    public List<DownloadInfo> findFailedDownloads(int taskId)
    {
        try {
            // Matches the task's rows whose downState is "4", in no set order and without
            // associations.
            return DataSupport.where("taskinfo_id = ? and downState =?", taskId + "", "4")
                    .find(DownloadInfo.class, false);
        }catch (Exception e)
        {
            e.printStackTrace();
        }catch (Error e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public int countUnfinished(int taskId)
    {
        // Stays 0 when the cursor is null, has no row, or the query throws, so 0 is returned both
        // for no matches and for failure.
        int count = 0;
        try {
            Cursor cursor = DataSupport.findBySQL("SELECT count(id) FROM downloadinfo WHERE taskinfo_id = ? and downstate = ?", taskId+"", "16");
            if(cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                }
                cursor.close();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }catch (Error e)
        {
            e.printStackTrace();
        }
        return count;
    }

    public void updateDownload(DownloadInfo downloadInfo) {
        try {
            // Writes the object's fields to the row with its own id; only Exception is caught, so
            // an Error still reaches the caller.
            downloadInfo.update(downloadInfo.getId());
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
