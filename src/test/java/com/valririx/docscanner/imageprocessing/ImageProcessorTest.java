package com.valririx.docscanner.imageprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** "Process" as ImageActivity runs it, on the native scantopdfimage library. */
@RunWith(RobolectricTestRunner.class)
public class ImageProcessorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void processCropsToTheBoxClampedAndStretchesContrast() throws Exception {
        // A dull grey gradient, 200 x 100: levels 110 .. 150 only.
        BufferedImage dull = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                int v = 110 + x * 40 / 199;
                dull.setRGB(x, y, v << 16 | v << 8 | v);
            }
        }
        File picture = folder.newFile("page.jpg");
        assertTrue(ImageIO.write(dull, "jpg", picture));
        List<String> steps = new ArrayList<>();
        List<Integer> progress = new ArrayList<>();
        ImageProcessor processor = ImageProcessor.getInstance();
        processor.setProcessListener(new ImageProcessor.ProcessListener() {
            public void onStepChanged(String step) {
                steps.add(step);
            }

            public void onProgress(int percentage) {
                progress.add(percentage);
            }
        });

        assertEquals(0, processor.allocate(picture.getPath()));
        processor.cropImage(20, 10, 1000, 90);
        assertEquals(0, processor.adjustContrast());
        assertEquals(0, processor.saveImage(picture.getPath()));
        assertEquals(0, processor.deallocate());

        BufferedImage saved = ImageIO.read(picture);
        assertEquals(180, saved.getWidth());
        assertEquals(80, saved.getHeight());
        int min = 255, max = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            int v = saved.getRGB(x, 40) & 0xFF;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        assertTrue("darkest " + min, min < 20);
        assertTrue("lightest " + max, max > 235);
        assertEquals(List.of("crop", "enhance"), steps);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(progress.stream().allMatch(p -> p >= 0 && p <= 100));

        File text = folder.newFile("notes.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        assertNotEquals(0, processor.allocate(text.getPath()));
        assertNotEquals(0, processor.saveImage(text.getPath()));
    }
}
