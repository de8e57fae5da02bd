package com.qihoo360.reader.ui.view;

/**
 * The state an ImageItem's picture is in. Nothing reads it yet.
 */
public class ImageState {
}
