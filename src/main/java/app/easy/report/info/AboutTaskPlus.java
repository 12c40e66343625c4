/*
 * Holds a download URL along with a version code and a version name.
 */
package app.easy.report.info;

public class AboutTaskPlus {

    public String URL;
    public String VersioinCode;
    public String VersionName;
}
