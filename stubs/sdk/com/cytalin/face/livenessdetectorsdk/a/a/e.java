// Stands in for the liveness SDK's detection result (obfuscated name): a is the face image, JPEG.
package com.cytalin.face.livenessdetectorsdk.a.a;

public class e {
    public byte[] a;

    public e(byte[] a) {
        this.a = a;
    }
}
