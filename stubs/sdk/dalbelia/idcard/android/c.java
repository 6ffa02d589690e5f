// Stands in for the OCR SDK's recognition parameters (obfuscated names, as ChooseIdCard sets them);
// g is the image path and c the document type.
package dalbelia.idcard.android;

public class c {
    public int b, c, t, H, I;
    public String d;
    public boolean e, h, k, v, w, C;
    public String j, p, i, l, g, r;
}
