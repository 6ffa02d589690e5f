/*
 * Callbacks a host registers through ZoomableImageView.setFullScreenListener, for toggling full
 * screen and for preview reset.
 */
package com.telterix.CheersApp.models.agreement.callbacks;

public interface FullScreenListener
{
    public void toggleFullScreen();
    
    public void onPreviewReset();
}
