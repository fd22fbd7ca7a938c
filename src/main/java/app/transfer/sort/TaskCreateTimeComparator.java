/*
 * Orders tasks newest first by creation time; tasks created at the same time compare equal, so a
 * stable sort keeps their existing order.
 */
package app.transfer.sort;

import com.pelnemex.transfer.function.db.bean.TaskInfo;

import java.util.Comparator;

public class TaskCreateTimeComparator implements Comparator<TaskInfo> {
    @Override
    public int compare(TaskInfo task1, TaskInfo task2) {
        if (task1.getCreateTime() < task2.getCreateTime()) {
            return 1;
        } else if (task1.getCreateTime() > task2.getCreateTime()) {
            return -1;
        } else {
            return 0;
        }
    }
}
