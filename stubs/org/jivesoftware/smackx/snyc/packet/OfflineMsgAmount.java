// Stand-in for the offline-sync IQs of the forked Smack the chat library was built on (not served).
// Wire format is the one stubs/xmpp/mod_sx_sync.lua answers:
// <iq type="get"><amount xmlns="sx:offline"/></iq>, answered by OMAmount.
package org.jivesoftware.smackx.snyc.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

public class OfflineMsgAmount extends IQ {
    public static final String ELEMENT = "amount";
    public static final String NAMESPACE = "sx:offline";

    // The forked jar registered its result providers itself; here they are registered when the
    // first sync request is built, which is before any sync result can arrive.
    static {
        ProviderManager.addIQProvider(ELEMENT, NAMESPACE, new OMAmount.Provider());
        ProviderManager.addIQProvider(OfflineMessageItems.ELEMENT, NAMESPACE, new OfflineMessageItems.Provider());
    }

    public OfflineMsgAmount() {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
