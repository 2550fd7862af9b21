// Stand-in for the forked Smack's Message.getVersion(): the server stamps each routed message with
// <version xmlns="sx:offline">epoch ms</version> (stock Smack keeps unknown child elements, not
// unknown attributes), and this reads it back; null when the message carries none.
package org.jivesoftware.smackx.snyc.packet;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;

public final class MessageVersion {
    public static final String ELEMENT = "version";

    private MessageVersion() {
    }

    public static String of(Message message) {
        StandardExtensionElement version = message.getExtension(ELEMENT, OfflineMsgAmount.NAMESPACE);
        return version == null ? null : version.getText();
    }
}
