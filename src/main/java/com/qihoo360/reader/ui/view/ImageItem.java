/*
 * Plain holder pairing a path and title with an index, count and ImageState.
 */
package com.qihoo360.reader.ui.view;

public class ImageItem
{
    public String path;
    public String title;
    
    public int index            = 0;
    
    public int count            = 0;
    
    public ImageState state             = null;
    
}
