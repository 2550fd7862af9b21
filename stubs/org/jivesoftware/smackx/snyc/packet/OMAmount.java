// Stand-in for the forked Smack's offline-amount result:
// <iq type="result"><amount xmlns="sx:offline" amount="3"/></iq>
package org.jivesoftware.smackx.snyc.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class OMAmount extends IQ {
    private String amount;

    public OMAmount() {
        super(OfflineMsgAmount.ELEMENT, OfflineMsgAmount.NAMESPACE);
    }

    public String getAmount() {
        return amount;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("amount", amount);
        xml.setEmptyElement();
        return xml;
    }

    public static class Provider extends IQProvider<OMAmount> {
        @Override
        public OMAmount parse(XmlPullParser parser, int initialDepth) throws Exception {
            OMAmount result = new OMAmount();
            result.amount = parser.getAttributeValue("", "amount");
            return result;
        }
    }
}
