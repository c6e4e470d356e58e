/*
 * Declares an empty class with no fields or methods.
 */
package com.beltara.Compressor;

public class Compressor {
}
