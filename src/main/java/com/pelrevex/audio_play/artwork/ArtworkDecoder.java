/*
 * Decodes a bitmap from a file descriptor and scales it to the given width and height only when
 * the width is positive. A width of zero or less keeps the decoded dimensions, and a failed decode
 * returns null.
 */
package com.pelrevex.audio_play.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public class ArtworkDecoder {

	public static Bitmap decodeThumbnail(FileDescriptor fd, int size) {
		return decodeScaled(fd, size, size);
	}

	public static Bitmap decodeScaled(FileDescriptor fd, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm = BitmapFactory.decodeFileDescriptor(fd, null, options);

		if (bm == null)
			return null;

		if (w > 0)
			bm = Bitmap.createScaledBitmap(bm, w, h, true);

		return bm;
	}
}
