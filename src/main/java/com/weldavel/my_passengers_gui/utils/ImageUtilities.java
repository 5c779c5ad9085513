package com.weldavel.my_passengers_gui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers for camera photo files and bitmap resizing. Instances remember the last created file
 * path, URI and a caller-set code.
 */
public class ImageUtilities {

    private String imageFileName;


    private Bitmap imagenMostrar = null;
    private String filePath = "";
    private Uri uri = null;
    private int CODE_PHOTO = 0;

    public String getFilePath() {
        return filePath;
    }



    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Este metodo reduce el tamaño de una imagen en bitmap
     * @param imagen el bitmap a reducir
     * @return el nuevo bitmap reducido
     */
    public static Bitmap changeResolution(Bitmap imagen){

        // The height follows the source aspect ratio. Example: if the width comes out as 600, a
        // 1600x1200 image (ratio 1.333) becomes 600x450.
        int width = ViewUtils.pxToDp(800);
        int height = width;

        int image_width = imagen.getWidth();
        int image_height = imagen.getHeight();

        float ratio = (float) image_width / image_height;
        if (ratio > 0) {
            height = (int) (width / ratio);
        } else {
            width = (int) (height * ratio);
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(imagen, width, height, true);



        return scaledBitmap;
    }

    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth, boolean overlayColor) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // Example: a 400x200 source into 100x100 gives scale 0.5, scaled size 200x100 and left
        // -50, so 50 px are cut from each side.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        // The output keeps the source's pixel config, and the canvas draws straight into it.
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
        if (overlayColor) {
            // Black with alpha 0x64 (100 of 255), blended with DARKEN to dim the image.
            int overlayColorValue = 0x64000000;
            canvas.drawColor(overlayColorValue, PorterDuff.Mode.DARKEN);
        }
        return dest;
    }

    public Bitmap getImagenMostrar() {
        return imagenMostrar;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setImagenMostrar(Bitmap imagenMostrar) {
        this.imagenMostrar = imagenMostrar;
    }

    /**
     * Recupera el bitmap con dimensiones de cuadrado que se construye a partir de una ruta
     * @param path la ruta de la imagen
     * @return el bitmap con la imagen necesaria
     */
    public static Bitmap getSetImageFromPath(String path) {
        File f = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, but drops alpha and colour depth.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;

        Bitmap thumbnail = BitmapFactory.decodeFile(f.getAbsolutePath(),
                options);

        // A missing or undecodable file gives null here.
        if (thumbnail == null) {
            return null;
        }

        thumbnail = ImageUtilities.makeImageSqaure(thumbnail);

        return thumbnail;
    }

    /**
     * Center-crops to a square of the shorter side, then scales to 400x400. Example: 1200x800 is
     * cropped to 800x800, then scaled to 400x400. The input bitmap is not recycled.
     */
    public static Bitmap makeImageSqaure(Bitmap image) {
        int srcHeight = image.getHeight();
        int srcWidth = image.getWidth();
        int newDimension = 0;

        if (srcHeight >= srcWidth) {
            newDimension = srcWidth;
        } else {
            newDimension = srcHeight;
        }

        Bitmap temp = ImageUtilities.scaleCenterCrop(image, newDimension, newDimension, false);


        int dimensionFinal = 400;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(temp, dimensionFinal, dimensionFinal, true);
        temp.recycle();


        return scaledBitmap;
    }

    /**
     * Construye una imagen a una ruta especificada a partir de un bitmap
     * @param bitmap el bitmap a partir del cual se construirá la imagen
     * @param uri el uri del archivo donde se almacenará la imagen
     * @return la ruta en donde se encuentra la imagen, o null si no se pudo escribir
     */
    public String bitmapToFile(Bitmap bitmap, Uri uri) {
        // The URI's path is used directly as a file path. A write error is logged and gives null.
        String filename = uri.getPath();
        try (OutputStream outStream = new FileOutputStream(filename)) {

            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            outStream.flush();
            outStream.close();


        } catch (Exception e) {
            Log.e("BitmapToFile", "Error writing bitmap", e);
            return null;
        }

        return filename;
    }

    /**
     * Saves as nombre.jpg in a wheels folder on external storage, replacing any earlier file of
     * that name, and sets uri to that file. Gives null when the write fails.
     */
    public String bitmapToFile(Bitmap bitmap, String nombre) {
        String filename = "";

        File root = Environment.getExternalStorageDirectory();
        String dirname = root.toString() + "/wheels";
        File mkdir = new File(dirname);
        // mkdirs does nothing when the folder already exists.
        mkdir.mkdirs();

        File file = new File(mkdir, nombre + ".jpg");
        if (file.exists()) {
            file.delete();
            file = new File(mkdir, nombre + ".jpg");
        }
        filename = file.getAbsolutePath();
        uri = Uri.fromFile(file);

        try (OutputStream outStream = new FileOutputStream(filename)) {

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            outStream.flush();
            outStream.close();


        } catch (Exception e) {
            Log.e("BitmapToFile", "Error writing bitmap", e);
            return null;
        }

        return filename;
    }

    public void setCodePhoto(int codePhoto) {
        CODE_PHOTO = codePhoto;
    }

    public int getCodePhoto() {
        return CODE_PHOTO;
    }

    /**
     * Crea un bitmap a partir de un archivo bmp o jpg
     * @param context el contexto en donde se está usando el recurso
     * @param uri el recurso desde el cual se pretende obtener el bitmap
     * @return la imagen solicitada o null si no se puede leer
     * @throws FileNotFoundException si el archivo al que hacen referencia no existe
     */
    public static Bitmap getBitmapFromURI(Context context, Uri uri) throws FileNotFoundException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            return null;
        }

        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                Log.e("BitmapFromURI", "Error closing stream", e);
            }
        }
    }

    public Uri createImageFileUri(Context context) throws IOException {

        File file = createImageFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = context.getApplicationContext().getPackageName();
            // This authority must equal the provider's authority declared in the manifest, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(context, packageName + ".com.weldavel.my_passengers.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Side effect: getFilePath returns the path of the last file created here.
        filePath = image.getAbsolutePath();
        return image;
    }

    public static int neededRotation(Uri photoUri) {

        // The URI's path is read as a local file path.
        return neededRotation(new File(photoUri.getPath()));
    }

    /**
     * @param file El File con la ruta de la imagen
     * @return la rotacion de la imagen segun sus datos EXIF, por ejemplo 90
     */
    public static int neededRotation(File file) {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            // A missing orientation tag reads as NORMAL, giving 0.
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        // Mirrored and transposed orientations fall to the default and give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;

            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;

            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;

            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return 0;
        }
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public static ImageUtilities newInstance() {
        return new ImageUtilities();
    }

    /**
     * Metodo para crear bitmap de la imgen mas pequenia
     * @param bitmap el Bitmap a convertir en pequenia
     * @param fixedWith La resolucion fija de ancho
     * @return El Bitmap cambiado
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int fixedWith) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int finalWidth = fixedWith;
        // Keeps the aspect ratio. Example: 1000x750 with fixedWith 500 gives 500x375.
        int finalHeight = (int) ((float) (height * fixedWith) / width);

        return getResizedBitmap(bitmap, finalWidth, finalHeight);
    }

    /**
     * Metodo para crear bitmap de la imgen mas pequenia
     * @param bitmap el Bitmap a convertir en pequenia
     * @param newWidth el ancho fijo
     * @param newHeight el alto fijo
     * @return El Bitmap cambiado
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // filter is false, so scaling uses no bilinear filtering.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

        // The input is recycled, unless createBitmap gave it back unchanged (an immutable bitmap
        // at its own size); callers must not draw or reuse the bitmap they passed in.
        if (resizedBitmap != bitmap)
            bitmap.recycle();

        return resizedBitmap;
    }

    /**
     * Devuelve el bitmap sin cambios
     * @param input el bitmap de entrada
     * @return el mismo bitmap recibido
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap input) {
        return input;
    }
}
