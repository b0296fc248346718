package com.garsarex.mymocktest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Steps shared by the tests: idling, sign-in, the stand-in database, PDF and image files. */
final class ExtrasSteps {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Material keeps the shown snackbar in a static manager and queues new ones behind it until
     * its timeout, which a finished test never runs; a fresh manager lets this test's snackbars show.
     */
    static void forgetEarlierSnackbars() throws ReflectiveOperationException {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Signs a new user in with the given type ("1" tutor, "0" student) and id. */
    static void signIn(String mail, String type, String id) {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity.setDefaults("userType", type, app);
        MainActivity.setDefaults("userId", id, app);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(mail, "secret123");
        idle();
    }

    static Main2Activity tutor(String id) {
        signIn(id + "@mail.example", "1", id);
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        return activity;
    }

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    static String read(String path) {
        final String[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = String.valueOf(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> value[0] != null);
        return value[0];
    }

    /** How many data changes the list's adapter reports while it binds row 0, as the list does. */
    static int changesWhenBound(ListView list) {
        final int[] changes = {0};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        list.getAdapter().registerDataSetObserver(observer);
        list.getAdapter().getView(0, null, list);
        list.getAdapter().unregisterDataSetObserver(observer);
        return changes[0];
    }

    /** A real PNG drawn by the JDK (Robolectric's default graphics write no real image). */
    static File png(File dir, String name) throws Exception {
        File file = new File(dir, name + ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Reads the PDF back, checks its page count and returns the text of all pages. */
    static String pdfText(File pdf, int pages) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        org.junit.Assert.assertEquals(pages, reader.getNumberOfPages());
        StringBuilder text = new StringBuilder();
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        for (int i = 1; i <= pages; i++) text.append(extractor.getTextFromPage(i)).append('\n');
        reader.close();
        return text.toString();
    }
}
