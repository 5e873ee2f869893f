/*
 * Stand-in for Nokia's UI API class of this name, which no registry serves: a Canvas that takes
 * the full screen. It holds only what MainCanvas uses of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
