// Stands in for the liveness SDK's detection screen (camera and face detector, obfuscated callback
// names): its camera frame is a JPEG file that the host puts in the app's files folder.
package com.cytalin.liveness.sample;

import android.app.Activity;
import android.os.Bundle;

import com.cytalin.face.livenessdetectorsdk.a.a.e;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class LivenessDetectionMainActivity extends Activity {
    /** The frame the detector sees, in getFilesDir(). */
    public static final String FRAME_FILE = "liveness_frame.jpg";

    /**
     * The detector is ready once the screen has started.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        a();
    }

    /** Detector ready. */
    public void a() {
    }

    /** Detector failed to start. */
    public void a(Throwable t) {
    }

    /**
     * Runs detection: the frame goes to b(e); with no frame, no face is seen and a(int, e) reports it.
     */
    public void b() {
        try {
            b(new e(Files.readAllBytes(new File(getFilesDir(), FRAME_FILE).toPath())));
        } catch (IOException ex) {
            a(1, new e(null));
        }
    }

    /** Detection succeeded. */
    public void b(e result) {
    }

    /** Detection failed. */
    public void a(int code, e result) {
    }
}
