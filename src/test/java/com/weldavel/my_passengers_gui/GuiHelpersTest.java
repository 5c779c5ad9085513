/*
 * Robolectric tests for the GUI helpers: the custom toolbar's title view, the date picker's fixed
 * title and picked date, bitmap squaring, cropping and resizing, image files with EXIF rotation
 * and a FileProvider uri, and the hex round trip of BinaryUtils. Each test starts from
 * AppTestSupport's reset state.
 */
package com.weldavel.my_passengers_gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.weldavel.my_passengers_bus.AppTestSupport;
import com.weldavel.my_passengers_bus.views.MainActivity;
import com.weldavel.my_passengers_gui.components.CustomDatePickerDialog;
import com.weldavel.my_passengers_gui.utils.BinaryUtils;
import com.weldavel.my_passengers_gui.utils.ImageUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GuiHelpersTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no test sees state left by an earlier one, such as the driver
        // logged in at customToolbarShowsTitleInItsTextView.
        AppTestSupport.reset();
    }

    /**
     * Compares "WxH" strings, so a failure shows both sides at once, e.g. expected 400x400 but was
     * 400x267.
     */
    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * Job 17: MainActivity's CustomToolbar shows the title in its own text view, the activity's
     * (the driver's name) and one set on the toolbar later.
     */
    @Test
    public void customToolbarShowsTitleInItsTextView() throws Exception {
        // The login comes first because the first assertion expects the driver's name as the
        // activity's title.
        AppTestSupport.logInDriver();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(com.weldavel.my_passengers_bus.R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.textview_title);
        assertEquals("Carlos Rueda", title.getText().toString());
        // A title set later must reach the same text view, not only the toolbar's own title.
        toolbar.setTitle("Ruta Norte");
        assertEquals("Ruta Norte", title.getText().toString());
    }

    @Test
    public void datePickerKeepsPermanentTitleWhileDateChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array because the lambda may only capture effectively final locals; the listener
        // fills it on the positive click.
        final int[] picked = new int[3];
        // The start date is 15 January 2026, with months counted from 0 as DatePickerDialog does.
        CustomDatePickerDialog dialog = new CustomDatePickerDialog(activity, (view, year, month, day) -> {
            picked[0] = year;
            picked[1] = month;
            picked[2] = day;
        }, 2026, 0, 15);
        dialog.setPermanentTitle("Fecha del viaje");
        dialog.show();
        dialog.getDatePicker().updateDate(2026, 1, 20);
        assertEquals("Fecha del viaje", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper, so any work the click posted has run before picked is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Month 1 is February, the date set by updateDate above.
        assertArrayEquals(new int[]{2026, 1, 20}, picked);
    }

    /**
     * ImageUtilities' sizes: a square of the shorter side scaled to 400, a centre crop to the
     * given height and width, a resize to a fixed width keeping the ratio (which recycles the
     * input, unless the result is the input itself) and the reduced resolution.
     */
    @Test
    public void bitmapsAreSquaredCroppedAndResized() {
        Bitmap landscape = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        // 1200x800 has 800 as its shorter side; that 800x800 square is scaled to 400x400, and the
        // input stays usable.
        assertSize(400, 400, ImageUtilities.makeImageSqaure(landscape));
        assertFalse(landscape.isRecycled());
        // Height comes before width in the arguments: 50 and 100 give 100x50.
        assertSize(100, 50, ImageUtilities.scaleCenterCrop(landscape, 50, 100, true));
        assertSize(800, 600, ImageUtilities.changeResolution(Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)));
        Bitmap photo = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
        // Width 1000 to 500 halves the height too: 750 * 500 / 1000 = 375.
        assertSize(500, 375, ImageUtilities.getResizedBitmap(photo, 500));
        assertTrue(photo.isRecycled());
        // The copy is immutable; resizing its width 300 to 300 hands back the input itself, which
        // must not be recycled.
        Bitmap decoded = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(ImageUtilities.getResizedBitmap(decoded, 300).isRecycled());
    }

    /**
     * Image files: written and read back (squared), the EXIF rotation, and the camera file's uri
     * through the manifest's FileProvider.
     */
    @Test
    public void imageFilesRotationAndCameraUri() throws Exception {
        // Under Robolectric the public directory is set to the external storage directory so that
        // createImageFileUri has a place to create the file.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ImageUtilities utilities = ImageUtilities.newInstance();
        Uri uri = utilities.createImageFileUri(AppTestSupport.app());
        File file = new File(utilities.getFilePath());
        assertTrue(file.exists());
        assertEquals("content://com.weldavel.my_passengers_bus.com.weldavel.my_passengers.provider/pictures/" + file.getName(), uri.toString());

        String path = utilities.bitmapToFile(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), Uri.fromFile(file));
        // Read back by path the 300x200 image comes squared to 400x400; by uri below it keeps its
        // 300x200 size.
        assertSize(400, 400, ImageUtilities.getSetImageFromPath(path));
        assertSize(300, 200, ImageUtilities.getBitmapFromURI(AppTestSupport.app(), uri));

        // A freshly written file has no orientation tag, so no rotation is needed.
        assertEquals(0, ImageUtilities.neededRotation(file));
        ExifInterface exif = new ExifInterface(path);
        // Writing ROTATE_90 into the file's EXIF makes the Uri overload report 90.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, ImageUtilities.neededRotation(Uri.fromFile(file)));

        // The name overload writes foto.jpg in a wheels directory and makes getUri return that
        // file's uri.
        String named = utilities.bitmapToFile(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "foto");
        assertTrue(named.endsWith("/wheels/foto.jpg") && new File(named).exists());
        assertEquals(Uri.fromFile(new File(named)), utilities.getUri());
    }

    @Test
    public void binaryUtilsRoundTripsBytes() {
        // 0, -1, 127 and -128 cover the sign edges of Java bytes, so the hex text must round-trip
        // negative values.
        byte[] bytes = {0, 1, -1, 127, -128, 42};
        assertArrayEquals(bytes, BinaryUtils.fromHexString(BinaryUtils.toHexString(bytes)));
    }
}
