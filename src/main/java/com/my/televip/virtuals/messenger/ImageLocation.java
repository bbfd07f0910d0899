/*
 * Holds a host image-location object so callers can pass it typed.
 */
package com.my.televip.virtuals.messenger;

public class ImageLocation {
    public Object imageLocation;

    public ImageLocation(Object imageLocation){
        this.imageLocation = imageLocation;
    }
}
