/*
 * Stand-in for the colour class of the Android port of iText 2.1.7 (harmony.java.awt.Color). It is
 * a java.awt.Color, the type that com.lowagie:itext:2.1.7 takes.
 */
package harmony.java.awt;

public class Color extends java.awt.Color
{
	public Color(int rgb)
	{
		super(rgb);
	}
}
