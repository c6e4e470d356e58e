package com.beltara.models;

/**
 * The "elements" object of a stored lead. No field of it is read.
 */
public class Element {
}
