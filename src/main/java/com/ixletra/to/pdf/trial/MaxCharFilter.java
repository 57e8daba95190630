/*
 * Limits a text field to fifty characters by handing a fixed maximum to the platform's length
 * filter, which drops typed or pasted characters past that count.
 */
package com.ixletra.to.pdf.trial;

import android.text.InputFilter;

/**
 * Caps a document title, which also names its PDF file, at MAX_CHARS characters.
 */
public class MaxCharFilter extends InputFilter.LengthFilter
{
  private static final int MAX_CHARS = 50;

  public MaxCharFilter()
  {
    super(MAX_CHARS);
  }
}
