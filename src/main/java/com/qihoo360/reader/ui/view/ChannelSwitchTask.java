package com.qihoo360.reader.ui.view;

// Binds the page at index to the next position and, unless at position 0,
// the other page to the previous position, then refreshes them
class ChannelSwitchTask implements Runnable {
    final ChannelSwitchView view;
    final int index;
    final int otherIndex;

    ChannelSwitchTask(ChannelSwitchView view, int index, int otherIndex) {
        this.view = view;
        this.index = index;
        this.otherIndex = otherIndex;
    }

    @Override
    public void run() {
        // Both indices must be valid in view.pages; the task reads view.position when it runs.
        view.pages[index].showPage(view.getNextPosition(view.position), false);
        view.pages[index].hideFragment();

        // Position 0 has no previous one, so the other page keeps its binding.
        if (view.position != 0) {
            view.pages[otherIndex].showPage(view.getPrevPosition(view.position), false);
            view.pages[otherIndex].hideFragment();
        }
    }
}
