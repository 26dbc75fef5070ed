/*
 * Finds the first item in the adapter's list whose taskId and groupId match the given entry, sets
 * its state to 2 and refreshes the list; nothing happens if there is no match.
 */
package org.fz.download;

import java.util.List;

class MarkStateTwoRunnable implements Runnable {
    final AppListAdapter adapter;
    final AppEntry item;

    MarkStateTwoRunnable(AppListAdapter adapter, AppEntry entry) {
        this.adapter = adapter;
        this.item = entry;
    }

    @Override
    public void run() {
        for (AppEntry e : (List<AppEntry>) adapter.items) {
            if (item.taskId == e.taskId && item.groupId == e.groupId) {
                e.state = 2;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
