package com.valririx.docscanner.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.valririx.docscanner.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The PDF of a document, written page by page through the native scantopdfpdf library. */
@RunWith(RobolectricTestRunner.class)
public class PDFManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pagesTakeTheSizeAndOrientationAndABadImageAddsNone() throws Exception {
        File jpeg = folder.newFile("page.jpg");
        assertTrue(ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", jpeg));
        // A page the user turned right: stored 80 x 60, shown 60 x 80 through EXIF orientation 6.
        File turned = folder.newFile("turned.jpg");
        assertTrue(ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", turned));
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute("Orientation", "6");
        exif.saveAttributes();
        File text = folder.newFile("notes.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        File out = new File(folder.getRoot(), "doc.pdf");
        PageSize.Size a4 = PageSize.getPageSize(3);
        PDFManager pdf = PDFManager.getInstance();

        assertEquals(0, pdf.createCanvas());
        assertEquals(0, pdf.drawImage(jpeg.getPath(), "page one", 10, 20, 300, 400, a4.width, a4.height, 0));
        assertNotEquals(0, pdf.drawImage(text.getPath(), null, 10, 20, 300, 400, a4.width, a4.height, 0));
        assertEquals(0, pdf.drawImage(turned.getPath(), null, 10, 20, 300, 400, a4.width, a4.height, 1));
        assertEquals(0, pdf.save2PdfFile(out.getPath()));
        pdf.releaseCanvas();

        String content = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-"));
        List<String> boxes = new ArrayList<>();
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)\\s*\\]").matcher(content);
        while (box.find()) {
            boxes.add(box.group(1) + "x" + box.group(2));
        }
        assertEquals(List.of("595x842", "842x595"), boxes);
        Matcher page = Pattern.compile("/Type /Page\\b(?!s)").matcher(content);
        int pages = 0;
        while (page.find()) {
            pages++;
        }
        assertEquals(2, pages);
        assertTrue(content.contains("(page one) Tj"));
        assertTrue(content.contains("300 0 0 400 10 20 cm"));
        // The turned page's image: its top edge along the box's left side, its left edge along the top.
        assertTrue(content.contains("0 -400 300 0 10 420 cm"));
    }
}
