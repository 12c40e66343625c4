/*
 * Declares an empty class with no fields or methods.
 */
package app.easy.report.info;

public class UserInfo {
}
