/*
 * Drives the older three-photo real-name form, UIRealNameAU, with the RealNameScreenTest helpers,
 * which all read the screen field that open sets. The first test fills every field, takes three
 * photos and submits. It then checks what the server's store kept, reopens the form to see the
 * saved values come back and the photos fetched, and checks that a province change drops the city
 * and that the log holds neither number. The second test checks the ID rules through toasts, and
 * the third checks the photo decoder and compressor on files in the app's files directory.
 */
package com.telterix.CheersApp.models.realname;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.utils.BitmapSampler;
import com.telterix.CheersApp.bases.utils.ImageCompressor;
import com.telterix.CheersApp.models.realname.ui.activity.UIRealNameAU;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import backend.RealNameData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older form (three photos), as UISubWo's handler opens it. */
public class OldRealNameTest extends RealNameScreenTest {

    private void open() throws Exception {
        // setup() takes the activity through create, start and resume, so its loading requests are
        // already under way when it returns.
        screen = Robolectric.buildActivity(UIRealNameAU.class).setup().get();
        // The bank and province spinners fill from replies, so each is awaited until it holds more
        // than one entry; otherwise pick would fail with the entry not offered.
        awaitEntries(R.id.real_sp_khh);
        awaitEntries(R.id.real_sp_khh_1);
    }

    @Test
    public void olderFormSubmitsThreePhotosAndReadsThemBack() throws Exception {
        open();
        text(R.id.smrz_name).setText("张三");
        text(R.id.smrz_sfz).setText(ID);
        pick(R.id.real_sp_khh, "中国工商银行");
        pick(R.id.real_sp_khh_1, "广东省");
        // The city spinner fills only after a province is chosen, so it is awaited before picking.
        awaitEntries(R.id.real_sp_khh_2);
        pick(R.id.real_sp_khh_2, "深圳市");
        chooseBranch("南山");
        text(R.id.smrz_card_num).setText(CARD);
        text(R.id.smrz_kddz).setText("深圳市南山区科技园1号");
        takePhoto(R.id.smrz_ima_zm);
        takePhoto(R.id.smrz_ima_sfzzm);
        takePhoto(R.id.smrz_ima_fm);
        submit();
        // A successful submission finishes the screen, and only then are the status and the stored
        // form checked.
        await(screen::isFinishing);
        assertEquals("AUDITING", APLike.realNameStatus);
        // The stored form maps field names to values and is keyed by the user's phone.
        Map<String, String> saved = server.store.part(RealNameData.class).submitted.get(user.phone);
        assertEquals("中国工商银行深圳南山支行", saved.get("branchBankName"));
        assertEquals("深圳市南山区科技园1号", saved.get("postAddress"));
        // Each of the three photos is stored under identityCardFile1 to identityCardFile3, and
        // each must point at a non-empty stored image.
        for (int n = 1; n <= 3; n++) {
            assertTrue(server.store.image(saved.get("identityCardFile" + n)).length > 0);
        }

        savedInfoAfterDestroyFillsNothing(UIRealNameAU.class);
        open();
        // The reopened screen refills from the saved info; the ID text appearing marks that reply
        // as handled.
        await(() -> ID.equals(text(R.id.smrz_sfz).getText().toString()));
        assertEquals(CARD, text(R.id.smrz_card_num).getText().toString());
        assertEquals("深圳市南山区科技园1号", text(R.id.smrz_kddz).getText().toString());
        // Each saved value that starts with upload/ must have been requested through getImg.
        await(() -> imagesFetched().containsAll(saved.values().stream()
                .filter(v -> v.startsWith("upload/")).collect(Collectors.toList())));
        anotherProvinceDropsTheCity();
        assertLogHoldsNoIdOrCard();
    }

    @Test
    public void idNumberOfFifteenDigitsPassesAndOneWithALetterIsRefused() throws Exception {
        open();
        text(R.id.smrz_name).setText("张三");
        text(R.id.smrz_sfz).setText("110101900307425");
        // A 15-digit ID passes the ID check, so the click stops at the next check and shows that
        // check's toast instead.
        toast("请选择总行", () -> screen.findViewById(R.id.smrz_btn_send).performClick());
        text(R.id.smrz_sfz).setText("1101011990O3074258");
        // This 18-character ID holds the letter O in place of a digit, and the ID check refuses
        // it.
        toast("身份证号格式错误", () -> screen.findViewById(R.id.smrz_btn_send).performClick());
    }

    /** A photo of noise, which compresses little. */
    private static Bitmap noise(int side) {
        // The seed is 1, so every call draws the same pixels; the last test relies on this to get
        // equal file sizes.
        Random random = new Random(1);
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // Index i walks the square row by row: with side 600, i = 601 sets pixel (1, 1).
        for (int i = 0; i < side * side; i++) {
            b.setPixel(i % side, i / side, random.nextInt());
        }
        return b;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAreTurnedScaledAndCompressedBelowTheLimit() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File turned = jpeg(new File(dir, "turned.jpg"));
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The 64×40 JPEG is tagged as turned 90 degrees and decoded for 32×32. Width 32 with a
        // height above 32 shows it came back portrait, because unrotated at width 32 it would be
        // only 20 high.
        Bitmap upright = BitmapSampler.decodeSampledBitmap(turned.getPath(), 32, 32);
        assertEquals(32, upright.getWidth());
        assertTrue(upright.getHeight() > 32);
        // A picture smaller than the request comes back at the requested width: the 64-wide JPEG
        // is returned 100 wide.
        assertEquals(100, BitmapSampler.decodeSampledBitmap(jpeg(new File(dir, "small.jpg")).getPath(), 100, 100).getWidth());
        // A path with no file behind it decodes to null.
        assertNull(BitmapSampler.decodeSampledBitmap(new File(dir, "none.jpg").getPath(), 32, 32));

        long[] sizes = new long[2];
        for (int i = 0; i < 2; i++) {
            File saved = new File(dir, i + "_c.jpg");
            ImageCompressor.compressToFile(noise(600), 100, 200, saved.getPath());
            sizes[i] = saved.length();
        }
        // Integer division turns bytes into whole kilobytes, so any size up to 205,823 bytes
        // passes as 200.
        assertTrue(sizes[0] / 1024 <= 200);
        // Compressing the same seeded noise twice must give the same file size.
        assertEquals(sizes[0], sizes[1]);
    }
}
