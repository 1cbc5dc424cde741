/*
 * Checks security scheme definitions in three ways. A map of definitions converted to data by
 * SecuritySchemeBuilder.createIData and back by createSecurityDefinitions must keep its key order
 * and concrete types. OAuth2Definition constructors and FlowValidator must reject incomplete or
 * inconsistent flows with ServiceException. The Scheme and SecurityType lookups must map stored
 * strings back to their constants.
 */
package com.wm.lang.ns.rsd;

import com.wm.app.b2b.client.ServiceException;
import com.wm.lang.ns.openapi.models.FlowValidator;
import com.wm.lang.ns.openapi.models.OAuthFlow;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N10: security scheme definitions, their validation, and the map saved by SecuritySchemeBuilder
 * and read back through SecuritySechemFactory.
 */
class SecuritySchemeTest {

    /**
     * One Scopes per name, with a description built from the name; passing the same name twice is
     * how the duplicate-scope case is made.
     */
    private static List<Scopes> scopes(String... names) {
        List<Scopes> l = new ArrayList<Scopes>();
        for (String n : names) {
            l.add(new Scopes(n, "scope " + n));
        }
        return l;
    }

    @Test
    void definitionsRoundTripThroughTheFactory() {
        // LinkedHashMap fixes insertion order, so the key order of the rebuilt map can be
        // compared.
        Map<String, AbstractSecuritySchemeDefinition> defs = new LinkedHashMap<String, AbstractSecuritySchemeDefinition>();
        defs.put("oauth", new OAuth2Definition("oauth2", "https://a.example/auth", "https://a.example/token",
            OAuth2Definition.ACCESSCODE, scopes("read", "write"), "oauth"));
        defs.put("basic", new BasicAuthDefinition("basic", "basic"));

        Map<String, AbstractSecuritySchemeDefinition> back =
            SecuritySchemeBuilder.createSecurityDefinitions(SecuritySchemeBuilder.createIData(defs));
        // The order oauth, then basic, must survive the data round trip.
        assertEquals(List.of("oauth", "basic"), new ArrayList<String>(back.keySet()));
        OAuth2Definition oauth = (OAuth2Definition) back.get("oauth");
        assertEquals("https://a.example/token", oauth.getTokenUrl());
        assertTrue(back.get("basic") instanceof BasicAuthDefinition);
    }

    @Test
    void oauthDefinitionsAreValidated() {
        // An access code flow without an authorization URL is refused.
        assertThrows(ServiceException.class, () -> new OAuth2Definition("oauth2", null, "https://a.example/token",
            OAuth2Definition.ACCESSCODE, scopes("read"), "o"), "authorization URL missing");
        // A flow name outside the known constants is refused.
        assertThrows(ServiceException.class, () -> new OAuth2Definition("oauth2", "https://a/auth", "https://a/token",
            "magic", scopes("read"), "o"), "unknown flow");
        // An implicit flow needs no token URL, so only the repeated read scope causes this
        // failure; the same call with one scope must pass.
        assertThrows(ServiceException.class, () -> new OAuth2Definition("oauth2", "https://a/auth", null,
            OAuth2Definition.IMPLICIT, scopes("read", "read"), "o"), "duplicate scope");
        new OAuth2Definition("oauth2", "https://a/auth", null, OAuth2Definition.IMPLICIT, scopes("read"), "o");

        // For the code flow, the token URL must parse as a URL.
        assertThrows(ServiceException.class, () -> FlowValidator.validateCode(
            new OAuthFlow("https://a/auth", "not a url", null, scopes("r"))));
        // An implicit flow with an empty scope list fails.
        assertThrows(ServiceException.class, () -> FlowValidator.validateImplicit(
            new OAuthFlow("https://a/auth", null, null, new ArrayList<Scopes>())));
        // The password flow passes with only a token URL and null scopes.
        FlowValidator.validatePassword(new OAuthFlow(null, "https://a/token", null, null));
        // forValue trims and ignores case; null yields the http default.
        assertEquals(Scheme.HTTPS, Scheme.forValue(" HTTPS "));
        assertEquals("http", Scheme.forValue(null).toValue());
    }

    @Test
    void securityTypeIsFoundByItsStoredValue() {
        // get must find OAUTH from the value that getValue stores.
        assertEquals(SecurityType.OAUTH, SecurityType.get(SecurityType.OAUTH.getValue()));
    }
}
