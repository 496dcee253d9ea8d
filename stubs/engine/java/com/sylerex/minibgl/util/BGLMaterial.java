package com.sylerex.minibgl.util;

/**
 * Stand-in for the MiniBGL engine: a named material of a model, holding the texture bound to it.
 */
public class BGLMaterial {
    private BGLTexture mTexture;

    BGLMaterial() {
    }

    public void bindTexture(BGLTexture texture) {
        mTexture = texture;
    }

    public BGLTexture getTexture() {
        return mTexture;
    }
}
