package com.app.redcall.interfaces;

/**
 * @class description  The <code>ImageInterface</code> is use for handling
 * methods, when user want change his image.
 */

public interface ImageInterface {
    /**
     * Each method handles one of the three ways the user can change the image.
     */
    void captureImage();
    void pickFromGallery();
    void removeImage();
}
