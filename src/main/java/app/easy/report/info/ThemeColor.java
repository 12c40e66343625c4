package app.easy.report.info;

/**
 * Holds three integer fields, R, G and B, with no check on their range.
 */
public class ThemeColor {
    public int R;
    public int G;
    public int B;
}
