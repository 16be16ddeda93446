package com.brarotra.upiCollectDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for generating QR codes with embedded logos
 */
public class QRCodeGeneratorJava {

    /**
     * Generate a QR code with an embedded logo
     *
     * @param context  Android context for accessing resources
     * @param qrText   Text/URL to encode in the QR code
     * @param logoRes  Drawable resource ID for the logo (from res/drawable/)
     * @return Bitmap of the generated QR code with logo, or null if generation fails
     */
    public static Bitmap generateQRCodeWithLogo(Context context, String qrText, int logoRes) {
        // Falls back to the plain code when the logo cannot be loaded. Any exception during
        // encoding or overlay returns null.
        try {
            // Generate the QR code (size is always 512x512 px)
            Bitmap qrCodeBitmap = generateQRCode(qrText);
            if (qrCodeBitmap == null) return null;

            // Create a Bitmap of the logo with white background
            Bitmap logoBitmap = getLogoWithBackground(context, logoRes);
            if (logoBitmap == null) return qrCodeBitmap;

            // Combine the QR code and logo into a single Bitmap
            return overlayLogo(qrCodeBitmap, logoBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Generate a basic QR code without logo
     *
     * @param qrText Text/URL to encode
     * @return Bitmap of 512x512 QR code
     */
    private static Bitmap generateQRCode(String qrText) throws Exception {
        // Set encoding hints for better error correction
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Level H recovers about 30% damaged modules. That tolerance lets the centred logo hide
        // part of the code and still scan. The 106x106 logo covers about 4.3% of the 512x512 area.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // One-module quiet zone, narrower than ZXing's default of four, so the modules use more of
        // the 512 px.
        hints.put(EncodeHintType.MARGIN, 1);

        // Generate the QR code
        QRCodeWriter writer = new QRCodeWriter();
        // The matrix is 512x512 unless the content needs more modules than fit, in which case it
        // comes out larger.
        BitMatrix bitMatrix = writer.encode(qrText, BarcodeFormat.QR_CODE, 512, 512, hints);

        // Convert BitMatrix to Bitmap
        return bitMatrixToBitmap(bitMatrix);
    }

    /**
     * Convert a BitMatrix to a Bitmap
     *
     * @param bitMatrix The BitMatrix to convert
     * @return Bitmap representation
     */
    private static Bitmap bitMatrixToBitmap(BitMatrix bitMatrix) {
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // RGB_565 is enough because only opaque black and white are written.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixelColor = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                bitmap.setPixel(x, y, pixelColor);
            }
        }
        return bitmap;
    }

    /**
     * Convert a Drawable to a scaled, white-background Bitmap
     *
     * @param context Android context
     * @param logoRes Drawable resource ID
     * @return Processed Bitmap of the logo
     */
    private static Bitmap getLogoWithBackground(Context context, int logoRes) {
        try {
            Bitmap originalLogo = drawableToBitmap(context, logoRes);
            if (originalLogo == null) return null;

            // 102 px plus 2 px padding on each side gives 106 px, about 21% of the 512 px width.
            int logoSize = 102; // Slightly smaller for padding
            Bitmap resizedLogo = Bitmap.createScaledBitmap(originalLogo, logoSize, logoSize, true);
            return addWhiteBackground(resizedLogo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Convert a Drawable resource to a Bitmap
     *
     * @param context Android context
     * @param resId Drawable resource ID
     * @return Bitmap representation
     */
    private static Bitmap drawableToBitmap(Context context, int resId) {
        try {
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            if(drawable==null){
                return null;
            }
            Drawable wrapDrawable = DrawableCompat.wrap(drawable);

            // Intrinsic width or height is -1 for drawables without a fixed size. createBitmap
            // then throws, and the catch returns null, so no logo is drawn.
            Bitmap bitmap = Bitmap.createBitmap(
                    wrapDrawable.getIntrinsicWidth(),
                    wrapDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(bitmap);
            // Bounds span the whole bitmap so the drawable is scaled to fill it.
            wrapDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            wrapDrawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Add a white padded background to a Bitmap
     *
     * @param original Original Bitmap
     * @return Bitmap with white background
     */
    private static Bitmap addWhiteBackground(Bitmap original) {
        int padding = 2;
        // Only the width is used, so the input must be square. Here it is 102x102, giving 102 +
        // 2*2 = 106.
        int newSize = original.getWidth() + 2 * padding;

        Bitmap result = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // Draw white background
        canvas.drawColor(Color.WHITE);

        // White rounded rectangle over the background
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.WHITE);
        bgPaint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, newSize, newSize);
        canvas.drawRoundRect(rect, 8f, 8f, bgPaint);

        // Draw the original logo in center
        canvas.drawBitmap(original, padding, padding, null);
        return result;
    }

    /**
     * Overlay the logo Bitmap on the QR code Bitmap
     *
     * @param qrCode QR code Bitmap (512x512)
     * @param logo Logo Bitmap
     * @return Combined Bitmap with logo centered on QR code
     */
    private static Bitmap overlayLogo(Bitmap qrCode, Bitmap logo) {
        int qrSize = qrCode.getWidth();
        int logoSize = logo.getWidth();
        // (512 - 106) / 2 = 203, so the logo covers pixels 203 to 308 on both axes.
        int xOffset = (qrSize - logoSize) / 2;
        int yOffset = (qrSize - logoSize) / 2;

        // Draws on a mutable copy, leaving the source bitmap unchanged.
        Bitmap result = qrCode.copy(qrCode.getConfig(), true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(logo, xOffset, yOffset, null);
        return result;
    }
}
