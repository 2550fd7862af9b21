// Stand-in for the forked Smack's receive acknowledgement: the server drops the stored message of
// that version. <iq type="set"><fin xmlns="sx:offline" version="1797340729927"/></iq>
package org.jivesoftware.smackx.snyc.packet;

import org.jivesoftware.smack.packet.IQ;

public class Fin extends IQ {
    private long version;

    public Fin() {
        super("fin", OfflineMsgAmount.NAMESPACE);
        setType(Type.set);
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("version", Long.toString(version));
        xml.setEmptyElement();
        return xml;
    }
}
