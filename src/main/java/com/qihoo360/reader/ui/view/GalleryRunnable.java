package com.qihoo360.reader.ui.view;

class GalleryRunnable implements Runnable
{
    final ImageGallaryView gallery;
    
    GalleryRunnable(ImageGallaryView gallery)
    {
        this.gallery = gallery;
    }
    
    @Override
    public void run()
    {
        if (gallery.switchPending)
        {
            gallery.imageViews[gallery.currentViewIndex].showImage(gallery.pendingImage);
            if (gallery.imageChangedListener != null)
            {
                String path = (String) gallery.imageUrls.get(gallery.currentPosition);
                gallery.imageChangedListener.onImageChanged(path);
            }
        }
        
        gallery.finishSwitch();
    }
}
