package jp.co.beltelio.np.shadow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import jp.co.beltelio.np.util.PhotoImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the app's native library (libPhotoImage-jni.so with gnustl_shared), which cannot be
 * had here: PhotoImage's static initializer loads it, and nativeEncode is its only entry. Written
 * from PhotoImage's callers: crop (when a crop size is given), add white margins, scale to the
 * destination size (when given), write a JPEG at full quality (as PhotoImage's own Bitmap path
 * does). Returns 0 on success, 1 when the output cannot be written, 2 when the source is no
 * readable image.
 */
@Implements(PhotoImage.class)
public class ShadowPhotoImage {

    /** The libraries load, as on the phone. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(PhotoImage.class, "mEnableNativeCode", true);
    }

    @Implementation
    protected static int nativeEncode(String srcPath, String dstPath, int dstWidth, int dstHeight,
            int marginTop, int marginBottom, int marginLeft, int marginRight,
            int cropX, int cropY, int cropWidth, int cropHeight) {
        BufferedImage src;
        try {
            src = ImageIO.read(new File(srcPath));
        } catch (IOException e) {
            return PhotoImage.RESULT_INVALID_ERROR;
        }
        if (src == null) {
            return PhotoImage.RESULT_INVALID_ERROR;
        }
        if (cropWidth > 0 && cropHeight > 0) {
            int x = Math.max(0, Math.min(cropX, src.getWidth() - 1));
            int y = Math.max(0, Math.min(cropY, src.getHeight() - 1));
            src = src.getSubimage(x, y, Math.min(cropWidth, src.getWidth() - x), Math.min(cropHeight, src.getHeight() - y));
        }
        int w = src.getWidth() + marginLeft + marginRight;
        int h = src.getHeight() + marginTop + marginBottom;
        int outW = dstWidth > 0 ? dstWidth : w;
        int outH = dstHeight > 0 ? dstHeight : h;
        double sx = outW / (double) w;
        double sy = outH / (double) h;
        BufferedImage out = new BufferedImage(outW, outH, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, outW, outH);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, (int) Math.round(marginLeft * sx), (int) Math.round(marginTop * sy),
                (int) Math.round(src.getWidth() * sx), (int) Math.round(src.getHeight() * sy), null);
        g.dispose();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(1f);
        try {
            ImageOutputStream stream = ImageIO.createImageOutputStream(new File(dstPath));
            writer.setOutput(stream);
            writer.write(null, new IIOImage(out, null, null), param);
            stream.close();
            return PhotoImage.RESULT_SUCCEEDED;
        } catch (IOException e) {
            return PhotoImage.RESULT_MEMORY_ERROR;
        } finally {
            writer.dispose();
        }
    }
}
