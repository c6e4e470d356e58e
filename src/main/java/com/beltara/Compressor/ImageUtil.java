package com.beltara.Compressor;

/**
 * Image utils class
 */
class ImageUtil {

    /**
     * The private constructor keeps this class from being instantiated outside itself.
     */
    private ImageUtil() {
    }

}
