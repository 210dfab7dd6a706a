/*
 * Holds the folder name used both as the local folder and as the mirror URL prefix; its slashes on
 * both ends let it be joined directly, as "sdcard" + PATH or PATH + "03.tin".
 */
package ir.dranorex.tekvandow1;

public class G {
	// folder of the downloaded videos on the sd card, and on the mirrors
	public static final String PATH = "/tekvandow1/";
}
