/*
 * Posted when a slide's scroller stops: if the slide changed image, it loads the wrapped-around
 * page's image, then lets the gallery finish the switch.
 */
package com.qihoo360.reader.ui.view;

class GallerySwitchFinishTask implements Runnable
{
    final ImageGallaryView gallery;
    
    GallerySwitchFinishTask(ImageGallaryView gallery)
    {
        this.gallery = gallery;
    }
    
    @Override
    public void run()
    {
        if (gallery.switching)
        {
            gallery.pages[gallery.resumeIndex].loadPage(gallery.resumePosition);
        }
        
        gallery.finishSwitch();
    }
}
