/*
 * Builds the byte frame for each band command. Every method is stateless and hands a command byte
 * and its parameters to CommandBuilder.createCommand, which pads the frame to 16 bytes. Callers
 * send the returned array and match the band's answer by its first byte. Only syncTime and notice
 * compute their parameters; the other methods pass the given bytes through unchanged.
 */
package com.zenvirix.jiankangguanli.utils.ble;

import com.zenvirix.jiankangguanli.utils.bluetooth.CommandBuilder;

import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * 手环的各条指令 (帧格式见 CommandBuilder). 时间都按两位十进制数写成十六进制数字, 如 23 点为 0x23.
 * 手环的应答: 0x02 状态 -> 0x01; 0x03 校时 -> 0x03, 实时数据 0x09 和当天 96 条历史 0x43;
 * 0x01 -> 前一天 96 条历史 0x43; 0x2C 测量 -> 测量值 0x2C, 结束 0x19; 其余设置或查询的应答与指令同号,
 * 闹钟读取失败为 0xA4. 0x04-0x08, 0x0A, 0x0B 是灯的指令, 手环不应答.
 */
public class BleCommandBuilder {

    public static byte[] queryState() {
        return CommandBuilder.createCommand((byte) 0x02);
    }

    public static byte[] syncTime() {
        // One Calendar snapshot supplies every field, so the date and the seconds come from the
        // same moment.
        Calendar now = Calendar.getInstance();
        // The year is reduced modulo 100 so it fits two decimal digits, and Calendar months start
        // at 0, hence +1. Because Calendar SUNDAY is 1, the last byte runs from 0 for Sunday to 6
        // for Saturday and isn't passed through bcd.
        return CommandBuilder.createCommand((byte) 0x03, bcd(now.get(Calendar.YEAR) % 100),
                bcd(now.get(Calendar.MONTH) + 1), bcd(now.get(Calendar.DAY_OF_MONTH)),
                bcd(now.get(Calendar.HOUR_OF_DAY)), bcd(now.get(Calendar.MINUTE)), bcd(now.get(Calendar.SECOND)),
                (byte) (now.get(Calendar.DAY_OF_WEEK) - 1));
    }

    public static byte[] queryVersion() {
        return CommandBuilder.createCommand((byte) 0x27);
    }

    /**
     * 亮屏开关和左右手
     */
    public static byte[] pair(byte screen, byte hand) {
        return CommandBuilder.createCommand((byte) 0x3b, screen, hand);
    }

    public static byte[] reset() {
        return CommandBuilder.createCommand((byte) 0x3d);
    }

    public static byte[] queryMode() {
        return CommandBuilder.createCommand((byte) 0x04);
    }

    public static byte[] queryTimer() {
        return CommandBuilder.createCommand((byte) 0x05);
    }

    public static byte[] queryBrightness() {
        return CommandBuilder.createCommand((byte) 0x06);
    }

    /**
     * 来电、短信、微信提醒开关
     */
    public static byte[] triple(byte call, byte sms, byte wechat) {
        return CommandBuilder.createCommand((byte) 0x10, call, sms, wechat);
    }

    public static byte[] single(byte value) {
        return CommandBuilder.createCommand((byte) 0x07, value);
    }

    /**
     * 设置闹钟: 编号 0-4, 类型, 时, 分, 周一到周日是否重复
     */
    public static byte[] frame11(byte id, byte type, byte hour, byte minute, byte d1, byte d2, byte d3, byte d4,
                                 byte d5, byte d6, byte d7) {
        return CommandBuilder.createCommand((byte) 0x23, id, type, hour, minute, d1, d2, d3, d4, d5, d6, d7);
    }

    public static byte[] queryAll() {
        return CommandBuilder.createCommand((byte) 0x0a);
    }

    /**
     * 设置久坐提醒: 开始时分, 结束时分, 星期掩码, 间隔分钟
     */
    public static byte[] frame6(byte p0, byte p1, byte p2, byte p3, byte p4, byte p5) {
        return CommandBuilder.createCommand((byte) 0x25, p0, p1, p2, p3, p4, p5);
    }

    /**
     * 实时步数
     */
    public static byte[] queryStatus() {
        return CommandBuilder.createCommand((byte) 0x09);
    }

    public static byte[] mode(byte power) {
        return CommandBuilder.createCommand((byte) 0x08, power);
    }

    public static byte[] queryPower() {
        return CommandBuilder.createCommand((byte) 0x0b);
    }

    public static byte[] queryClock(byte id) {
        return CommandBuilder.createCommand((byte) 0x24, id);
    }

    public static byte[] querySedentary() {
        return CommandBuilder.createCommand((byte) 0x26);
    }

    public static byte[] queryNoticeSwitches() {
        return CommandBuilder.createCommand((byte) 0x11);
    }

    /**
     * 测量: 1 心率, 2 血压, 0 停止
     */
    public static byte[] measure(byte type) {
        return CommandBuilder.createCommand((byte) 0x2c, type);
    }

    public static byte[] queryDeviceInfo() {
        return CommandBuilder.createCommand((byte) 0x3a);
    }

    public static byte[] restart() {
        return CommandBuilder.createCommand((byte) 0x3c);
    }

    public static byte[] firmwareUpgrade() {
        return CommandBuilder.createCommand((byte) 0x3e);
    }

    public static byte[] cameraMode() {
        return CommandBuilder.createCommand((byte) 0x3f);
    }

    /**
     * 推送通知: 类型 (0 来电, 1 微信, 2 短信), 长度, UTF-8 文字 (最多 13 个字节)
     */
    public static byte[] notice(int type, String text) {
        // A null text becomes an empty notice: type, length 0, then padding.
        byte[] bytes = text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8"));
        // At most FRAME_LENGTH - 3 = 13 text bytes fit, since one byte is the command and two hold
        // the type and length.
        int length = Math.min(bytes.length, CommandBuilder.FRAME_LENGTH - 3);
        // Bytes of the form 10xxxxxx continue a UTF-8 character, so the cut moves back until it
        // falls on a character start. Example: five 3-byte characters give 15 bytes, and the cut
        // starts at 13. Byte 13 is a continuation byte, so the cut moves to 12, where the fifth
        // character begins, and four characters (12 bytes) are sent.
        while (length < bytes.length && (bytes[length] & 0xc0) == 0x80) {
            length--; // 不在字符中间截断
        }
        byte[] params = new byte[length + 2];
        params[0] = (byte) type;
        // The length byte holds the count actually copied after the cut, not the full text length.
        params[1] = (byte) length;
        System.arraycopy(bytes, 0, params, 2, length);
        return CommandBuilder.createCommand((byte) 0x12, params);
    }

    private static byte bcd(int value) {
        // Puts the tens digit in the high nibble and the units digit in the low one, so 59 gives
        // 0x59. It expects 0 to 99; a value of 100 would give 0xA0.
        return (byte) ((value / 10 << 4) | (value % 10));
    }
}
