/*
 * A plain holder for one sticker's saved state. It keeps position, size, two rotation values and
 * the image, given either as a drawable id or as a Uri, in private fields read through getters and
 * written through setters. Nothing is checked or derived on the way in.
 */
package com.evvemex.demo.view;

import android.net.Uri;

/**
 * A sticker's saved state: place, size, turn, flip and the image it shows.
 */
public class a_ComponentInfo {

    private float POS_X;
    private float POS_Y;
    private int WIDTH;
    private int HEIGHT;
    /**
     * Stays null until setRES_ID is called. Once set, it holds the decimal text of the id.
     */
    private String RES_ID;
    private Uri RES_URI;
    private float ROTATION;
    private float Y_ROTATION;
    private String TYPE;

    public float getPOS_X() {
        return POS_X;
    }

    public void setPOS_X(float POS_X) {
        this.POS_X = POS_X;
    }

    public float getPOS_Y() {
        return POS_Y;
    }

    public void setPOS_Y(float POS_Y) {
        this.POS_Y = POS_Y;
    }

    public int getWIDTH() {
        return WIDTH;
    }

    public void setWIDTH(int WIDTH) {
        this.WIDTH = WIDTH;
    }

    public int getHEIGHT() {
        return HEIGHT;
    }

    public void setHEIGHT(int HEIGHT) {
        this.HEIGHT = HEIGHT;
    }

    public String getRES_ID() {
        return RES_ID;
    }

    // The drawable id is kept as text; a_ResizableStickerView parses it back.
    public void setRES_ID(int RES_ID) {
        // String.valueOf writes the id in decimal, so an id of 7 is stored as "7" and getRES_ID
        // returns that text.
        this.RES_ID = String.valueOf(RES_ID);
    }

    public Uri getRES_URI() {
        return RES_URI;
    }

    public void setRES_URI(Uri RES_URI) {
        this.RES_URI = RES_URI;
    }

    public float getROTATION() {
        return ROTATION;
    }

    public void setROTATION(float ROTATION) {
        this.ROTATION = ROTATION;
    }

    public float getY_ROTATION() {
        return Y_ROTATION;
    }

    public void setY_ROTATION(float y_ROTATION) {
        this.Y_ROTATION = y_ROTATION;
    }

    public String getTYPE() {
        return TYPE;
    }
}
