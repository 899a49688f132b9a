/*
 * Makes a new bitmap the same size as the input, with its corners cut to transparency. It draws an
 * anti-aliased rounded rectangle onto an empty canvas and then composites the source picture into
 * that shape.
 */
package com.zalneria.whatschat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

class ImageHelper {

    /**
     * Returns a copy of the bitmap with corners of the given radius cut away (transparent). A
     * radius of the bitmap's width or more makes a square bitmap round.
     */
    static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // ARGB_8888 has an alpha channel, and a newly created bitmap starts fully transparent, so
        // any pixel the rounded shape never covers stays transparent in the result.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The rounded shape is drawn first, then the picture is kept only where the shape is.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN scales each source pixel by the alpha already on the canvas, so the anti-aliased
        // edge of the shape becomes a soft edge on the picture.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
