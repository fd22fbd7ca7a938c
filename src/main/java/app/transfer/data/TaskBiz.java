/*
 * Persists TaskInfo records through LitePal: save, delete by id, list newest first by createTime,
 * and update by the object's own id. Failures are not caught here and reach the caller.
 */
package app.transfer.data;

import android.util.Log;

import com.pelnemex.transfer.function.db.bean.TaskInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class TaskBiz {


    private static class InstanceHolder
    {
        public static final TaskBiz instance = new TaskBiz();
    }

    public static TaskBiz getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * 新增传输任务
     */
    public void saveTask(TaskInfo taskInfo) {
        Log.i("TaskBiz","addTask info:"+taskInfo.toString());
        taskInfo.save();
    }

    /**
     * 删除传输任务
     */
    public void deleteTaskById(int taskId ) {
        DataSupport.delete(TaskInfo.class,taskId);
    }

    public void deleteTask(TaskInfo taskInfo) {
        // Deletes only by id, so the object passed must already carry its saved id.
        deleteTaskById(taskInfo.getId());
    }

    public List<TaskInfo> findAllTasks() {
        return DataSupport.order("createTime desc").find(TaskInfo.class);
    }

    public void updateTask(TaskInfo taskInfo) {
        Log.d("TaskBiz","update TaskInfo :"+taskInfo.toString());
        taskInfo.update(taskInfo.getId());
    }

}
