package com.qihoo360.reader.ui.articles;

/**
 * 保存任务完成回调
 */
public interface SaveCallback {
    /**
     * 保存任务完成
     * @param succeed
     *            是否成功
     */
    void onSaved(boolean succeed, String fileName);
}
