package org.fz.download;

import java.util.List;

class MarkStateOneRunnable implements Runnable {
    final AppListAdapter adapter;
    final DownloadTask2 item;

    MarkStateOneRunnable(AppListAdapter adapter, DownloadTask2 entry) {
        this.adapter = adapter;
        this.item = entry;
    }

    @Override
    public void run() {
        // Matches on the taskId and groupId pair. Only the first match is set to 1 and refreshed;
        // if none matches, nothing changes.
        for (DownloadTask2 e : (List<DownloadTask2>) adapter.items) {
            if (item.taskId == e.taskId && item.groupId == e.groupId) {
                e.state = 1;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
