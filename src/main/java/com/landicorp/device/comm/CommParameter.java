package com.landicorp.device.comm;

import java.io.ByteArrayOutputStream;

/**
 * A reader command in APDU form: CLA INS P1 P2, then Lc and the data when there is data, then Le.
 */
public class CommParameter extends Command {
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    private byte[] data;
    private byte le;

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setLe(byte le) {
        this.le = le;
    }

    /**
     * Lc is one byte up to 255 data bytes, else 00 and two length bytes.
     */
    @Override
    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(p2);
        if (data != null && data.length > 0) {
            if (data.length > 0xFF) {
                out.write(0);
                out.write(data.length >> 8);
                out.write(data.length & 0xFF);
            } else {
                out.write(data.length);
            }
            out.write(data, 0, data.length);
        }
        out.write(le);
        return out.toByteArray();
    }
}
