/*
 * Stand-in for the outside class com.sun.java.swing.plaf.windows.WindowsLookAndFeel, written from
 * this project's calls. The project only tests whether the current look and feel is this one; the
 * Linux JDK has no Windows look and feel, so this stand-in cannot be installed (it is abstract).
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * Abstract here, unlike the JDK's concrete, installable class.
 */
public abstract class WindowsLookAndFeel extends BasicLookAndFeel {
}
