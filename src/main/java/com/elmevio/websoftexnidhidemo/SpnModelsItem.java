package com.elmevio.websoftexnidhidemo;

/**
 * A printer model or language choice for Epson: the label shown and the SDK constant it stands for.
 */
public class SpnModelsItem {
    private String mModelName;
    private int mModelConstant;

    public SpnModelsItem(String modelName, int modelConstant) {
        mModelName = modelName;
        mModelConstant = modelConstant;
    }

    public int getModelConstant() {
        return mModelConstant;
    }
}
