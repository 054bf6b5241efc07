package be.renvotro.lomap2;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The camera's part: a real JPEG frame of one colour; and waiting for the app's background tasks. */
final class Frames {

	static byte[] jpeg(int width, int height, int rgb) throws Exception {
		BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				frame.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(frame, "jpg", out);
		return out.toByteArray();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			LomapTestBase.idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
