/*
 * Keeps a process-wide registry of okdownload tasks keyed by task id and lets callers find a
 * running task by its tag. addTask replaces any earlier task with the same id, and getTask scans
 * the registry and returns a task whose status is RUNNING, or null.
 */
package drarotro.instance;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;

import java.util.HashMap;

public class DownloadInstance {

    private static final DownloadInstance instance = new DownloadInstance();

    private HashMap<Integer, DownloadTask> downloadTaskMap = new HashMap<>();

    private DownloadInstance() {
    }

    public static DownloadInstance getInstance() {
        return instance;
    }

    public void addTask(DownloadTask downloadTask){
        downloadTaskMap.put(downloadTask.getId(),downloadTask);
    }

    public DownloadTask getTask(String tag){

        // HashMap iteration order is unspecified, so if several running tasks share a tag, which
        // one is returned is not fixed.
        for (int key : downloadTaskMap.keySet()) {
            DownloadTask task = downloadTaskMap.get(key);
            // Tasks with no tag or no info are skipped before the tag is compared.
            if(task!=null&&task.getTag()!=null&&
                    task.getInfo()!=null&&task.getTag().equals(tag)) {
                StatusUtil.Status status = StatusUtil.getStatus(task);
                if (status != null && status == StatusUtil.Status.RUNNING) {
                    return task;
                }
            }
        }

        return null;
    }

}
