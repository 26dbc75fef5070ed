package org.fz.download;

import java.util.List;

class MarkStateTwoRunnable implements Runnable {
    final AppListAdapter adapter;
    final DownloadTask2 item;

    MarkStateTwoRunnable(AppListAdapter adapter, DownloadTask2 entry) {
        this.adapter = adapter;
        this.item = entry;
    }

    @Override
    public void run() {
        // Same as MarkStateOneRunnable but sets state 2; only the first entry with the same taskId
        // and groupId changes.
        for (DownloadTask2 e : (List<DownloadTask2>) adapter.items) {
            if (item.taskId == e.taskId && item.groupId == e.groupId) {
                e.state = 2;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
