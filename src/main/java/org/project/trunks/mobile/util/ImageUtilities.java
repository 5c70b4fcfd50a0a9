/*
 * Bitmap helpers: size-aware decoding of image files, conversion between bitmaps and compressed
 * bytes, and two ways of blurring. One blur heavily downsamples a JPEG copy. The other shrinks the
 * bitmap and runs RenderScript's intrinsic Gaussian blur on it.
 */
package org.project.trunks.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtilities {
	
	// Constants
	private static final float BLUR_RADIUS = 7.5f;
	/**
	 * Each side is scaled to 40% before the RenderScript blur, which uses BLUR_RADIUS 7.5.
	 */
	private static final float BITMAP_SCALE = 0.4f;
	
	/**
	 * Reads only the bounds first, then doubles scale while halving still keeps both sides at or
	 * above the target. Example: 4000x3000 with a 500x500 target gives scale 2, then 4, and stops
	 * because 3000/4/2 is 375, so the image decodes at about 1000x750. A missing file returns
	 * null.
	 */
	public static Bitmap decodeImageFile(File f, int WIDTH, int HEIGHT){
	    try {
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        FileInputStream in = new FileInputStream(f);
	        try {
	            BitmapFactory.decodeStream(in,null,o);
	        } finally {
	            closeQuietly(in);
	        }

	        //Find the correct scale value. It should be the power of 2.
	        int scale = 1;
	        while(o.outWidth/scale/2 >= WIDTH && o.outHeight/scale/2 >= HEIGHT)
	            scale*=2;

	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize=scale;
	        FileInputStream in2 = new FileInputStream(f);
	        try {
	            return BitmapFactory.decodeStream(in2, null, o2);
	        } finally {
	            closeQuietly(in2);
	        }
	    } catch (FileNotFoundException e) {}
	    
	    return null;
	}

	private static void closeQuietly(FileInputStream in) {
	    try {
	        in.close();
	    } catch (IOException e) {}
	}
	
	public static byte[] bitmapToBytes(Bitmap bmp) {
	    
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // JPEG at quality 80.
	    bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);
	    byte[] bArray = stream.toByteArray();
	    
	    return bArray;
	}	
	
	public static byte[] getBytes(Bitmap image, Bitmap.CompressFormat format) { 
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // Quality 0 gives the smallest lossy output; PNG ignores the quality value.
	    image.compress(format, 0, stream);
	    
	    return stream.toByteArray();
	}

	public static Bitmap getImage(byte[] image) {
	    // Decodes the whole array; returns null if the bytes are not a decodable image.
	    return BitmapFactory.decodeByteArray(image, 0, image.length);
	}
	
	/**
	 * Re-encodes as JPEG and decodes with inSampleSize 32, so a 640x480 input comes back at about
	 * 20x15.
	 */
	public static Bitmap blurImage(Bitmap input) {
		BitmapFactory.Options bfo=new BitmapFactory.Options();
		bfo.inSampleSize=32;
		byte[] bytes = bitmapToBytes(input);
	
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bfo);
	}
	
	/**
	 * Output keeps the reduced size, so 1000x500 becomes 400x200. Both allocations share that
	 * size, and all RenderScript objects are destroyed before returning.
	 */
	public static Bitmap blurImage(Context context, Bitmap sentBitmap) {
		 
        // Stores a BitMap of the specified width and height
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, Math.round(sentBitmap.getWidth() * BITMAP_SCALE), Math.round(sentBitmap.getHeight() * BITMAP_SCALE), false);
 
        // Copy of the scaled bitmap that serves as the blur target.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);
 
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createFromBitmap(rs, outputBitmap);
        blur.setRadius(BLUR_RADIUS);
        blur.setInput(input);
        blur.forEach(output);
        output.copyTo(outputBitmap);
        input.destroy();
        output.destroy();
        blur.destroy();
        rs.destroy();
        
        return outputBitmap;
    }
}
