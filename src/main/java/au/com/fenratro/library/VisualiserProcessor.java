package au.com.fenratro.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import au.com.fenratro.library.models.Coat;
import au.com.fenratro.library.models.VisualiserTimberCoat;

@SuppressWarnings("WeakerAccess")
public class VisualiserProcessor {

    public static class BlendMode {
        public final static int NORMAL = 0;
        public final static int MULTIPLY = 1;
        public final static int LUMINOSITY = 2;
    }


    /**
     * Runs the mask through up to five stages in a fixed order, and each stage sees the previous
     * result: multiply, coat colour shift, luminosity, white overlay, then timber colour shift. A
     * stage runs only when its opacity is above zero or when any of its channel offsets is
     * non-zero. Opacities are fractions scaled to an alpha by truncation, so 0.5 becomes 127.
     */
    public static Bitmap process(Coat coat, VisualiserTimberCoat timberCoat, Bitmap mask,
                                 Bitmap multiplyImg, Bitmap luminosityImg, Bitmap whiteImg) {
        // Works on a mutable copy, so the caller's mask is not changed by the in-place pixel edits
        // in imageByModifyingPixels.
        Bitmap bm = mask.copy(mask.getConfig(), true);

        // Apply multiplyOpacity
        if (coat.multiplyOpacity > 0) {
            bm = imageByBlendingImage(bm, multiplyImg, BlendMode.MULTIPLY, (int)(coat.multiplyOpacity * 255));
        }

        // Apply any coat specific correction
        if (coat.redCorrection != 0 || coat.greenCorrection != 0 || coat.blueCorrection != 0) {
            bm = imageByModifyingPixels(coat.redCorrection, coat.greenCorrection, coat.blueCorrection, bm);
        }

        // Apply luminosityOpacity
        if (coat.luminosityOpacity > 0) {
            bm = imageByBlendingImage(bm, luminosityImg, BlendMode.LUMINOSITY, (int)(coat.luminosityOpacity * 255));
        }

        // Apply whiteOpacity
        if (coat.whiteOpacity > 0) {
            bm = imageByBlendingImage(bm, whiteImg, BlendMode.NORMAL, (int)(coat.whiteOpacity * 255));
        }

        // Apply timberCoat specific correction
        if (timberCoat.redCorrection != 0 || timberCoat.greenCorrection != 0 || timberCoat.blueCorrection != 0) {
            bm = imageByModifyingPixels(timberCoat.redCorrection, timberCoat.greenCorrection, timberCoat.blueCorrection, bm);
        }

        return bm;
    }

