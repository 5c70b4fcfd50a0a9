package org.project.trunks.images;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.FileUtilities;

public class ImageUtilities {

	private static final Log log = LogFactory.getLog(ImageUtilities.class);

	public static BufferedImage getBufferedImage(String inputFile) throws Exception {
		try {
			byte[] imageBytes = getImageBytes(inputFile);
			InputStream is = new ByteArrayInputStream(imageBytes);
			BufferedImage src = ImageIO.read(is);
			return src;
		} catch (Throwable t) {
			throw new Exception("ImageUtilities.getBufferedImage - Exception : '" + t.getMessage() + "'");
		}
	}
	
	public static BufferedImage getBufferedImage(byte[] imageBytes) throws Exception {
		InputStream is = new ByteArrayInputStream(imageBytes);
		BufferedImage src = ImageIO.read(is);
		return src;
	}
	
	public static byte[] getImageBytes(String inputFile) throws Exception {
		InputStream is = new FileInputStream(inputFile);
		byte[] imageBytes = FileUtilities.getInputStreamToByteArray(is);
		return imageBytes;
	}

	public static void draw(String inputFile) throws Exception {
		byte[] imageBytes = getImageBytes(inputFile);
		draw(imageBytes);
	}
	
	public static void draw(byte[] imageBytes) throws Exception {
		BufferedImage src = getBufferedImage(imageBytes);
		draw(src);
	}
	
	/**
	 * Draw a image programmatically
	 */
	public static void draw() throws Exception {

		// create a new 300 x 400 image
	    BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_3BYTE_BGR);
	
	    // draw shapes on this image
	    Graphics2D g2D = image.createGraphics();
	    g2D.setBackground(Color.WHITE);
	    g2D.setColor(new Color(0x87A8C2));
	    g2D.drawLine(10, 120, 220, 120);
		g2D.dispose();
	    
	    ImageIO.write(image,"PNG",new File("d://temp//image3.png"));
	}
	

	/**
	 * Draw a image programmatically
	 */
	public static void draw(BufferedImage src) throws Exception {
		try {
			Graphics2D g2D = src.createGraphics();
			g2D.setColor(Color.red);
			g2D.fill(new Ellipse2D.Float(10, 0, 200, 100));
			g2D.setColor(Color.GREEN);
			g2D.drawLine(10, 150, 220, 250);
			g2D.setColor(new Color(0x87A8C2));
			g2D.drawLine(10, 120, 220, 120);
			g2D.drawString("Trunks", 30,300);
			g2D.dispose();

			ImageIO.write(src, "PNG", new File("d://temp//image2.png"));
		} catch (Exception e) {
			throw new Exception("ImageUtilities.draw - Exception : '" + e.getMessage() + "'");
		}
	}

	public static Image toImage(BufferedImage bufferedImage) {
		Image image = Toolkit.getDefaultToolkit().createImage(bufferedImage.getSource());
		return image;
	}

	/**
	 * Resize an image
	 */
	public static BufferedImage resizeImage(InputStream imageStream, int maxWidth, int maxHeight, boolean keepRatio, boolean onlyShrink) {
		Image image = null;
		try {
			image = ImageIO.read(imageStream);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return resizeImage(image, maxWidth, maxHeight, keepRatio, onlyShrink);
	}

	/**
	 *Resize an image
	 * @param image java.awt.Image instance of the image
	 * @param maxWidth int, the new maximum width of the image
	 * @param maxHeight int, the new maximum height of the image
	 * @param keepRatio boolean, true if you want to keep image ratio
	 * @param onlyShrink boolean, true if the picture can only be shrink (not expansed)
	 * @return the resized image, or null if no resize is needed
	 */
	public static BufferedImage resizeImage(Image image, int maxWidth, int maxHeight, boolean keepRatio, boolean onlyShrink) {

		double oldHeight = image.getHeight(null);
		double oldWidth = image.getWidth(null);

		BufferedImage bufferedImage = null;
		if (keepRatio) {
			if (onlyShrink && oldHeight <= maxHeight && oldWidth <= maxWidth) {
				log.debug("<<<<< ImageUtilities.resizeImage - no need to resize, image size is " + oldWidth + "x" + oldHeight + " (scaled size is "
						+ maxWidth + "x" + maxHeight + ")");
				return bufferedImage;
			} else {
				double newHeight = maxHeight;
				double newWidth = maxWidth;
				if (oldHeight / newHeight > oldWidth / newWidth)
					maxWidth = (int) (newHeight * oldWidth / oldHeight);
				else
					maxHeight = (int) (newWidth * oldHeight / oldWidth);
			}
		}
		bufferedImage = toBufferedImage(image);

		// create a new buffer and draw the image into it
		BufferedImage scaledBI = new BufferedImage(maxWidth, maxHeight, bufferedImage.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : bufferedImage.getType());
		Graphics2D g = scaledBI.createGraphics();
		g.drawImage(bufferedImage, 0, 0, maxWidth, maxHeight, null);
		g.dispose();
		log.debug("<<<<< ImageUtilities.resizeImage - image " + oldWidth + "x" + oldHeight + " => " + maxWidth + "x" + maxHeight);
		return scaledBI;
	}

	// This method returns a buffered image with the contents of an image
	public static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}

		// Create a buffered image with an alpha channel
		BufferedImage bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);

		// Paint the image onto the buffered image
		Graphics2D g = bimage.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();

		return bimage;
	}
}
