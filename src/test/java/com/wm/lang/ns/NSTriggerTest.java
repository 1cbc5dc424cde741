/*
 * Tests trigger nodes built from empty or sample IData and read back from getAsData: JMS routing
 * rules and destinations, an MQTT topic with trigger variables, and the checks and consumer
 * settings of streaming triggers. The JMS test also follows a service rename through nodeChanged
 * into the rules. The streaming tests rest on the sample data from TestTriggerConfig, which
 * carries the client id "testClientId".
 */
package com.wm.lang.ns;

import com.wm.app.b2b.client.ns.ClientJMSTrigger;
import com.wm.app.b2b.client.ns.ClientMQTTTrigger;
import com.wm.app.b2b.client.ns.ClientStreamingTrigger;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.msg.JMSDestinationFilterPair;
import com.wm.msg.JMSRoutingRule;
import com.wm.streamprocessing.TestTriggerConfig;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N4: trigger definitions saved and read back, their dependencies, and the validation of
 * streaming triggers.
 */
class NSTriggerTest {

    @Test
    void jmsTriggerRulesAndDestinationsRoundTrip() {
        ClientJMSTrigger t = new ClientJMSTrigger(null, IDataFactory.create());
        t.setNSName(NSName.create("trg:orders"));
        ArrayList<JMSRoutingRule> rules = new ArrayList<JMSRoutingRule>();
        // The filter text with %amount% is kept as written, and the rule's service becomes a
        // dependency of the trigger.
        rules.add(new JMSRoutingRule("r1", NSName.create("svc:handle"), "%amount% > 10"));
        t.setRoutingRules(rules);
        ArrayList<JMSDestinationFilterPair> dests = new ArrayList<JMSDestinationFilterPair>();
        // The destination type is given as the number 1 and read back from the data as the string
        // "1".
        dests.add(new JMSDestinationFilterPair("orders", 1, "region='EU'", "sub1"));
        t.setDestinationFilterPairs(dests);

        ClientJMSTrigger back = new ClientJMSTrigger(null, t.getAsData());
        JMSRoutingRule r = back.getRoutingRules().get(0);
        // assertSame holds because NSName.create returns one shared instance for equal names.
        assertSame(NSName.create("svc:handle"), r.getServiceName());
        assertEquals("%amount% > 10", IDataUtil.getString(r.getAsData().getCursor(), "filter"));
        IDataCursor d = back.getDestinationFilterPairs().get(0).getAsData().getCursor();
        assertEquals("1", IDataUtil.getString(d, "destinationType"));
        assertEquals("sub1", IDataUtil.getString(d, "durableSubscriberName"));
        assertEquals("region='EU'", IDataUtil.getString(d, "filter"));
        assertEquals(NSName.create("svc:handle"), back.getDependencies()[0].getReference());

        // Renaming svc:handle to svc:other is carried into the routing rule's service name.
        back.nodeChanged(NSName.create("svc:handle"), NSName.create("svc:other"));
        assertEquals(NSName.create("svc:other"), back.getRoutingRules().get(0).getServiceName());
        // Each call hands out a different rule object, so identity cannot be used to find a rule
        // again.
        assertNotSame(back.getRoutingRules().get(0), back.getRoutingRules().get(0), "rules are handed out as copies");
    }

    @Test
    void mqttTopicResolvesTriggerVariables() {
        ClientMQTTTrigger t = new ClientMQTTTrigger(null, IDataFactory.create());
        t.setNSName(NSName.create("a.b:sensor"));
        // The variable stands for the trigger's full name with dots and the colon turned into
        // slashes, so "a.b:sensor" gives "a/b/sensor".
        t.setTopic("%wm.trigger.fullName.path%/temp");
        assertEquals("a/b/sensor/temp", t.getTopic());
        t.setServiceName(NSName.create("svc:read"));
        // The resolved topic and the service name both survive the round trip.
        ClientMQTTTrigger back = new ClientMQTTTrigger(null, t.getAsData());
        assertEquals("a/b/sensor/temp", back.getTopic());
        assertEquals(NSName.create("svc:read"), back.getServiceName());
    }

    @Test
    void streamingTriggerValidation() {
        IData sample = TestTriggerConfig.getTestData();
        ClientStreamingTrigger t = ClientStreamingTrigger.create(null, sample);
        // The sample passes validate, and the consumer config then holds the client id, auto
        // commit off and a 5000 ms poll interval.
        t.validate();
        t.setClientId("testClientId");
        Map<String, Object> cfg = t.getConsumerConfig();
        assertEquals("testClientId", cfg.get(ClientStreamingTrigger.CONSUMER_CLIENT_ID));
        assertEquals(Boolean.FALSE, cfg.get(ClientStreamingTrigger.CONSUMER_AUTO_COMMIT));
        assertEquals(5000L, cfg.get(ClientStreamingTrigger.CONSUMER_POLL_INTERVAL_MS));

        // A trigger made only from a name gets a cleanup delay of 120000 ms, which also survives
        // getAsData.
        ClientStreamingTrigger empty = ClientStreamingTrigger.create(null, null, NSName.create("s:t"));
        assertEquals(120000L, ClientStreamingTrigger.create(null, empty.getAsData()).getConsumerCleanupDelayMillis());
        // validate reports one missing setting at a time: first the alias name, then, once that is
        // set, the Receive and Decode settings.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, empty::validate);
        assertTrue(e.getMessage().contains("aliasName"));
        empty.setAliasName("alias");
        e = assertThrows(IllegalArgumentException.class, empty::validate);
        assertTrue(e.getMessage().contains("Receive and Decode"));
    }

    @Test
    void streamingTriggerKeepsItsClientId() {
        // The client id is read from the sample data itself, with no call to setClientId.
        assertEquals("testClientId", ClientStreamingTrigger.create(null, TestTriggerConfig.getTestData()).getClientId());
    }
}
