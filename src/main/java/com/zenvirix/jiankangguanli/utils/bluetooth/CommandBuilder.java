/*
 * Shared by the band command builders: each frame starts zero-filled, and only the command and the
 * given parameters are written into it.
 */
package com.zenvirix.jiankangguanli.utils.bluetooth;

/**
 * 手环指令帧: 16 个字节, 第 0 个字节是指令, 其后是参数, 余下补 0.
 */
public class CommandBuilder {

    public static final int FRAME_LENGTH = 16;

    public static byte[] createCommand(byte command, byte... params) {
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = command;
        // Parameters past the 15th are dropped.
        System.arraycopy(params, 0, frame, 1, Math.min(params.length, FRAME_LENGTH - 1));
        return frame;
    }

    /**
     * 高位在前的无符号整数, {0x01, 0x02} 得 258, 空数组得 0.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Each byte shifts the total left by 8, so with more than four bytes only the last
            // four remain, and four bytes starting at 0x80 or higher give a negative int.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}
