// Stand-in for the Openfire XMPP server (chat, roster, vCard, offline messages, group rooms), on Apache Vysper 0.7:
// domain 127.0.0.1, port 5222 on 127.0.0.1 only, STARTTLS with the self-signed stubs/server/xmpp.jks, rooms under
// conference.127.0.0.1. Works around two Vysper 0.7 shortcomings: vCards are kept under the bare JID, and a loaded
// vCard is sent as XML again (Vysper sends the stored text escaped).
package server;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Conference;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempModule;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempPersistenceManager;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmppStandIn {

    static final String DOMAIN = "127.0.0.1";
    static final String MUC_DOMAIN = "conference." + DOMAIN;

    private final XMPPServer server = new XMPPServer(DOMAIN);
    final Conference conference = new Conference("Conference");
    private final Map<String, String> vcards = new ConcurrentHashMap<>();
    private AccountManagement accounts;

    public static XmppStandIn start() {
        try {
            XmppStandIn x = new XmppStandIn();
            x.run();
            return x;
        } catch (Exception e) {
            throw new RuntimeException("XMPP stand-in failed to start", e);
        }
    }

    private void run() throws Exception {
        StorageProviderRegistry registry = new MemoryStorageProviderRegistry();
        registry.add(new MemoryOfflineStorageProvider());
        accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
        server.setStorageProviderRegistry(registry);
        server.addEndpoint(new LocalEndpoint());
        String jks = "stubs/server/xmpp.jks";
        InputStream cert = new File(jks).exists() ? new FileInputStream(jks) : XmppStandIn.class.getResourceAsStream("xmpp.jks");
        server.setTLSCertificateInfo(cert, "jiajia");
        server.start();
        server.addModule(new VcardModule());
        server.addModule(new MUCModule("conference", conference));
        StandInServer.log("XMPP " + DOMAIN + " on 127.0.0.1:5222");
    }

    public void stop() {
        server.stop();
    }

    /** sends a stanza the server makes itself (MucPlugin) */
    void relay(Entity to, Stanza stanza) {
        try {
            server.getServerRuntimeContext().getStanzaRelay().relay(to, stanza, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addUser(String accountCode, String plainPassword) {
        try {
            Entity jid = EntityImpl.parse(accountCode + "@" + DOMAIN);
            if (accounts.verifyAccountExists(jid)) {
                accounts.changePassword(jid, plainPassword);
            } else {
                accounts.addUser(jid, plainPassword);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** TCPEndpoint binds every interface: the same chain bound to 127.0.0.1 */
    private static class LocalEndpoint implements Endpoint {
        private ServerRuntimeContext context;
        private NioSocketAcceptor acceptor;

        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        public void start() throws java.io.IOException {
            acceptor = new NioSocketAcceptor();
            acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            // Only the loopback address is bound, so clients on other hosts cannot connect, unlike
            // Openfire, which by default listens for client connections on every interface.
            acceptor.bind(new InetSocketAddress("127.0.0.1", 5222));
        }

        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }

    /** vCards by bare JID (Vysper stores under the full JID of the sender but loads the bare JID) */
    private class Vcards implements VcardTempPersistenceManager {
        public boolean isAvailable() {
            return true;
        }

        public String getVcard(Entity entity) {
            return vcards.get(entity.getBareJID().getFullQualifiedName());
        }

        public boolean setVcard(Entity entity, String xml) {
            vcards.put(entity.getBareJID().getFullQualifiedName(), xml);
            return true;
        }
    }

    private class VcardModule extends VcardTempModule {
        VcardModule() {
            iqHandler = new VcardHandler();
            iqHandler.setPersistenceManager(new Vcards());
        }

        @Override
        protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
            dictionary.add(new NamespaceHandlerDictionary("vcard-temp", iqHandler));
        }
    }

    /** answers a stored vCard as XML (Vysper adds it as escaped text) */
    private static class VcardHandler extends VcardTempIQHandler {
        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            Entity who = stanza.getTo() != null ? stanza.getTo()
                    : stanza.getFrom() != null ? stanza.getFrom() : session.getInitiatingEntity();
            String xml = persistenceManager.getVcard(who.getBareJID());
            if (xml == null) {
                return super.handleGet(stanza, context, session);
            }
            StanzaBuilder b = StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID());
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                copy(f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement(), b);
            } catch (Exception e) {
                return super.handleGet(stanza, context, session);
            }
            return b.build();
        }

        private static void copy(Element e, StanzaBuilder b) {
            b.startInnerElement(e.getLocalName(), e.getNamespaceURI());
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node a = attrs.item(i);
                if (!a.getNodeName().startsWith("xmlns")) {
                    b.addAttribute(a.getNodeName(), a.getNodeValue());
                }
            }
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    copy((Element) n, b);
                } else if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() > 0) {
                    b.addText(n.getNodeValue());
                }
            }
            b.endInnerElement();
        }
    }
}
