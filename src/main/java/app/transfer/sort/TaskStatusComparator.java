/*
 * Orders transfer tasks so that unfinished ones come first, oldest created first. Finished tasks,
 * status 16, come last, with the most recently finished first.
 */
package app.transfer.sort;

import com.pelnemex.transfer.function.db.bean.TaskInfo;

import java.util.Comparator;

public class TaskStatusComparator implements Comparator<TaskInfo> {
    @Override
    public int compare(TaskInfo task1, TaskInfo task2) {
        // status 16: finished tasks go last, newest finished first
        if (task1.getDownStatue() == 16 &&
                task2.getDownStatue() != 16) {
            return 1;
        } else if (task2.getDownStatue() == 16 &&
                task1.getDownStatue() != 16) {
            return -1;
        } else if (task1.getDownStatue() == 16 &&
                task2.getDownStatue() == 16) {
            // The finish-time test is reversed so that a later finish sorts earlier. For example,
            // finish times 200 and 100 return -1.
            if (task1.getFinishTime() < task2.getFinishTime()) {
                return 1;
            } else if (task1.getFinishTime() > task2.getFinishTime()) {
                return -1;
            } else {
                return 0;
            }
        } else {
            // This branch covers any pair where neither task is finished, and it sorts them by
            // ascending create time.
            if (task1.getCreateTime() > task2.getCreateTime()) {
                return 1;
            } else if (task1.getCreateTime() < task2.getCreateTime()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
