package com.jalrira.cihan.darkskyweather;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested ones.
     * Example: 2000x1000 with 300x300 requested gives halves of 1000x500. Step 1 passes, step 2
     * fails because 500/2=250 is not above 300, so the result is 2 and the image decodes to
     * 1000x500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Ham resmin yükseklik ve genişlik değerlerini alıyoruz.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // inSampleSize değerini, resmin uzunluk
            // ve genişliğinizi, attığınız değerleri
            // ikişer kere 2'ye bölerek karşılaştırıyoruz.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // İstididğiniz boyutları geçmediği sürece inSampleSize
            // 2 ile çarpıyoruz ki tam sayıda bölme yapabilelim.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        // inSampleSize değişkeşnini döndürüyoruz.
        return inSampleSize;
    }

    // Resmi yüklemek için kullanacağımız metot
    public static  Bitmap decodeSampledBitmap(Resources res, int resId,
                                         int reqWidth, int reqHeight) {

        // Seçeneklerimizi yapılandırıyoruz.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag the first decode only fills outWidth and outHeight, returns null and
        // allocates no pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Bitmap nesnesini ayarlıyoruz ve geri döndürüyoruz.
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds must be false before this call, or the second decode would also
        // return null.
        return BitmapFactory.decodeResource(res, resId, options);
    }


}
