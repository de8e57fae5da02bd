/*
 * Callback contract for being told that the saved offline channel choice changed.
 */
package com.qihoo360.reader.ui.offline;

/**
 * The fragment that OfflineActivity shows under the tag "tag_fragment_home". It is told when the
 * channels chosen for offline download have been saved.
 */
public interface OfflineHomeFragment {
    void onOfflineChannelsChanged();
}
