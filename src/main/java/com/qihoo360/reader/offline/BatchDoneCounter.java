/*
 * Counts finished batches in the shared completedBatches count and reports the run a success when
 * the third finishes.
 */
package com.qihoo360.reader.offline;

class BatchDoneCounter implements BatchDoneListener {

   final ChannelListCallback owner;

   BatchDoneCounter(ChannelListCallback owner) {
      this.owner = owner;
   }

   @Override
   public void onBatchDone() {
      ++OfflineManager.completedBatches;
      if(OfflineManager.completedBatches == 3) {
         OfflineManager.onSuccess();
      }

   }
}
