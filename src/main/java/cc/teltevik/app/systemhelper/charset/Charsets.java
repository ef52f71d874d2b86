/*
 * Holds the UTF-8 charset and its canonical name as shared constants.
 */
package cc.teltevik.app.systemhelper.charset;

import java.nio.charset.Charset;

public class Charsets {
    public final static Charset UTF8 = Charset.forName("UTF-8");
    public final static String UTF8_NAME = Charset.forName("UTF-8").name();
}
