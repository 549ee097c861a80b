/*
 * Plugs SVG support into Glide's registry, and register must run before any request asks for a
 * PictureDrawable. For such a request Glide chains two steps that meet at the SVG type: Decoder
 * parses the InputStream into an SVG, and Transcoder turns that SVG into a PictureDrawable.
 */
package android.matchclub.ru.matchtv.utils;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/** Lets Glide load SVG images as PictureDrawable: Glide.with(c).as(PictureDrawable.class). */
public class SvgGlide {

    public static void register(Context context) {
        // register adds the SVG-to-PictureDrawable transcoder, and append places the decoder after
        // any InputStream decoders already in the registry.
        Glide.get(context).getRegistry()
                .register(SVG.class, PictureDrawable.class, new Transcoder())
                .append(InputStream.class, SVG.class, new Decoder());
    }

    private static class Decoder implements ResourceDecoder<InputStream, SVG> {

        @Override
        public boolean handles(@NonNull InputStream source, @NonNull Options options) {
            // Every stream is accepted, so a body that is not SVG fails later in decode, as an
            // IOException.
            return true;
        }

        @Override
        public Resource<SVG> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
            try {
                // width and height are not used: the whole document is parsed, and its size is
                // settled when it is drawn.
                return new SimpleResource<>(SVG.getFromInputStream(source));
            } catch (SVGParseException e) {
                // Wrapping the parse error in IOException lets Glide report it as an ordinary load
                // failure.
                throw new IOException("Cannot read the SVG", e);
            }
        }
    }

    private static class Transcoder implements ResourceTranscoder<SVG, PictureDrawable> {

        @Override
        public Resource<PictureDrawable> transcode(@NonNull Resource<SVG> toTranscode, @NonNull Options options) {
            // renderToPicture records the SVG's drawing into a Picture, which the PictureDrawable
            // replays.
            return new SimpleResource<>(new PictureDrawable(toTranscode.get().renderToPicture()));
        }
    }
}
