/*
 * Defines what every message body provides: a numeric type, raw JSON content, a jsonParse step
 * that fills fields from that content, toMsgBody for the sent form and toLocalBody for the stored
 * form. The factories map a type number to a concrete body that holds unparsed content.
 */
package com.veltabex.lib.imsmacklib.message;

import com.veltabex.lib.imsmacklib.message.body.ImageBody;
import com.veltabex.lib.imsmacklib.message.body.NoticeBody;
import com.veltabex.lib.imsmacklib.message.body.TextBody;
import com.veltabex.lib.imsmacklib.message.body.VoiceBody;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
    public abstract int getMsgType();
    public abstract String getJsonContent();
    public abstract void  jsonParse();
    public abstract String toMsgBody();
    public abstract String toLocalBody();

    /**
     * Received voice bodies start as PLAY_NO; the play state is ignored for the other types.
     */
    public static MessageBody createReceiveJsonBody(int msgType, String content) {
        return createJsonBody(msgType, HMMessage.PlayState.PLAY_NO, content);
    }

    /**
     * Type 0 gives TextBody, 1 ImageBody, 2 VoiceBody and 11 NoticeBody; any other number returns
     * null. The JSON-based bodies are not parsed yet, so jsonParse must run before their fields
     * are read.
     */
    public static MessageBody createJsonBody(int msgType, HMMessage.PlayState playState, String content) {
        MessageBody body = null;
        switch (msgType) {
            case 0:
                body = new TextBody(content);
                break;
            case 1:
                body = new ImageBody(content);
                break;
            case 2:
                body = new VoiceBody(playState, content);
                break;
            case 11:
                body = new NoticeBody(content);
                break;
        }
        return body;
    }
}
