/*
 * Finds and decodes artwork for a song through the content resolver, trying sources in a fixed
 * order until one decodes. getArtwork first asks the TrackImageStore for a per-song image URI.
 * Next it tries the media store album art URI for the album id, then the per-song albumart URI.
 * Last, if requested, it uses the lazily decoded placeholder. Each attempt goes through
 * loadFromUri, which opens the URI read-only and decodes it with ArtworkDecoder.
 */
package com.pelrevex.audio_play.artwork;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.pelrevex.audio_play.R;
import com.pelrevex.audio_play.util.DisplayUtils;
import com.pelrevex.audio_play.util.TrackImageStore;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ArtworkLoader {
	private final Resources resources;
	private final TrackImageStore uriCache;

	private Bitmap placeholder;

	private final ContentResolver resolver;
	private static final Uri albumArtUri = Uri
			.parse("content://media/external/audio/albumart");

	protected final int thumbSize;

	public ArtworkLoader(Context context) {
		resources = context.getResources();
		uriCache = new TrackImageStore(context);
		resolver = context.getContentResolver();
		// The thumbnail edge is 48 dp converted to pixels for the current display.
		thumbSize = (int) DisplayUtils.dpToPx(context, 48);
	}

	private Bitmap getPlaceholder() {
		if (placeholder == null)
			placeholder = BitmapFactory.decodeResource(resources,
					R.drawable.albumart_mp_unknown_list);

		return placeholder;
	}

	/* Attempt to load and scale the image
	 * to be used as artwork */
	public Bitmap getArtwork(long songId, long albumId, int size, boolean usePlaceholder) {

		Bitmap ret = null;

		// A negative song id returns null even when a placeholder was requested.
		if (songId < 0) return null;

		// get the absolute URI of the image, as
		// determined by the uriCache
		Uri artworkUri = uriCache.getImageUri(songId);

		if (artworkUri != null) {
			// attempt retrieval of the image from the URI above
			ret = loadFromUri(artworkUri, size);
		}

		if (ret == null) {
			// load using the album id
			artworkUri = (albumId < 0) ?
					artworkUri :
					ContentUris.withAppendedId(albumArtUri, albumId);
			ret = loadFromUri(artworkUri, size);

			if (ret == null) {
				// load using the song id, when all of the above fail
				artworkUri = Uri.parse(
						"content://media/external/audio/media/" +
								songId +
								"/albumart");
				ret = loadFromUri(artworkUri, size);

				if (ret == null && usePlaceholder)
					ret = getPlaceholder();
			}
		}

		return ret;
	}

	public Bitmap loadFromUri(Uri uri, int size) {
		Bitmap bm = null;

		if (uri != null) {
			ParcelFileDescriptor pfd = null;
			try {
				pfd = resolver.openFileDescriptor(uri, "r");

				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					// A size of -1, as ArtworkHandler passes, decodes without scaling.
					bm = ArtworkDecoder.decodeThumbnail(fd, size);
				}
			} catch (IllegalStateException ex) {
				Log.e("getArtworkFromUri",
						"IllegalStateException " + ex + " per uri: " + uri);
			} catch (FileNotFoundException ex) {
				Log.e("getArtworkFromUri",
						"FileNotFoundException " + ex + " per uri: " + uri);
			} catch (SecurityException ex) {
				Log.e("getArtworkFromUri",
						"SecurityException " + ex + " per uri: " + uri);
			} finally {
				// The descriptor is closed whether decoding succeeded or threw. Only the three
				// caught exception types are logged and turned into a null result.
				try {
					if (pfd != null)
						pfd.close();
				} catch (IOException ex) {}
			}
		}

		return bm;
	}
}
