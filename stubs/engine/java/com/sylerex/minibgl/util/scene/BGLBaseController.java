package com.sylerex.minibgl.util.scene;

import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.opengl.renderer.BGLMessage;

/**
 * Stand-in for the MiniBGL engine: the base of scene controllers. A controller gives the handler
 * its messages go through, takes them in handleMessage and is stepped once a frame by control().
 */
public abstract class BGLBaseController {

    public static interface ControlEventHandler {
    }

    public abstract BGLHandler getHandler();

    public void handleMessage(BGLMessage msg) {
    }

    public void control() {
    }
}
