package com.landicorp.android.mposcomm.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.IOException;

/**
 * Converts bitmaps to 1-bit BMP data and compresses them with the native JBIG library.
 */
public class JBigUtil {
	
    
    //-------------------------  interface to native C code:

    /**
     * Loads the native JBIG library.
     */
	static {        
        System.loadLibrary("landijbig");
    }

    /**
     * Convert input bitmap to 1-bit BMP data and
     * call the native library to compress it.
     * 
     * @param   bitmap to compress
     * @return  byte array that is the JBIG compression of the converted input.
     */
    public static byte[] compress(Bitmap bitmap) {
        byte[] mono = convertToMono(bitmap);

        byte[] compressImage = jbgCompress(mono);
        return compressImage;
    }

    // native function to JBIG compress a 1-bit BMP buffer
    // buffer starts with the 62-byte BMP header
    private static native byte[] jbgCompress(byte[] bmp);
	
	
	
	
	// ===========================================
	//   Everything below this point deals with converting the input Bitmap
	//      to the 1-bit BMP data we'll be compressing.
	// ===========================================
	

    private static void writeInt(byte[] dest, int offset, long is) throws IOException {
        byte[] src = new byte[] {(byte) is, (byte) (is >> 8), (byte) (is >> 16), (byte) (is >> 24)};

        System.arraycopy(src, 0, dest, offset, 4);
    }

    private static void writeLong(byte[] dest, int offset, long is) throws IOException {
        byte[] src = new byte[] {(byte) is, (byte) (is >> 8), (byte) (is >> 16), (byte) (is >> 24)};

        System.arraycopy(src, 0, dest, offset, 4);
    }

    private static void writeShort(byte[] dest, int offset, int is) throws IOException {
        byte[] src = new byte[] {(byte) is, (byte) (is >> 8)};

        System.arraycopy(src, 0, dest, offset, 2);
    }

    public static byte[] buildBmpHeader(Bitmap bi) {
        byte[] bmpHeader;

        if (bi == null) {
            return null;
        }

        try {
            bmpHeader = new byte[0x3e]; //0x3e=62

            long biWidth = bi.getWidth();
            long biHeight = bi.getHeight();
            long bfSize = bmpHeader.length + ((biWidth + 31) / 32 * 4) * biHeight;
            long biSizeImage = ((biWidth + 31) / 32 * 4) * biHeight;

            // title "BM"
            writeShort(bmpHeader, 0, 19778);
            //文件的大小
            writeInt(bmpHeader, 2, bfSize); //2字节开始，存储文件的大小

            writeShort(bmpHeader, 6, 0); //保留
            writeShort(bmpHeader, 8, 0); //保留
            writeInt(bmpHeader, 10, bmpHeader.length); //10字节，文件头偏移量

            //位图信息头(BITMAPINFOHEADER)

            writeInt(bmpHeader, 14, 40); //14字节开始，信息头长度40字节
            writeLong(bmpHeader, 18, ((31+biWidth)/32)*4*8); //18字节开始，写入位图的宽度。为1位图宽32的倍数
            writeLong(bmpHeader, 22, biHeight); //22字节开始，写入高度
            writeShort(bmpHeader, 26, 1); //位面数
            writeShort(bmpHeader, 28, 1); //每个像素的位数
            writeInt(bmpHeader, 30, 0); //压缩格式
            writeInt(bmpHeader, 34, biSizeImage); //实际图像数据的大小
            writeLong(bmpHeader, 38, 2834);//水平分辨率
            writeLong(bmpHeader, 42, 2834);//垂直分辨率
            writeInt(bmpHeader, 46, 0); //使用的颜色数目
            writeInt(bmpHeader, 50, 0); //这个位图所需的颜色，为0时表示需要所有
            writeInt(bmpHeader, 54, 0x000000); //颜色表第一项

            writeInt(bmpHeader, 58, 0x00ffffff); //颜色表第二项
        } catch (IOException e) {
            bmpHeader = null;
        }

        return bmpHeader;
    }

    private static byte[] convertToMono(Bitmap bmp) {
        if (bmp == null) {
            return null;
        } else {
            byte[] mono;
            int r, g, b;
            byte temp;
            int i, j, k;
            double llGray = 0;

            //位图的头
            byte[] head = buildBmpHeader(bmp);

            int newImgWidth = (int)(((31 + bmp.getWidth()) / 32) * 4)*8;
            int newImgHeight = bmp.getHeight();
            int newFileSize = (31 + bmp.getWidth()) / 32 * 4 * bmp.getHeight();
         
            
            Log.d("", "" + bmp.getWidth() + "" + bmp.getHeight());

            Log.d("", "修正后像素宽:" + newImgWidth + "修正后像素高:" + newImgHeight + "" + newFileSize);

            //每行的字节数按32位向上圆整
            mono = new byte[newFileSize];

            //逐像素转换为黑白，写入新数组
            long color;
            i = 0;
            j = 0;

            for (int y = 0; y < bmp.getHeight(); y++) {
                i = 0;
                k = 0;

                for (int x = 0; x < bmp.getWidth(); x++) {
                    color = bmp.getPixel(x, y);
            
                    r = Color.red((int)color);
                    g = Color.green((int)color);
                    b = Color.blue((int)color);
                    llGray = (double)(r * 0.3 + g * 0.59 + b * 0.11);

                    if ((int)llGray <= 95) { //灰度不大于95，像素为1，相当于黑色点
                      
                        temp = mono[i + j];
                        temp = (byte)((temp << 1) | 1);
                        mono[i + j] = temp;
                    } else {
                         temp = mono[i + j];
                        temp = (byte) (temp << 1);
                        mono[i + j] = temp;
                    }

                    k++;

                    if (k == 8) {
                        k = 0;
                        i++;
                    }
                }
                while (i < (newImgWidth/8)){  // 行尾补0，直到对齐后的行宽
                    temp = mono[i + j];
                    temp = (byte) (temp << 1);
                    mono[i + j] = temp;

                    k++;
                    if (k == 8) {
                        k = 0;
                        i++;
                    }
                }

                j = j + newImgWidth/8;
            }

            Log.i("", "Width:" + newImgWidth + " Height:" + newImgHeight);

            /////
            byte[] bmpData = new byte[mono.length + head.length];
            System.arraycopy(head, 0, bmpData, 0, head.length);
            System.arraycopy(mono, 0, bmpData, head.length, mono.length);

            return bmpData;
        }
    }
}
