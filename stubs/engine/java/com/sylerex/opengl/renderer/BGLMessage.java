package com.sylerex.opengl.renderer;

/**
 * Stand-in for the MiniBGL engine: a message for a BGLHandler, like android.os.Message.
 */
public class BGLMessage {
    public int what;
    public Object obj;

    public static BGLMessage obtain() {
        return new BGLMessage();
    }

    @Override
    public String toString() {
        return "BGLMessage{what=" + what + " obj=" + obj + "}";
    }
}
