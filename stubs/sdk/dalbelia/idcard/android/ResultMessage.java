// Stands in for the OCR SDK's recognition result (obfuscated names, as ChooseIdCard reads them).
package dalbelia.idcard.android;

public class ResultMessage {
    /** Engine error, 0 when the engine ran. */
    public int h;
    /** Image error, 0 when the image was read. */
    public int f;
    /** Parameter error, 0 when the parameters were accepted. */
    public int e;
    /** Number of fields read, or a negative code when no card was found. */
    public int g;
    /** Field names and their values, index by index. */
    public String[] a;
    public String[] b;
}
