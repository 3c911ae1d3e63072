package com.landicorp.card.protocol;

/**
 * A raw command passed through the reader: class byte, instruction byte and data.
 */
public class RawCommandParams {
    private Byte cla;
    private Byte ins;
    private byte[] data;

    public Byte getCla() {
        return cla;
    }

    public void setCla(Byte cla) {
        this.cla = cla;
    }

    public Byte getIns() {
        return ins;
    }

    public void setIns(Byte ins) {
        this.ins = ins;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
