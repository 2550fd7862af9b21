// Stand-in for the forked Smack's offline page request: the stored messages newer than version,
// at most limit of them. <iq type="get"><page xmlns="sx:offline" version="0" limit="30"/></iq>
package org.jivesoftware.smackx.snyc.packet;

import org.jivesoftware.smack.packet.IQ;

public class OfflineMsgPage extends IQ {
    private String limit;
    private String version;

    public OfflineMsgPage() {
        super("page", OfflineMsgAmount.NAMESPACE);
        setType(Type.get);
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("version", version);
        xml.optAttribute("limit", limit);
        xml.setEmptyElement();
        return xml;
    }
}
