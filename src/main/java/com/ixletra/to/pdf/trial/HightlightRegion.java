/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixletra.to.pdf.trial;

public class HightlightRegion {

}
