/*
 * Maps an integer page-size code to a fixed page width and height, such as 612 by 792 for Letter.
 * The callers receive the shared Size constants themselves, not copies.
 */
package com.valririx.docscanner.pdf;

public class PageSize {
    /**
     * Every constant gives the width before the height, and each width is smaller than its height,
     * so all sizes are portrait.
     */
    public static final Size HPDF_PAGE_SIZE_LETTER = new Size(612, 792);

    public static final Size HPDF_PAGE_SIZE_LEGAL = new Size(612, 1008);

    public static final Size HPDF_PAGE_SIZE_A3 = new Size(842, 1191);

    public static final Size HPDF_PAGE_SIZE_A4 = new Size(595, 842);

    public static final Size HPDF_PAGE_SIZE_A5 = new Size(420, 595);

    public static final Size HPDF_PAGE_SIZE_B4 = new Size(708, 1000);

    public static final Size HPDF_PAGE_SIZE_B5 = new Size(498, 708);

    public static final Size HPDF_PAGE_SIZE_EXECUTIVE = new Size(522, 756);

    public static final Size HPDF_PAGE_SIZE_US4x6 = new Size(288, 432);

    public static final Size HPDF_PAGE_SIZE_US4x8 = new Size(288, 576);

    public static final Size HPDF_PAGE_SIZE_US5x7 = new Size(360, 504);

    public static final Size HPDF_PAGE_SIZE_COMM10 = new Size(297, 684);

    /**
     * Codes map as follows: 0 Legal, 1 Letter, 2 A3, 3 A4, 4 A5, 5 B4, 6 B5, 7 Executive, 8 US4x6,
     * 9 US4x8, 10 US5x7, 11 Comm10. The default label shares the A4 branch, so any other value,
     * negative or above 11, yields A4. For example, getPageSize(12) gives 595 by 842.
     */
    public static Size getPageSize(int size) {
        Size pageSize;
        switch (size) {
            default:
            case 3:
                pageSize = HPDF_PAGE_SIZE_A4;
                break;
            case 2:
                pageSize = HPDF_PAGE_SIZE_A3;
                break;
            case 4:
                pageSize = HPDF_PAGE_SIZE_A5;
                break;
            case 5:
                pageSize = HPDF_PAGE_SIZE_B4;
                break;
            case 6:
                pageSize = HPDF_PAGE_SIZE_B5;
                break;
            case 1:
                pageSize = HPDF_PAGE_SIZE_LETTER;
                break;
            case 0:
                pageSize = HPDF_PAGE_SIZE_LEGAL;
                break;
            case 7:
                pageSize = HPDF_PAGE_SIZE_EXECUTIVE;
                break;
            case 8:
                pageSize = HPDF_PAGE_SIZE_US4x6;
                break;
            case 9:
                pageSize = HPDF_PAGE_SIZE_US4x8;
                break;
            case 10:
                pageSize = HPDF_PAGE_SIZE_US5x7;
                break;
            case 11:
                pageSize = HPDF_PAGE_SIZE_COMM10;
                break;
        }
        return pageSize;
    }

    /**
     * A plain pair of floats with public fields, used for the page dimensions.
     */
    public static class Size {
        public float width, height;

        public Size(float pageWidth, float pageHeight) {
            width = pageWidth;
            height = pageHeight;
        }

        @Override
        public String toString() {
            // Because floats append with a decimal, A4 prints as "Size(595.0, 842.0)".
            final StringBuilder result = new StringBuilder("Size(");
            result.append(width).append(", ").append(height).append(")");
            return result.toString();
        }
    }
}
