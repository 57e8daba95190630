package com.ixletra.to.pdf.trial.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.valririx.docscanner.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** A page's thumbnail, small and turned upright from the picture's EXIF orientation. */
@RunWith(RobolectricTestRunner.class)
public class DocUtilThumbnailTest {

    @Test
    public void thumbnailIsSmallAndTurnedByTheExifOrientation() throws Exception {
        assertTrue(DocUtil.initDir());
        File pictures = new File(Environment.getExternalStorageDirectory(), "pictures");
        pictures.mkdirs();
        // 400 x 200, dark on the left: stored lying on its side, EXIF orientation 6 (turn 90 clockwise).
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) {
                image.setRGB(x, y, x < 200 ? 0x202020 : 0xE0E0E0);
            }
        }
        File picture = new File(pictures, "page.jpg");
        assertTrue(ImageIO.write(image, "jpg", picture));
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute("Orientation", "6");
        exif.saveAttributes();
        assertEquals(6, new ExifInterface(picture.getPath()).getAttributeInt("Orientation", 1));

        String thumb = DocUtil.makeThumbnail(picture.getPath());

        assertTrue(thumb.endsWith("/thumbnails/page.jpg"));
        BufferedImage small = ImageIO.read(new File(thumb));
        assertEquals(60, small.getWidth());
        assertEquals(120, small.getHeight());
        // Turned clockwise, the dark left half is now on top.
        assertTrue((small.getRGB(30, 10) & 0xFF) < 0x60);
        assertTrue((small.getRGB(30, 110) & 0xFF) > 0xA0);

        File text = new File(pictures, "notes.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        assertNull(DocUtil.makeThumbnail(text.getPath()));
    }
}