    /**
     * Draws img and then blendImg over it, both from the origin, onto a new ARGB_8888 bitmap the
     * size of img. The second draw uses the chosen Porter-Duff mode and an alpha of 0 to 255. Any
     * unknown mode falls back to plain source-over.
     */
    public static Bitmap imageByBlendingImage(Bitmap img, Bitmap blendImg, int blendMode, int opacity) {
        // Luminosity has no Porter-Duff equivalent, so it is built pixel by pixel and then
        // composited as a normal blend.
        if (blendMode == BlendMode.LUMINOSITY) { // Requires special luminosity calculations
            return imageByLuminosityBlendingImage(img, blendImg, opacity);
        }

        // Otherwise regular image blending
        PorterDuff.Mode mode;
        switch (blendMode) {
            case BlendMode.NORMAL:
                mode = PorterDuff.Mode.SRC_OVER;
                break;
            case BlendMode.MULTIPLY:
                mode = PorterDuff.Mode.MULTIPLY;
                break;
            default:
                mode = PorterDuff.Mode.SRC_OVER;
        }

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmOverlay = Bitmap.createBitmap(img.getWidth(), img.getHeight(), conf);

        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode));
        paint.setAlpha(opacity);
        canvas.drawBitmap(img, 0, 0, null);
        canvas.drawBitmap(blendImg, 0, 0, paint);

        return bmOverlay;
    }

    /**
     * Keeps the hue and saturation of each img pixel and takes the lightness of the matching
     * blendImg pixel. The result is written back into blendImg itself, then laid over img at the
     * given opacity. blendImg is read with img's width and height, so it must be at least that
     * large.
     */
    public static Bitmap imageByLuminosityBlendingImage(Bitmap img, Bitmap blendImg, int opacity) {
        float hsl1[], hsl2[], hsl3[];
        int rgb1, rgb2;
        int ir, ig, ib;

        int h = img.getHeight();
        int w = img.getWidth();
        int[] pix1 = new int[w * h];
        img.getPixels(pix1, 0, w, 0, 0, w, h);

        int[] pix2 = new int[w * h];
        blendImg.getPixels(pix2, 0, w, 0, 0, w, h);

        int length = pix1.length;
        for (int z = 0; z < length; ++z) {
            rgb1 = pix1[z];
            hsl1 = RGB2HSL( Color.red(rgb1), Color.green(rgb1), Color.blue(rgb1) );

            rgb2 = pix2[z];
            hsl2 = RGB2HSL( Color.red(rgb2), Color.green(rgb2), Color.blue(rgb2) );

            hsl3 = new float[3];
            hsl3[0] = hsl1[0];
            hsl3[1] = hsl1[1];
            hsl3[2] = hsl2[2];

            int rgb3 = HSL2RGB(hsl3[0], hsl3[1], hsl3[2]);
            ir = Color.red(rgb3);
            ig = Color.green(rgb3);
            ib = Color.blue(rgb3);

            if (ir < 0) {
                ir = 0;
            } else if (ir > 255) {
                ir = 255;
            }
            if (ig < 0) {
                ig = 0;
            } else if (ig > 255) {
                ig = 255;
            }
            if (ib < 0) {
                ib = 0;
            } else if (ib > 255) {
                ib = 255;
            }

            // Color.rgb makes each result pixel fully opaque, so any transparency in blendImg is
            // lost and only the opacity argument controls the mix.
            pix2[z] = Color.rgb(ir, ig, ib);
        }

        blendImg.setPixels(pix2, 0, w, 0, 0, w, h);
        return imageByBlendingImage(img, blendImg, BlendMode.NORMAL, opacity);

    }

    /**
     * Shorthand that applies the colour shift at full strength, replacing the pixels outright.
     */
    public static Bitmap imageByModifyingPixels(int redCorrection, int greenCorrection, int blueCorrection, Bitmap img) {
        return imageByModifyingPixels(redCorrection, greenCorrection, blueCorrection, BlendMode.NORMAL, 255, img);
    }

    /**
     * Adds a fixed offset to each channel of every pixel and clamps the sum, so red 250 with +10
     * becomes 255. The shifted pixels are written into img in place, then blended over the
     * untouched copy taken first.
     */
    public static Bitmap imageByModifyingPixels(int redCorrection, int greenCorrection, int blueCorrection, int blendMode, int opacity, Bitmap img) {
        // Snapshot of the pixels before the shift, used as the base for the final blend.
        Bitmap bm = img.copy(img.getConfig(), true);

        int h = img.getHeight();
        int w = img.getWidth();
        int[] pix = new int[w * h];
        img.getPixels(pix, 0, w, 0, 0, w, h);

        int length = pix.length;
        for (int z = 0; z < length; ++z) {
            int rgb = pix[z];
            int ir = Color.red(rgb) + redCorrection;
            int ig = Color.green(rgb) + greenCorrection;
            int ib = Color.blue(rgb) + blueCorrection;

            // Max values check
            if (ir < 0) {ir = 0;} else if (ir > 255) {ir = 255;}
            if (ig < 0) {ig = 0;} else if (ig > 255) {ig = 255;}
            if (ib < 0) {ib = 0;} else if (ib > 255) {ib = 255;}

            pix[z] = Color.rgb(ir, ig, ib);
        }

        img.setPixels(pix, 0, w, 0, 0, w, h);

        return imageByBlendingImage(bm, img, blendMode, opacity);
    }

    /**
     * Negative offsets scale lightness towards black, so offset -0.25 turns 0.8 into 0.6. Positive
     * offsets move lightness towards white and reduce saturation. For example, offset 0.5 turns
     * lightness 0.4 into 0.7 and multiplies saturation by 0.5^1.5, about 0.354. img is modified in
     * place and also returned.
     */
    public static Bitmap imageByAdjustingBrightness(float brightnessOffset, Bitmap img) {
        float hsl[];
        int rgb;
        int ir, ig, ib;

        int h = img.getHeight();
        int w = img.getWidth();
        int[] pix = new int[w * h];
        img.getPixels(pix, 0, w, 0, 0, w, h);

        int length = pix.length;

        for (int z = 0; z < length; ++z) {
            rgb = pix[z];
            hsl = RGB2HSL( Color.red(rgb), Color.green(rgb), Color.blue(rgb) );
            float hue = hsl[0];
            float saturation = hsl[1];
            float brightness = hsl[2];

            if (brightnessOffset < 0) {
                brightness = brightness * (brightnessOffset + 1);
            } else {
                brightness = brightness + ((1 - brightness) * brightnessOffset);
                saturation = (float) (saturation * Math.pow((1 - brightnessOffset), 1.5));
            }

            hsl[0] = hue;
            hsl[1] = saturation;
            hsl[2] = brightness;

            int rgb2 = HSL2RGB(hsl[0], hsl[1], hsl[2]);
            ir = Color.red(rgb2);
            ig = Color.green(rgb2);
            ib = Color.blue(rgb2);

            // Max values check
            if (ir < 0) {ir = 0;} else if (ir > 255) {ir = 255;}
            if (ig < 0) {ig = 0;} else if (ig > 255) {ig = 255;}
            if (ib < 0) {ib = 0;} else if (ib > 255) {ib = 255;}

            pix[z] = Color.rgb(ir, ig, ib);
        }

        img.setPixels(pix, 0, w, 0, 0, w, h);
        return img;
    }


    //Convert Hue-Lum-Sat to RGB
    public static int HSL2RGB(float h, float s, float l) {

        float m1;
        float m2;
        float[] rgb = new float[3];

        // With zero saturation every channel equals the lightness, giving a grey.
        if (s == 0) {
            return Color.rgb((int)(l * 255), (int)(l * 255), (int)(l * 255));
        }

        // m2 and m1 are the upper and lower bounds that each channel value lies between.
        m2 = (l < 0.5)? (float)(l * (1.0 + s)) : l + s - l * s;
        m1 = (float)(2.0 * l - m2);

        // Red, green and blue sample the hue at offsets of +1/3, 0 and -1/3 of the colour wheel.
        rgb[0] = (float)(h + (1.0 / 3.0));
        rgb[1] = h;
        rgb[2] = (float)(h - (1.0 / 3.0));

        for (int z=0; z<3; ++z) {
            // Wraps each sample back into 0 to 1. This is why hue 1.0 gives the same colour as hue
            // 0.
            if (rgb[z] < 0) {
                rgb[z] = (float)(rgb[z] + 1.0);
            }
            if (rgb[z] > 1) {
                rgb[z] = (float)(rgb[z] - 1.0);
            }

            // Piecewise ramp: the value rises from m1 over the first sixth, holds at m2 to one
            // half, and falls back to m1 by two thirds. For example, h 0, s 1, l 0.5 gives m2 1
            // and m1 0, and yields (255, 0, 0).
            if ((6.0 * rgb[z]) < 1) {rgb[z] = (float)(m1 + (m2 - m1) * 6.0 * rgb[z]);}
            else if ((2.0 * rgb[z]) < 1) {rgb[z] = m2;}
            else if ((3.0 * rgb[z]) < 2) {rgb[z] = (float)(m1 + (m2 - m1) * ((2.0 / 3.0) - rgb[z]) * 6);}
            else {rgb[z] = m1;}
        }
        // Channels are truncated rather than rounded, so 0.999 maps to 254.
        return Color.rgb((int)(rgb[0] * 255), (int)(rgb[1] * 255), (int)(rgb[2] * 255));
    }

    //Convert RGB to Hue-Lum-Sat
    //h is in 0-1 range, not 0-360, same for s and l
    public static float[] RGB2HSL(float r, float g, float b) {
        float h, s, l;
        h = s = l = 0;

        r /= 255;
        g /= 255;
        b /= 255;

        float cmax = Math.max(r, g);
        cmax = Math.max(cmax, b);

        float cmin = Math.min(r, g);
        cmin = Math.min(cmin, b);

        l = (cmax + cmin) / 2.0f;
        // Black exits early with all three components at zero.
        if (l <= 0) {
            return new float[]{h, s, l};
        }

        float range = cmax - cmin;
        s = range;

        // Saturation is the channel spread divided by the sum or the complement of the extremes,
        // depending on which side of 0.5 the lightness lies. A zero spread means a grey, which
        // keeps hue and saturation at zero.
        if (s > 0.0) {
            s /= l <= 0.5f ? cmax + cmin : 2.0 - cmax - cmin;
        }
        else {
            return new float[]{h, s, l};
        }

        float dr = (cmax - r) / range;
        float dg = (cmax - g) / range;
        float db = (cmax - b) / range;

        // Picks the hue sextant from which channel is largest and which is smallest. Pure red, for
        // example, gives 5 + 1 = 6, then 1.0 after division by 6.
        if (r == cmax) {
            h = (g == cmin)? 5.0f + db : 1.0f - dg;
        }
        else if (g == cmax) {
            h = (b == cmin)? 1.0f + dr : 3.0f - db;
        }
        else {
            h = (r == cmin)? 3.0f + dg : 5.0f - dr;
        }
        h /= 6;

        return new float[]{h, s, l};
    }
}
