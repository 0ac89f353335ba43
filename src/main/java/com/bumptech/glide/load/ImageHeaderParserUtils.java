/*
 * Asks each image header parser, in list order, for an image's orientation or type, and returns
 * the first answer that is not -1 or UNKNOWN. Both methods mark the stream once and reset it after
 * every parser, so each parser starts reading at the same byte. A null stream, an empty list or no
 * match gives -1 or UNKNOWN, while an IOException from a parser still propagates after the reset.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ImageHeaderParserUtils {
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        // Streams that can't mark are wrapped in a buffered stream drawing arrays from the pool,
        // because the reset after each parser needs mark support.
        InputStream bufferedIs = is.markSupported()
            ? is
            : new RecyclableBufferedInputStream(is, byteArrayPool);

        // up to 5 MiB may be read and reset while the parsers probe the header
        bufferedIs.mark(5242880);

        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                int orientation = parser.getOrientation(bufferedIs, byteArrayPool);
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                // The reset sits in finally so that even a parser that throws leaves the stream
                // back at the mark.
                bufferedIs.reset();
            }
        }

        return -1;
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        InputStream bufferedIs = is.markSupported()
            ? is
            : new RecyclableBufferedInputStream(is, byteArrayPool);

        bufferedIs.mark(5242880);

        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                ImageHeaderParser.ImageType imageType = parser.getType(bufferedIs);
                if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                    return imageType;
                }
            } finally {
                bufferedIs.reset();
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
