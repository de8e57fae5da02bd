/*
 * Callback that receives a list of channels; ChannelListCallback implements it.
 */
package com.qihoo360.reader.offline;

import java.util.List;

interface ChannelListListener {
    void onListLoaded(List channels);
}
