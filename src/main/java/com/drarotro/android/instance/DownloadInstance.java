/*
 * Singleton registry of okdownload tasks keyed by numeric task id. Adding a task whose id is
 * already present replaces the earlier task.
 */
package com.drarotro.android.instance;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;

import java.util.HashMap;

public class DownloadInstance {

    private static final DownloadInstance instance = new DownloadInstance();

    private HashMap<Integer, DownloadTask> downloadTaskMap = new HashMap<>();

    public static DownloadInstance getInstance() {
        return instance;
    }

    private DownloadInstance() {
    }

    public void addTask(DownloadTask task) {
        downloadTaskMap.put(task.getId(), task);
    }

    /**
     * Scans every task and returns one whose tag equals id, whose info is present and whose status
     * is RUNNING. Pending, finished or unknown tasks give null. If several tasks match, HashMap
     * iteration order decides which one is returned.
     */
    public DownloadTask getTask(String id) {
        DownloadTask task;
        for (int key : downloadTaskMap.keySet()) {
            task = downloadTaskMap.get(key);
            if (task != null && task.getTag() != null &&
                    task.getInfo() != null && task.getTag().equals(id)) {
                final StatusUtil.Status status = StatusUtil.getStatus(task);
                if (status != null) {
                    if (status == StatusUtil.Status.RUNNING) {
                        return task;
                    }
                }
            }
        }
        return null;
    }


}
