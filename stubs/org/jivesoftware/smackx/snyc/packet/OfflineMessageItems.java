// Stand-in for the forked Smack's offline page result, the stored messages in version order:
// <iq type="result"><items xmlns="sx:offline" count="2"><message ...>...</message>...</items></iq>
package org.jivesoftware.smackx.snyc.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class OfflineMessageItems extends IQ {
    public static final String ELEMENT = "items";
    private final List<Message> items = new ArrayList<>();

    public OfflineMessageItems() {
        super(ELEMENT, OfflineMsgAmount.NAMESPACE);
    }

    public int getCount() {
        return items.size();
    }

    public List<Message> getOfflineMessageItems() {
        return items;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("count", items.size());
        xml.rightAngleBracket();
        for (Message message : items) {
            xml.append(message.toXML());
        }
        return xml;
    }

    public static class Provider extends IQProvider<OfflineMessageItems> {
        @Override
        public OfflineMessageItems parse(XmlPullParser parser, int initialDepth) throws Exception {
            OfflineMessageItems result = new OfflineMessageItems();
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG && "message".equals(parser.getName())) {
                    result.items.add(PacketParserUtils.parseMessage(parser));
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) {
                    return result;
                }
            }
        }
    }
}
