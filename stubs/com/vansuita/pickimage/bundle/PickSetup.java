// Stand-in for PickImage (not served by Maven Central): how PickImageDialog lays out its choices.
package com.vansuita.pickimage.bundle;

/**
 * Keeps only the button orientation and two icon ids, set through chained setters; the library's
 * PickSetup carries more dialog options.
 */
public class PickSetup {

    int buttonOrientation;
    int galleryIcon;
    int cameraIcon;

    public PickSetup setButtonOrientation(int buttonOrientation) {
        this.buttonOrientation = buttonOrientation;
        return this;
    }

    public PickSetup setGalleryIcon(int galleryIcon) {
        this.galleryIcon = galleryIcon;
        return this;
    }

    public PickSetup setCameraIcon(int cameraIcon) {
        this.cameraIcon = cameraIcon;
        return this;
    }

    public int getButtonOrientation() {
        return buttonOrientation;
    }

    public int getGalleryIcon() {
        return galleryIcon;
    }

    public int getCameraIcon() {
        return cameraIcon;
    }
}
