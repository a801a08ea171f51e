package com.syronia.Crowdsourcing.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {

    /**
     * 压缩图片并写入文件
     *
     * Lowers the JPEG quality in steps of 10 until the data is at most maxSize KB (quality 10 is
     * the last try), then writes it to outPath.
     */
    public static File compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, os);
        // Integer division lets sizes just over maxSize through. With maxSize 100, 103,423 bytes
        // counts as 100 KB and is accepted. At most ten qualities are tried (100 down to 10).
        while (os.toByteArray().length / 1024 > maxSize && options > 10) {
            // Cleared so each attempt is measured alone.
            os.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, os);
        }
        File file = new File(outPath);
        // An existing file at outPath is overwritten.
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(os.toByteArray());
        fos.flush();
        fos.close();
        return file;
    }
}
