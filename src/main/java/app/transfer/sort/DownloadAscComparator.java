/*
 * Orders downloads oldest first by creation time, breaking ties by ascending id, so downloads
 * created at the same moment still get a fixed order; only equal time and id compare equal.
 */
package app.transfer.sort;

import com.pelnemex.transfer.function.db.bean.DownloadInfo;

import java.util.Comparator;

public class DownloadAscComparator implements Comparator<DownloadInfo> {
    @Override
    public int compare(DownloadInfo task1, DownloadInfo task2) {
        if (task1.getCreateTime() > task2.getCreateTime()) {
            return 1;
        } else if (task1.getCreateTime() < task2.getCreateTime()) {
            return -1;
        } else {
            if (task1.getId() - task2.getId() > 0) {
                return 1;
            } else if (task1.getId() - task2.getId() < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
